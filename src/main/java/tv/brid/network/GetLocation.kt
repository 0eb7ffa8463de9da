package tv.brid.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tv.brid.network.location.GeoLocation

/**
 * The request runs off the calling thread; on Android, Retrofit delivers both callbacks on the
 * main thread, so onLocation runs there.
 */
internal class GetLocation(val callback: FetchData?) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    /**
     * The absolute URL (setting brid.geolocation.url) overrides the services base URL. Failures
     * and unsuccessful responses are dropped without calling back.
     */
    override fun call() {
        val call = moduleContainer.getModel(null)
            .getGeoLocation(System.getProperty("brid.geolocation.url", "https://api.clarifyip.com/?key=YOUR_API_KEY"))
        call.enqueue(object : Callback<GeoLocation> {
            override fun onResponse(call: Call<GeoLocation>, response: Response<GeoLocation>) {
                if (response.isSuccessful) {
                    callback?.onLocation(response.body()!!)
                }
            }

            override fun onFailure(call: Call<GeoLocation>, t: Throwable) {}
        })
    }
}
