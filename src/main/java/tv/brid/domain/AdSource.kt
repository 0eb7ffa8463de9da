package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Wraps the ad tag of one source in a slot. JSON may still leave ad null (AdDeserializer gives null
 * for an array), which is why the schedulers filter on it.
 */
@Keep
data class AdSource(
    val ad: AdTagVO,
) : Parcelable {
    /**
     * An AdTagVO is always read back; no flag marks a missing tag, so the ad must be set when the
     * source is parcelled.
     */
    constructor(parcel: Parcel) : this(
        AdTagVO.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The tag's three strings are the whole parcelled form.
        ad.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdSource> {
        override fun createFromParcel(parcel: Parcel): AdSource {
            return AdSource(parcel)
        }

        override fun newArray(size: Int): Array<AdSource?> {
            return arrayOfNulls(size)
        }
    }
}
