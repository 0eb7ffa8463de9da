package tv.brid.domain

import androidx.annotation.Keep
import pi.c_2

/**
 * Only holds the "widevine" key; it does not implement Parcelable, so it cannot be put in a
 * Parcel.
 */
@Keep
data class DrmConfig(
        @c_2("widevine")
        val widevine: Widevine? = null,
    )
