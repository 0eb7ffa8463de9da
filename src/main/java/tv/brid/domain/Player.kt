package tv.brid.domain

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * The player configuration. Gson fills it by reflection, so each property name is its JSON key.
 * playlistPlayback ("single", "stop" or "continuous") is a var because a shuffled playlist forces
 * "single".
 */
@Keep
data class Player(
    val id: Int? = null,
    val owner_id: Int? = null,
    val autoplay: Boolean? = null,
    val autoplay_wifi_only: Boolean? = null,
    val autoplay_on_ad: Boolean? = null,
    val monetize: Boolean? = null,
    val controls: Boolean? = null,
    val volume: Boolean? = null,
    val fullscreen: Boolean? = null,
    val playlistScreen: Boolean? = null,
    val shareScreen: Boolean? = null,
    val titleBar: Boolean? = null,
    val cogwheel: Boolean? = null,
    val branding: Branding? = null,
    val width: Int? = null,
    val height: Int? = null,
    val force_muted: Boolean? = null,
    val ad_schedule_id: String? = null,
    val backfill_monetize: Boolean? = null,
    val dont_stack_midrolls: Boolean? = null,
    val autohide_ad_controls: Boolean? = null,
    val shuffle: Boolean? = null,
    val unmute_button: Boolean? = null,
    val start_volume: Int? = null,
    var playlistPlayback: String? = null,
    val jsonObject: String? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Every field goes through writeValue, which tags each value with its type (null included), so
     * the reader gets back exactly what was written. Order is the declaration order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A new field must go here and into PlayerCreator at the same position, or every later
        // value shifts.
        listOf(id, owner_id, autoplay, autoplay_wifi_only, autoplay_on_ad, monetize, controls, volume,
            fullscreen, playlistScreen, shareScreen, titleBar, cogwheel, branding, width, height,
            force_muted, ad_schedule_id, backfill_monetize, dont_stack_midrolls, autohide_ad_controls,
            shuffle, unmute_button, start_volume, playlistPlayback, jsonObject).forEach { out.writeValue(it) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Player> = PlayerCreator()
    }

    class PlayerCreator : Parcelable.Creator<Player> {
        override fun createFromParcel(parcel: Parcel): Player {
            // The class loader is needed to read Branding back; the other values are primitives
            // and strings.
            val v = { parcel.readValue(Player::class.java.classLoader) }
            // The casts follow the declaration order; a value in the wrong place throws
            // ClassCastException here.
            return Player(v() as Int?, v() as Int?, v() as Boolean?, v() as Boolean?, v() as Boolean?,
                v() as Boolean?, v() as Boolean?, v() as Boolean?, v() as Boolean?, v() as Boolean?,
                v() as Boolean?, v() as Boolean?, v() as Boolean?, v() as Branding?, v() as Int?, v() as Int?,
                v() as Boolean?, v() as String?, v() as Boolean?, v() as Boolean?, v() as Boolean?,
                v() as Boolean?, v() as Boolean?, v() as Int?, v() as String?, v() as String?)
        }

        override fun newArray(size: Int): Array<Player?> = arrayOfNulls(size)
    }
}
