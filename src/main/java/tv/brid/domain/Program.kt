/*
 * Wraps a list of AdTagVO entries and parcels them as a count followed by each entry's own parcel
 * data.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Program(
    val mobile: List<AdTagVO>,
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count written first tells createFromParcel how many AdTagVO records to read back.
        out.writeInt(mobile.size)
        mobile.forEach {
            it.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Program> = ProgramCreator()
    }

    class ProgramCreator : Parcelable.Creator<Program> {
        override fun createFromParcel(parcel: Parcel): Program {
            val size = parcel.readInt()
            val data = ArrayList<AdTagVO>(size)
            for (i in 0 until size) {
                // Entries are read in sequence from the same parcel, so each read must consume
                // exactly one entry's data.
                data.add(AdTagVO.CREATOR.createFromParcel(parcel))
            }
            return Program(mobile = data)
        }

        override fun newArray(size: Int): Array<Program?> = arrayOfNulls(size)
    }
}
