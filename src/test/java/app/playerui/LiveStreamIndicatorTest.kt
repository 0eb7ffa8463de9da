package app.playerui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.ui.R as UiR
import app.player.DrawableIds
import app.player.StandInRig
import app.player.ViewIds
import app.player2.PlayerHost
import com.jalvetro.R
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

/** Live: the stand-in's live HLS in BridPlayer, and the indicator of long live streams. */
class LiveStreamIndicatorTest : StandInRig(tv = true) {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun liveHlsOnTvGetsShortStreamControlsDvrStepsAndTheLiveMenu() {
        open(5)
        click(ViewIds.startButton)
        // The playlist has no end tag: on the first frame a 6 s window gets ControlsOverlayHelper.
        waitFor("live controls") { view<View>(ViewIds.clickOverlay).visibility == View.VISIBLE }
        val time = view<ViewGroup>(UiR.id.exo_time)
        // The first three children of exo_time are hidden for a live window.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), (0 until 3).map { time.getChildAt(it).visibility })
        // The time bar container holds the full bar for the short window in place of the default one.
        assertEquals(listOf(SeekBar::class.java), view<ViewGroup>(ViewIds.timeBarContainer).let { c -> (0 until c.childCount).map { c.getChildAt(it).javaClass } })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(ViewIds.tvActionLeft, ViewIds.tvActionRight).map { view<View>(it).visibility })

        click(ViewIds.tvActionLeft)
        // The left TV action goes to the window's start, and the right one to its end, the live
        // edge.
        assertEquals(0L, exo.currentPosition)
        click(ViewIds.tvActionRight)
        assertEquals(exo.duration, exo.currentPosition)

        click(ViewIds.rendition)
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("Auto", "90p"), (0 until menu.menu.size()).map { menu.menu.getItem(it).title })
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        // Choosing "90p" caps the selected video height at 90.
        assertEquals(90, exo.trackSelectionParameters.maxVideoHeight)
    }

    /** The indicator, for a window of an hour whose player sits at the live edge when it is made. */
    @Test fun indicatorShowsLiveOrNotTimeLeftAndSeeks() {
        val root = FrameLayout(app).also { LayoutInflater.from(app).inflate(R.layout.player_controls, it, true) }
        val seeks = mutableListOf<Long>()
        // Starts equal to the duration, which is the live edge.
        var position = 3_600_000L
        // Answers only four methods and returns null for the rest. A method returning a primitive
        // would then throw a NullPointerException.
        val host = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerHost::class.java)) { _, method, args ->
            when (method.name) {
                "getDuration" -> 3_600_000L
                "getCurrentPosition" -> position
                "getView" -> root
                "seekToPosition" -> seeks.add(args[0] as Long).let { null }
                else -> null
            }
        } as PlayerHost
        // onStart shows the live button and hides exo_time.
        val controls = DvrControls(host).apply { onStart() }
        val button = root.findViewById<View>(ViewIds.liveStreamFrame)
        val text = root.findViewById<TextView>(ViewIds.liveTimeText)
        fun indicator() = shadowOf(root.findViewById<View>(ViewIds.liveIndicator).background).createdFromResId
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(View.GONE, root.findViewById<View>(UiR.id.exo_time).visibility)

        // Ten minutes behind the edge is "not live"; the tick leaves the player where it is.
        position = 3_000_000L
        controls.onPositionChanged(position)
        assertEquals(DrawableIds.liveIndicatorNotLive, indicator())
        // 3_600_000 − 3_000_000 = 600_000 ms, ten minutes behind the edge, is shown as
        // "-00:10:00".
        assertEquals("-00:10:00", text.text.toString())
        assertEquals(listOf(3_000_000L), seeks)

        // Behind the edge, the button goes live and seeks to the edge, whose tick shows "live".
        button.performClick()
        // The click seeks to the duration, 3_600_000.
        assertEquals(listOf(3_000_000L, 3_600_000L), seeks)
        position = 3_600_000L
        controls.onPositionChanged(position)
        assertEquals(DrawableIds.liveIndicatorLive, indicator())
        assertEquals("-00:00:00", text.text.toString())
        // A tick at the edge adds no seek.
        assertEquals(2, seeks.size)
    }
}
