package tv.brid.network

import androidx.annotation.Keep
import tv.brid.domain.Api
import tv.brid.network.location.GeoLocation

@Keep
interface FetchData {
    /**
     * Receives the raw response body, which may be null, tagged with the Api it belongs to.
     */
    fun onResult(api: Api, response: String?)
    fun onLocation(location: GeoLocation)
    fun error(error: String?)
}
