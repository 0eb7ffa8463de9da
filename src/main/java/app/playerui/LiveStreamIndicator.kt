/*
 * Replaces the player's standard time row with a live button and a remaining-time text. setUp runs
 * once from init and again whenever DvrControls calls it on start; each call looks up the views
 * again and hides the exo_time group and exo_duration. Each onTick records the position, applies
 * the live style only when the position equals the duration, and writes the remaining time as
 * "-HH:mm:ss". A click uses lastPosition and streamType to decide whether to go live and seek to
 * the duration.
 */
package app.playerui

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.player.DrawableIds
import app.player.ViewIds
import app.player2.PlayerHost
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import androidx.media3.ui.R

class LiveStreamIndicator(
    private val player: PlayerHost
) : PlaybackTimer {

    lateinit var btnLiveStream: FrameLayout
    private val tickListener: (Long) -> Unit
    private var streamType: StreamType = StreamType.LIVE
    /**
     * Starts at the player's position at construction, so a click before any tick uses that value.
     */
    private var lastPosition: Long = player.currentPosition
    private var timeText: TextView? = null

    init {
        setUp()

        // The millisecond gap is formatted as a GMT time of day, which prints it as hours, minutes
        // and seconds with no zone offset. For example, duration 3_725_000 at position 0 gives
        // "-01:02:05". Gaps of a day or more wrap around.
        tickListener = {
            val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("GMT")
            val timeLeft = dateFormat.format(player.duration - it)
            getTimeText()?.let {
                it.text = "-$timeLeft"
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun onLiveButtonClick(view: View) {
        // From NOT_LIVE, or live at the edge, a click goes live and seeks to the live edge; live
        // behind the edge, it shows not-live.
        if (streamType.getCode() == 0 || isAtLiveEdge(lastPosition)) {
            showLive()
            // The next tick at this position keeps the live style, because it equals the duration.
            player.seekToPosition(player.duration)
        } else {
            showNotLive()
        }
    }

    private fun isAtLiveEdge(position: Long): Boolean {
        // Exact equality, so a position even one millisecond short of the duration counts as not
        // live.
        return position == player.duration
    }

    private fun showLive() {
        // The button background is multiplied by gray while live and by white while not live.
        val colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        btnLiveStream.background.colorFilter = colorFilter
        btnLiveStream.findViewById<View>(ViewIds.liveIndicator).setBackgroundResource(
            DrawableIds.liveIndicatorLive
        )
        btnLiveStream.findViewById<TextView>(ViewIds.liveLabel).setTextColor(
            -8947849
        )
        streamType = StreamType.LIVE
    }

    private fun showNotLive() {
        val colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        btnLiveStream.background.colorFilter = colorFilter
        btnLiveStream.findViewById<View>(ViewIds.liveIndicator).setBackgroundResource(
            DrawableIds.liveIndicatorNotLive
        )
        btnLiveStream.findViewById<TextView>(ViewIds.liveLabel).setTextColor(Color.WHITE)
        streamType = StreamType.NOT_LIVE
    }

    override fun setUp() {
        val exoTimeViewGroup = player.getView(true).findViewById<LinearLayout>(
            R.id.exo_time
        )
        btnLiveStream = exoTimeViewGroup.findViewById<FrameLayout>(ViewIds.liveStreamFrame)
        btnLiveStream.visibility = View.VISIBLE
        btnLiveStream.setOnClickListener { view: View -> this.onLiveButtonClick(view) }
        timeText = player.getView(true).findViewById(
            ViewIds.liveTimeText
        )
        // The time text takes the hidden group's layout params, so it occupies the same slot in
        // the row.
        val layoutParams = exoTimeViewGroup.layoutParams
        timeText?.layoutParams = layoutParams
        exoTimeViewGroup.visibility = View.GONE
        player.getView(true).findViewById<TextView>(
            R.id.exo_duration
        ).visibility =
            View.GONE
    }

    override fun onTick(position: Long) {
        // The position at the live edge shows the live style, others the not-live style; the time
        // text updates after.
        lastPosition = position
        if (isAtLiveEdge(position)) {
            showLive()
        } else {
            showNotLive()
        }
        tickListener.invoke(position)
    }

    fun getPlayer(): PlayerHost {
        return player
    }

    fun getTimeText(): TextView? {
        return timeText
    }
}
