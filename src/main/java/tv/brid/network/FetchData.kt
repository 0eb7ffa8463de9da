package tv.brid.network

import androidx.annotation.Keep
import tv.brid.domain.Api
import tv.brid.network.location.GeoLocation

@Keep
interface FetchData {
    /**
     * Receives the parsed Api and the tag its request passed on (GetVideo's token), which may be
     * null.
     */
    fun onResult(api: Api, tag: String?)
    fun onLocation(location: GeoLocation)
    fun error(error: String?)
}
