package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One ad tag: its id, a name and the tag URL. All three are strings, so writeString/readString
 * round-trip them, nulls included, with no presence flags.
 */
@Keep
data class AdTagVO(
    val id: String? = null,
    val name: String? = null,
    val url: String? = null,
) : Parcelable {
    /**
     * Read in write order: id, name, url.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdTagVO> {
        override fun createFromParcel(parcel: Parcel): AdTagVO {
            return AdTagVO(parcel)
        }

        override fun newArray(size: Int): Array<AdTagVO?> {
            return arrayOfNulls(size)
        }
    }
}
