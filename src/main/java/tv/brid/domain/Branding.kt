/*
 * Carries a logo image, link, position and alt text, and round-trips through a Parcel by writing
 * and reading the four fields in the same order.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Branding(
        val img: String? = null,
        val url: String? = null,
        val pos: Int? = null,
        val alt: String? = null,
        ) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(img)
        parcel.writeString(url)
        // writeString handles null itself, but an Int cannot, so pos gets a presence flag: 3
        // writes 1 then 3, while null writes only 0.
        if (pos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(pos)
        }
        parcel.writeString(alt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Branding> {
        override fun createFromParcel(parcel: Parcel): Branding {
            return Branding(parcel)
        }

        override fun newArray(size: Int): Array<Branding?> {
            return arrayOfNulls(size)
        }
    }
}
