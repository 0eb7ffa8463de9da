package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Prerolls, midrolls and postrolls, each a list of slots; data holds the midroll cue points.
 */
@Keep
data class AdSchedule(
    val prerolls: List<AdSlot>? = null,
    val midrolls: List<AdSlot>? = null,
    val postrolls: List<AdSlot>? = null,
    val data: Data? = null,
) : Parcelable {
    /**
     * writeTypedList marks a null list with a size of -1, and createTypedArrayList gives null back
     * for it, so null and empty lists stay distinct without a separate flag.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(AdSlot.CREATOR),
        parcel.createTypedArrayList(AdSlot.CREATOR),
        parcel.createTypedArrayList(AdSlot.CREATOR),
        if (parcel.readInt() == 0) null else Data.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match the parcel constructor: prerolls, midrolls, postrolls, then data.
        parcel.writeTypedList(prerolls)
        parcel.writeTypedList(midrolls)
        parcel.writeTypedList(postrolls)
        // data is one object, not a list, so it needs its own 0/1 presence flag, read before
        // createFromParcel.
        if (data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            data.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdSchedule> {
        override fun createFromParcel(parcel: Parcel): AdSchedule {
            return AdSchedule(parcel)
        }

        override fun newArray(size: Int): Array<AdSchedule?> {
            return arrayOfNulls(size)
        }
    }
}
