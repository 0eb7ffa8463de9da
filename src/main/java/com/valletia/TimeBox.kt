/*
 * A floating label that shows a formatted playback time and slides horizontally so its arrow
 * tracks the position within a container. show stores the container width and duration, and later
 * setTimePositionMs calls reuse them. reset hides the label and makes visible again the play/pause
 * icon that show hides.
 */
package com.valletia

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.util.concurrent.TimeUnit

class TimeBox
@JvmOverloads
constructor(
  context: Context,
  attributeSet: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttr) {

  private val margin = resources.getDimensionPixelSize(R.dimen.spacingS)
  private val halfSpacing = resources.getDimensionPixelSize(R.dimen.spacingXS) / 2

  private val textView: TextView
  private val imageView: ImageView

  private var playPauseIcon: FontIconView? = null
  private var containerWidth: Float = 0f
  private var durationMs: Long = 0

  init {
    View.inflate(context, R.layout.time_box, this)
    imageView = findViewById(R.id.timeBoxImage)
    textView = findViewById(R.id.timeBoxText)
  }

  // Minutes do not wrap at 60: 3,725,000 ms is 62 minutes and 5 seconds, shown as "62:05".
  private fun formatTime(positionMs: Long): String {
    val time = TimeUnit.MILLISECONDS
    return "${time.toMinutes(positionMs).toString().padStart(2, '0')}:" +
      "${(time.toSeconds(positionMs) % 60).toString().padStart(2, '0')}"
  }

  // Turns the position into a fraction of the container width and shifts it left by half the small
  // spacing. It then moves it toward the centre by up to half the margin and clamps it inside the
  // container. For example, with width 1000, duration 100000, position 25000, halfSpacing 4 and
  // margin 16, the result is 250 - 4 + 16 * 0.25 = 250.
  private fun updatePosition(positionMs: Long) {
    val progress = positionMs.toFloat() / durationMs
    val arrowPosition = progress * containerWidth - halfSpacing
    val marginCorrection = margin * (0.5f - progress)

    val nextPosition = arrowPosition + marginCorrection
    val leftBound = 0f
    val rightBound = containerWidth - this.width

    x = nextPosition.coerceIn(leftBound, rightBound)
  }

  private fun hasValidDuration(): Boolean =
    containerWidth > 0f && durationMs > 0

  fun reset() {
    containerWidth = 0f
    durationMs = 0
    visibility = GONE
    playPauseIcon?.visibility = VISIBLE
  }

  fun setPlayPauseIcon(playPauseIcon: FontIconView) {
    this.playPauseIcon = playPauseIcon
  }

  // When the width or duration is zero or negative, nothing becomes visible, but both values are
  // still stored.
  fun show(positionMs: Long, containerWidth: Int, durationMs: Long) {
    this.containerWidth = containerWidth.toFloat()
    this.durationMs = durationMs
    if (hasValidDuration()) {
      setTimePositionMs(positionMs)
      visibility = VISIBLE
      playPauseIcon?.visibility = GONE
    }
  }

  fun setTimePositionMs(positionMs: Long) {
    textView.setText(formatTime(positionMs))
    updatePosition(positionMs)
  }
}
