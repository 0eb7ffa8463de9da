/*
 * Carries player skin settings: two required ids, twelve optional strings and an optional flag.
 * They are written to a Parcel as two ints, then the strings in declaration order, then the flag.
 * SkinCreator reads them back in the same fixed order, so adding, removing or reordering a field
 * means changing both methods together.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Skin(
    val id: Int,
    val settings_id: Int,
    val PlayToggle: String? = null,
    val Pause: String? = null,
    val FullscreenToggle: String? = null,
    val FullscreenOff: String? = null,
    val MuteToggle: String? = null,
    val Muted: String? = null,
    val OpenShare: String? = null,
    val OpenPlaylist: String? = null,
    val Next: String? = null,
    val Previous: String? = null,
    val Rewind: String? = null,
    val Repeat: String? = null,
    val volumeFloat: Boolean? = null,
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(settings_id)
        out.writeString(PlayToggle)
        out.writeString(Pause)
        out.writeString(FullscreenToggle)
        out.writeString(FullscreenOff)
        out.writeString(MuteToggle)
        out.writeString(Muted)
        out.writeString(OpenShare)
        out.writeString(OpenPlaylist)
        out.writeString(Next)
        out.writeString(Previous)
        out.writeString(Rewind)
        out.writeString(Repeat)
        // Presence flag followed by the value when present.
        volumeFloat?.let {
            out.writeInt(1)
            // The boolean is stored as an int, 1 for true and 0 for false, because only the
            // preceding flag marks absence.
            out.writeInt(if (it) 1 else 0)
        } ?: run { out.writeInt(0) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Skin> = SkinCreator()
    }

    class SkinCreator : Parcelable.Creator<Skin> {
        /**
         * The last argument reads the presence int, then treats the stored value as true when it
         * is nonzero. A written sequence of 1,0 gives false, 1,1 gives true, and a lone 0 gives
         * null.
         */
        override fun createFromParcel(parcel: Parcel) =
            Skin(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )

        override fun newArray(size: Int): Array<Skin?> = arrayOfNulls(size)
    }
}
