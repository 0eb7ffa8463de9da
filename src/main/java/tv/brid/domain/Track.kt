/*
 * Pairs a track's kind with its source URL and writes both to a Parcel as nullable strings, which
 * are read back in the same order.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Track(
    val kind: String? = null,
    val src: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Swapping these two writes without also swapping the reads in createFromParcel would silently
     * exchange kind and src.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.kind)
        out.writeString(this.src)
    }

    companion object CREATOR : Parcelable.Creator<Track> {
        override fun createFromParcel(parcel: Parcel): Track {
            return Track(
                kind = parcel.readString(),
                src = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Track?> {
            return arrayOfNulls(size)
        }


    }
}
