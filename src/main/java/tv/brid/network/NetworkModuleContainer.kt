package tv.brid.network

import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import tv.brid.domain.AdTagVO
import tv.brid.domain.Snapshots
import tv.brid.domain.Source

/**
 * Each getModel call builds a new OkHttp client and Retrofit instance. All of them share one Gson
 * with adapters for snapshots, ad tags and sources.
 */
@Keep
internal class NetworkModuleContainer : ModelProvider {
    private val okHttp = OkHttpClient.Builder()
    private val customGson = GsonBuilder().registerTypeAdapter(Snapshots::class.java, SnapshotDeserializer())
        .registerTypeAdapter(AdTagVO::class.java, AdDeserializer())
        .registerTypeAdapter(Source::class.java, SourceDeserializer())
        .create()
    // A null argument targets the services host, any other value the stats host; the settings
    // brid.services.url and brid.stats.url replace their base URLs
    private val retrofitBuilder = {
        statsHost: Int? ->
        Retrofit.Builder().baseUrl(if (statsHost == null) System.getProperty("brid.services.url", "https://services.example/services/get/")
                else System.getProperty("brid.stats.url", "https://stats-dev.example/"))
            .addConverterFactory(GsonConverterFactory.create(customGson))
            .client(okHttp.build())
            // Responses are handed to the main thread, where the players and views are touched.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
    }
    /**
     * The base URL is fixed when the Model is created, so a Model stays on one host.
     */
    private val model: (Int?) -> Model = {
        retrofitBuilder(it).create(Model::class.java)
    }

    override fun getModel(statsHost: Int?) = model(statsHost)
}
