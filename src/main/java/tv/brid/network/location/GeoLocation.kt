package tv.brid.network.location

import androidx.annotation.Keep

/**
 * Body of the geolocation service's answer: {"location": {"latitude": .., "longitude": ..}}.
 */
@Keep
data class GeoLocation(
    val location: Location? = null
)
