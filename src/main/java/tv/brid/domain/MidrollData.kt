/*
 * Holds the midroll cue points and ad time type as two required strings, parcelled in the same
 * order they are read.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MidrollData(
        val cuepoints: String,
        val adTimeType: String,
        ) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cuepoints)
        parcel.writeString(adTimeType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MidrollData> {
        override fun createFromParcel(parcel: Parcel): MidrollData {
            return MidrollData(parcel)
        }

        override fun newArray(size: Int): Array<MidrollData?> {
            return arrayOfNulls(size)
        }
    }
}
