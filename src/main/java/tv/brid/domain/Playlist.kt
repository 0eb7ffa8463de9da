/*
 * Holds paging details for a playlist (item count, limit, name and page) and flattens them into an
 * Android Parcel. PlaylistCreator rebuilds a Playlist by reading the fields back in exactly the
 * order writeToParcel wrote them.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Playlist(
    val items: Int? = null,
    val limit: Int? = null,
    val name: String? = null,
    val page: Int? = null,
): Parcelable {
    override fun describeContents(): Int = 0

    // Nullable ints are written as a presence flag (0 or 1) followed by the value when present.
    override fun writeToParcel(out: Parcel, flags: Int) {
        items?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run { out.writeInt(0) }
        limit?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run { out.writeInt(0) }
        out.writeString(name)
        page?.let {
            out.writeInt(1)
            out.writeInt(it)
        } ?: run { out.writeInt(0) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Playlist> = PlaylistCreator()
    }

    class PlaylistCreator : Parcelable.Creator<Playlist> {
        /**
         * Each conditional reads the flag first and the value only when the flag is nonzero. For
         * example, items=5 with limit=null is written as 1,5 then 0, and reads back as Playlist(5,
         * null, ...).
         */
        override fun createFromParcel(parcel: Parcel): Playlist = Playlist(
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt())

        override fun newArray(size: Int): Array<Playlist?> = arrayOfNulls(size)
    }
}
