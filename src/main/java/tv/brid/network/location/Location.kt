package tv.brid.network.location

import androidx.annotation.Keep

/**
 * Coordinates of the viewer; they go into ad tag macros as text.
 */
@Keep
data class Location(
    val latitude: Double? = null,
    val longitude: Double? = null
)
