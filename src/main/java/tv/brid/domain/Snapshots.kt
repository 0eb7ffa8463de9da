/*
 * Holds three optional strings and parcels them in the order sd, ld, th. SnapshotsCreator reads
 * them back by position in that same order.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Snapshots(
    val sd: String? = null,
    val ld: String? = null,
    val th: String? = null
): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Parcel strings carry their own null marker, so no presence flag is written here.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sd)
        out.writeString(ld)
        out.writeString(th)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Snapshots> = SnapshotsCreator()
    }

    class SnapshotsCreator : Parcelable.Creator<Snapshots> {
        override fun createFromParcel(parcel: Parcel): Snapshots =
            Snapshots(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<Snapshots?> = arrayOfNulls(size)
    }
}
