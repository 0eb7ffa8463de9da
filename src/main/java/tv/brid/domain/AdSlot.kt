/*
 * Parcels an ad slot as its Mobile part alone, written in place with no presence flag, so mobile
 * is non-null on both sides.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One ad break of the schedule; its sources are tried in order.
 */
@Keep
data class AdSlot(
    val mobile: Mobile,
) : Parcelable {
    /**
     * Reads exactly what writeToParcel wrote, Mobile's fields with no marker before them, so both
     * methods must stay in step.
     */
    constructor(parcel: Parcel) : this(
        Mobile.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        mobile.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdSlot> {
        override fun createFromParcel(parcel: Parcel): AdSlot {
            return AdSlot(parcel)
        }

        override fun newArray(size: Int): Array<AdSlot?> {
            return arrayOfNulls(size)
        }
    }
}
