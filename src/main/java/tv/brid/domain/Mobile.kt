/*
 * Holds a list of ad sources and writes it to an Android Parcel as a count followed by each
 * source's own parcel data, which MobileCreator reads back in the same order.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class Mobile(var adSources: List<AdSource>) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count written first tells MobileCreator how many AdSource records to read back.
        out.writeInt(adSources.size)
        for (source: AdSource in adSources) {
            source.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Mobile> = MobileCreator()
    }
}
