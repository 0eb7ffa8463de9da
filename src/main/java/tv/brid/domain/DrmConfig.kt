package tv.brid.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only holds the "widevine" key; it is Serializable (with Widevine and WidevineAlpha), which is how
 * Video's writeValue puts it in a Parcel.
 */
@Keep
data class DrmConfig(
        @SerializedName("widevine")
        val widevine: Widevine? = null,
    ) : java.io.Serializable
