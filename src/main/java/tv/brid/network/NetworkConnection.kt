/*
 * Publishes connectivity as LiveData<Boolean>. While the data is observed, a ConnectivityManager
 * callback posts true when a network becomes available and false when one is lost. On API 24 and
 * later it follows the default network; on older versions it watches cellular, ethernet and wifi
 * networks. onActive registers the callback and onInactive unregisters it, with networkCallback
 * holding it in between.
 */
package tv.brid.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.annotation.Keep
import androidx.lifecycle.LiveData

@Keep
internal class NetworkConnection(private val context: Context) : LiveData<Boolean>() {
    private var connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Holds the callback from connectivityManagerCallback so onInactive can unregister it; null
     * while nobody observes.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateConnection()
        }
    }

    private fun registerTransportCallback() {
        val builder = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        connectivityManager.registerNetworkCallback(builder.build(), connectivityManagerCallback())
    }

    /**
     * Each call builds a new callback and overwrites networkCallback, so only the latest one can
     * be unregistered.
     */
    private fun connectivityManagerCallback(): ConnectivityManager.NetworkCallback {
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // postValue rather than setValue, because ConnectivityManager runs these callbacks
                // off the main thread.
                postValue(true)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                postValue(false)
            }
        }
        return networkCallback as ConnectivityManager.NetworkCallback
    }

    @Suppress("DEPRECATION")
    private fun updateConnection() {
        val networkInfo = connectivityManager.activeNetworkInfo
        postValue(networkInfo != null && networkInfo.isConnected)
    }

    override fun onActive() {
        super.onActive()
        // registerDefaultNetworkCallback exists only from API 24 (N).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(connectivityManagerCallback())
        } else {
            registerTransportCallback()
        }
    }

    override fun onInactive() {
        super.onInactive()
        // Stop listening while nobody observes, so callbacks do not pile up
        networkCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
            networkCallback = null
        }
    }
}
