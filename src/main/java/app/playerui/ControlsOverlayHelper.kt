/*
 * When set up, this replaces the player's time readout with a static, fully filled white SeekBar.
 * setUp makes a click overlay inside the exo_time group visible, hides that group's TextView
 * children and then calls resetTimeBar. resetTimeBar builds the bar and places it in the time bar
 * container or, when no container exists, hides the existing time bar.
 */
package app.playerui

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.media3.ui.DefaultTimeBar

import androidx.media3.ui.R

import app.player.ViewIds
import app.player.PlayerUtils

import app.player2.PlayerHost

class ControlsOverlayHelper(private val player: PlayerHost) : PlaybackTimer {
    private fun resetTimeBar() {
        val exoPlayerView = player.getView(true)

        exoPlayerView.context.let { context ->
            val fullTimeBar = SeekBar(context).apply {
                this.setBackgroundColor(Color.TRANSPARENT)

                // The width fills the parent, and the height is 20 dp converted to pixels for this
                // context.
                this.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    PlayerUtils.dpToPx(20f, context).toInt()
                )

                this.progressDrawable.setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.MULTIPLY
                )
                // SRC_ATOP paints the thumb solid white wherever it is drawn.
                this.thumb.setColorFilter(
                    Color.WHITE,
                    PorterDuff.Mode.SRC_ATOP
                )

                // With max and progress both at 1, the bar always draws full and shows no playback
                // position.
                this.max = 1
                this.progress = 1

                // Because it shares the time bar's id, later lookups by ViewIds.timeBar can return
                // this SeekBar instead of a DefaultTimeBar.
                this.id = ViewIds.timeBar
            }

            // fill the time bar container with this bar if present, otherwise hide the default time bar
            exoPlayerView.findViewById<ViewGroup>(ViewIds.timeBarContainer)?.apply { removeAllViews(); addView(fullTimeBar) } ?: let {
                exoPlayerView.findViewById<DefaultTimeBar>(ViewIds.timeBar)?.visibility = View.GONE
            }
        }
    }

    private fun onOverlayClick(v: View) {

    }

    override fun setUp() {
        val exoTimeViewGroup = player.getView(true).findViewById<LinearLayout>(R.id.exo_time)

        // show the overlay; its click handler does nothing
        exoTimeViewGroup.findViewById<FrameLayout>(ViewIds.clickOverlay).apply {
            this.visibility = View.VISIBLE
            this.setOnClickListener { onOverlayClick(it) }
        }

        // Only direct TextView children are hidden, so the overlay FrameLayout stays shown.
        for (i in 0..exoTimeViewGroup.childCount) {
            if (exoTimeViewGroup.getChildAt(i) is TextView) {
                exoTimeViewGroup.getChildAt(i).visibility = View.GONE
            }
        }

        resetTimeBar()
    }

    override fun onTick(position: Long) {

    }
}
