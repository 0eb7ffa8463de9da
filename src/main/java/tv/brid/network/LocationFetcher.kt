package tv.brid.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tv.brid.network.location.GeoLocation

internal class LocationFetcher(val callback: FetchData?) : NetworkRequest {

    var container = NetworkModuleContainer()

    /**
     * The absolute URL overrides the services base URL. Failures and unsuccessful responses are
     * dropped without calling back.
     */
    override fun call() {
        val call = container.getModel(null)
            .getGeoLocation("https://api.clarifyip.com/?key=YOUR_API_KEY")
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
