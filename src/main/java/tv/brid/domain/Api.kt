/*
 * Holds one parsed player API response and lets it travel through a Parcel. Gson maps the
 * "AdSchedule" and "Error" JSON keys onto lower-case properties, and the other fields match by
 * property name. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so adding or moving a field means changing both together. Nullable objects are preceded by
 * a 0/1 presence int, and lists by their size.
 */
package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Api(
        @SerializedName("AdSchedule")
        val adSchedule: AdSchedule? = null,
        val Partner: Partner,
        val Player: Player,
        val Playlist: Playlist,
        val Plugin: List<String>,
        val Related: List<Video>,
        val Skin: Skin,
        val Style: Style,
        @SerializedName("Error")
        val error: Error? = null,
        val Video: List<Video>,

    ) : Parcelable {
    /**
     * Types are fully qualified here so they name the classes, not the same-named properties. For
     * example, a Related list of 2 videos was written as 2 followed by two records, so List(2)
     * calls Video's creator twice.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else AdSchedule.CREATOR.createFromParcel(parcel),
            tv.brid.domain.Partner.CREATOR.createFromParcel(parcel),
            tv.brid.domain.Player.CREATOR.createFromParcel(parcel),
            tv.brid.domain.Playlist.CREATOR.createFromParcel(parcel),
            parcel.createStringArrayList()!!,
            List(parcel.readInt()) { tv.brid.domain.Video.CREATOR.createFromParcel(parcel) },
            tv.brid.domain.Skin.CREATOR.createFromParcel(parcel),
            tv.brid.domain.Style.CREATOR.createFromParcel(parcel),
            if (parcel.readInt() != 0) Error.CREATOR.createFromParcel(parcel) else null,
            List(parcel.readInt()) { tv.brid.domain.Video.CREATOR.createFromParcel(parcel) }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 0 means absent, which the constructor tests with readInt() == 0. The error flag
        // below is read with != 0, which has the same meaning.
        if (adSchedule == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            adSchedule.writeToParcel(parcel, flags)
        }
        this.Partner.writeToParcel(parcel, flags)
        this.Player.writeToParcel(parcel, flags)
        this.Playlist.writeToParcel(parcel, flags)
        parcel.writeStringList(Plugin)
        parcel.writeInt(Related.size)
        for (video in Related) {
            video.writeToParcel(parcel, flags)
        }
        this.Skin.writeToParcel(parcel, flags)
        this.Style.writeToParcel(parcel, flags)
        if (error == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            error.writeToParcel(parcel, flags)
        }
        parcel.writeInt(this.Video.size)
        for (video in this.Video) {
            video.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Api> {
        override fun createFromParcel(parcel: Parcel): Api {
            return Api(parcel)
        }

        override fun newArray(size: Int): Array<Api?> {
            return arrayOfNulls(size)
        }
    }
}
