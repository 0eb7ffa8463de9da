/*
 * Describes a named player style with a numeric id and a skin class, which is written to a Parcel
 * as one int followed by two strings.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Style(
    val id: Int,
    val name: String,
    val skinClass: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.id)
        out.writeString(this.name)
        out.writeString(this.skinClass)
    }

    companion object CREATOR : Parcelable.Creator<Style> {
        override fun createFromParcel(parcel: Parcel): Style {
            // The !! assertions expect both strings to be present, which holds for anything
            // writeToParcel wrote because the constructor does not accept null for either field.
            return Style(
                id = parcel.readInt(),
                name = parcel.readString()!!,
                skinClass = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Style?> {
            return arrayOfNulls(size)
        }
    }

}
