/*
 * Holds optional stream URLs for one video, one per quality level or delivery format, and lets
 * Android pass the object between components through a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Source(
    val ld: String? = null,
    val sd: String? = null,
    val hsd: String? = null,
    val hd: String? = null,
    val fhd: String? = null,
    val streaming: String? = null,
    val dash: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes all seven fields as strings in declaration order, so createFromParcel below must read
     * them back in exactly that order. A null field is written as a null string and comes back as
     * null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.ld)
        out.writeString(this.sd)
        out.writeString(this.hsd)
        out.writeString(this.hd)
        out.writeString(this.fhd)
        out.writeString(this.streaming)
        out.writeString(this.dash)
    }

    companion object CREATOR : Parcelable.Creator<Source> {
        override fun createFromParcel(parcel: Parcel): Source {
            return Source(
                ld = parcel.readString(),
                sd = parcel.readString(),
                hsd = parcel.readString(),
                hd = parcel.readString(),
                fhd = parcel.readString(),
                streaming = parcel.readString(),
                dash = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Source?> {
            return arrayOfNulls(size)
        }
    }

}
