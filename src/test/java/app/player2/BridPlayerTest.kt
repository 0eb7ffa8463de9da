package app.player2

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.ui.R as UiR
import app.countdown.CountdownView
import app.lifecycle.PlayerRegistry
import app.player.ColorIds
import app.player.DrawableIds
import app.player.StandInRig
import app.player.ViewIds
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.valletia.ShadowImaSdkFactory as ImaHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPopupMenu
import standin.StandInServer
import tv.brid.network.GetPlaylistByTag

/** BridPlayer's jobs, each driven through the views a viewer presses. */
class BridPlayerTest : StandInRig() {
  /**
   * The !! calls fail the test when no media item is loaded.
   */
  private fun uri() = exo.currentMediaItem!!.localConfiguration!!.uri.toString()
  /**
   * INVISIBLE and GONE both count as not shown.
   */
  private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE
  private inline fun <reified T : View> find(group: View = container): T? = all(group).firstOrNull { it is T } as T?
  private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

  @Test fun loadsAVideoWithItsTokenAndThePosterStartsIt() {
    // The token is appended to the media URL as its query.
    player.loadVideo(1, 4, "t=1")
    loaded()
    assertEquals(server.baseUrl() + "/media/clip.mp4?t=1", uri())
    // Buffering events are left out of the comparison.
    assertEquals(listOf("pinit", "pload", "STARTED"), events.filter { it != "buffering" })
    val poster = find<PosterView>()!!
    assertTrue(poster.getChildAt(1).visibility == View.VISIBLE)
    // Loaded but waiting: nothing plays until the poster is tapped.
    assertFalse(exo.playWhenReady)
    poster.performClick()
    waitFor("playing") { exo.isPlaying }
    // The tap removes the poster from the view tree entirely.
    assertNull(find<PosterView>())
    assertFalse(shown(ViewIds.startButton))
  }

  @Test fun startButtonAndPlayPauseDriveThePlayerAndTheListener() {
    player.openVideo(1, 4)
    loaded()
    assertTrue(shown(ViewIds.startButton))
    click(ViewIds.startButton)
    waitFor("playing") { exo.isPlaying }
    // Cleared so that only the pause and play events that follow are compared.
    events.clear()
    click(UiR.id.exo_play_pause)
    assertFalse(exo.playWhenReady)
    click(UiR.id.exo_play_pause)
    waitFor("playing again") { exo.isPlaying }
    assertEquals(listOf("pause", "play"), events.distinct())
    // The app going to the background pauses; coming back resumes.
    process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    // The rig only started the process, so it must be resumed first; ON_PAUSE from the started
    // state would change nothing.
    process.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    assertFalse(exo.playWhenReady)
    process.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    assertTrue(exo.playWhenReady)
  }

  @Test fun nextAndPreviousFollowThePlaylist() {
    player.openPlaylist(4, 1)
    loaded()
    click(ViewIds.startButton)
    // On the first item, previous is INVISIBLE while next shows.
    assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(ViewIds.previousButton, ViewIds.nextButton).map { view<View>(it).visibility })
    click(ViewIds.nextButton)
    assertEquals(server.baseUrl() + "/media/hls/index.m3u8", uri())
    assertTrue(shown(ViewIds.previousButton))
    click(ViewIds.previousButton)
    assertTrue(uri().startsWith(server.baseUrl() + "/media/clip.mp4"))
    assertEquals(View.INVISIBLE, view<View>(ViewIds.previousButton).visibility)
    // Previous on the first item stays on the clip.
    player.previous()
    assertTrue(uri().startsWith(server.baseUrl() + "/media/clip.mp4"))
  }

  @Test fun playlistScreenOpensClosesAndPicksAnItem() {
    player.openPlaylist(4, 1)
    loaded()
    click(ViewIds.startButton)
    click(ViewIds.playlistButton)
    assertTrue(shown(ViewIds.playlistLayout))
    // Opening the playlist screen pauses; closing it sets playback going again.
    assertFalse(exo.playWhenReady)
    click(ViewIds.playlistClose)
    assertFalse(shown(ViewIds.playlistLayout))
    assertTrue(exo.playWhenReady)
    click(ViewIds.playlistButton)
    val list = view<ListView>(ViewIds.playlistList)
    assertEquals(4, list.adapter.count)
    // Position 2 is the third item, whose media id is "3".
    list.performItemClick(null, 2, 2)
    assertFalse(shown(ViewIds.playlistLayout))
    assertEquals("3", exo.currentMediaItem!!.mediaId)
    waitFor("the DASH video") { exo.isPlaying }
  }

  @Test fun shuffleMixesTheVideosAndKeepsRelatedLast() {
    val orders = mutableSetOf<List<Int>>()
    // Reopens the playlist up to 20 times, stopping once two different orders have been seen.
    repeat(20) {
      if (orders.size < 2) {
        player.openPlaylist(3, 1)
        loaded()
        click(ViewIds.playlistButton)
        val adapter = view<ListView>(ViewIds.playlistList).adapter
        val ids = (0 until adapter.count).map { (adapter.getItem(it) as tv.brid.domain.Video).id!! }
        // The first three are videos 1 to 3 in any order; video 5 stays last.
        assertEquals(listOf(1, 2, 3), ids.take(3).sorted())
        assertEquals(5, ids.last())
        orders += ids
      }
    }
    // Fails only if all 20 openings gave the same order.
    assertEquals(2, orders.size)
  }

  @Test fun aSingleVideoEndsOnThePlaylistAndRepeats() {
    player.openVideo(1, 4)
    loaded()
    click(ViewIds.startButton)
    waitFor("playing") { exo.isPlaying }
    // Jumps near the clip's end so the end-of-video screen comes quickly.
    exo.seekTo(3800)
    waitFor("the end") { shown(ViewIds.repeatButton) }
    assertTrue(shown(ViewIds.playlistLayout))
    assertFalse(shown(UiR.id.exo_play_pause))
    click(ViewIds.repeatButton)
    assertFalse(shown(ViewIds.repeatButton))
    assertTrue(exo.playWhenReady)
    // Repeat restarts the same video near its start.
    assertTrue(exo.currentPosition < 1000)
  }

  @Test fun continuousPlaylistCountsDownToTheNextVideo() {
    player.openPlaylist(4, 1)
    loaded()
    click(ViewIds.startButton)
    waitFor("playing") { exo.isPlaying }
    exo.seekTo(3800)
    waitFor("the countdown") { find<CountdownView>() != null }
    // The countdown leads to the next item, the HLS one, playing; afterwards no countdown view is
    // left.
    waitFor("the next video") { exo.currentMediaItem?.localConfiguration?.uri?.path == "/media/hls/index.m3u8" && exo.isPlaying }
    assertNull(find<CountdownView>())
  }

  @Test fun startVolumeMutesAndTheButtonsUnmute() {
    player.openVideo(1, 4)
    loaded()
    // The player starts at volume 0, showing the muted icon.
    assertEquals(0f, exo.volume)
    assertEquals(DrawableIds.mutedIcon, shadowOf(view<ImageButton>(ViewIds.muteButton).drawable).createdFromResId)
    click(ViewIds.startButton)
    waitFor("the unmute overlay") { shown(ViewIds.unmuteOverlay) }
    click(ViewIds.muteButton)
    // Unmuting sets 0.7, not full volume.
    assertEquals(0.7f, exo.volume)
    assertFalse(shown(ViewIds.unmuteOverlay))
    assertEquals(DrawableIds.muteIcon, shadowOf(view<ImageButton>(ViewIds.muteButton).drawable).createdFromResId)
    click(ViewIds.muteButton)
    assertEquals(0f, exo.volume)
  }

  @Test fun fullscreenMovesThePlayerIntoADialogAndBack() {
    player.openVideo(1, 4)
    loaded()
    val playerView = player.playerView
    click(ViewIds.fullscreenButton)
    val dialog = ShadowDialog.getLatestDialog()
    assertTrue(dialog.isShowing)
    // The player view's root is now the dialog's decor view, so the view was moved into the
    // dialog.
    assertEquals(dialog.window!!.decorView, playerView.rootView)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
    // The rig's view() searches the container's root, which no longer holds the player, so the
    // button is looked up in the player view.
    playerView.findViewById<View>(ViewIds.fullscreenButton).performClick()
    waitFor("the inline player") { playerView.parent == container }
    assertFalse(dialog.isShowing)
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    // distinct() collapses repeated request events to one of each.
    assertEquals(listOf("fsreq", "fsendreq"), events.filter { it.startsWith("fs") }.distinct())
  }

  @Test fun seekButtonsAndDoubleTapsStepThroughTheVideo() {
    player.openVideo(1, 4)
    loaded()
    waitFor("ready") { exo.playbackState == Player.STATE_READY }
    click(ViewIds.fastForwardButton)
    // Fast forward lands past 3900 ms, close to the clip's end.
    assertTrue(exo.currentPosition > 3900)
    click(ViewIds.rewindButton)
    // Rewind from there lands exactly at 0, not at a negative position.
    assertEquals(0L, exo.currentPosition)
    assertTrue(exo.playWhenReady)
    val playerView = player.playerView
    // Two taps, each a down and an up 10 ms apart, the second tap starting 100 ms after the first,
    // at x and y 100.
    fun doubleTap(x: Float) = longArrayOf(0, 10, 100, 110).forEachIndexed { i, t ->
      val now = SystemClock.uptimeMillis() + t
      playerView.dispatchTouchEvent(MotionEvent.obtain(now, now, if (i % 2 == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_UP, x, 100f, 0))
    }
    // A double tap at nine tenths of the width seeks forward; at one tenth it seeks back.
    doubleTap(playerView.width * 0.9f)
    assertTrue(exo.currentPosition > 3900)
    doubleTap(playerView.width * 0.1f)
    assertTrue(exo.currentPosition < 100)
  }

  @Test @Config(shadows = [ImaHost::class])
  fun seekButtonsWaitWhileAnImaAdPlays() {
    // A loader left by an earlier test would satisfy the preroll wait at once.
    ImaHost.loader = null
    player.openVideo(1, 1)
    loaded()
    val content = exo
    click(ViewIds.startButton)
    waitFor("the preroll") { ImaHost.loader?.request != null }
    ImaHost.loaded()
    ImaHost.event(AdEventType.LOADED, AdEventType.CONTENT_PAUSE_REQUESTED)
    click(ViewIds.fastForwardButton)
    // While IMA has asked for the content to pause, fast forward leaves the content under 1 s.
    assertTrue(content.currentPosition < 1000)
    ImaHost.event(AdEventType.CONTENT_RESUME_REQUESTED, AdEventType.ALL_ADS_COMPLETED)
    click(ViewIds.fastForwardButton)
    // After the content resumes, the same button seeks again.
    assertTrue(content.currentPosition > 3900)
  }

  @Test fun shareOffersTheVideoLink() {
    player.openVideo(1, 4)
    loaded()
    click(ViewIds.shareButton)
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    assertEquals("Share video", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
    val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("Sample clip", share.getStringExtra(Intent.EXTRA_SUBJECT))
    // The link combines video 1 and player 4.
    assertEquals("https://share.example/1_4/#cp", share.getStringExtra(Intent.EXTRA_TEXT))
  }

  @Test fun renditionMenuChangesTheSource() {
    player.openVideo(1, 4)
    loaded()
    click(ViewIds.startButton)
    // Waits until the label shows 240p and more than a second has played, so that a kept position
    // can be checked.
    waitFor("a second of play") { view<TextView>(ViewIds.rendition).text == "240p" && exo.currentPosition > 1000 }
    click(ViewIds.rendition)
    val menu = ShadowPopupMenu.getLatestPopupMenu()
    val items = (0 until menu.menu.size()).map { menu.menu.getItem(it) }
    assertEquals(setOf("240p", "360p", "720p"), items.map { it.title.toString() }.toSet())
    val position = exo.currentPosition
    // The menu's click listener is called directly with the 720p item.
    shadowOf(menu).onMenuItemClickListener.onMenuItemClick(items.first { it.title == "720p" })
    assertEquals("720p", view<TextView>(ViewIds.rendition).text)
    // The 720p source's URL has no query string.
    assertEquals(server.baseUrl() + "/media/clip.mp4", uri())
    // The switch keeps the position within 300 ms.
    assertTrue(Math.abs(exo.currentPosition - position) < 300)
  }

  @Test fun hlsRenditionMenuListsAutoFirst() {
    player.openVideo(2, 4)
    loaded()
    // The menu is opened only once the manifest has loaded.
    waitFor("the manifest") { exo.currentManifest != null }
    click(ViewIds.rendition)
    assertEquals("Auto", ShadowPopupMenu.getLatestPopupMenu().menu.getItem(0).title)
  }

  @Test fun overflowTakesTheButtonsThatDoNotFit() {
    // A container 200 px wide leaves too little room for every control.
    container.layoutParams = container.layoutParams.apply { width = 200 }
    player.openVideo(1, 4)
    loaded()
    click(ViewIds.startButton)
    player.showControls()
    // Waits until the overflow button shows and the extra-controls row holds more than one view.
    waitFor("the overflow") { shown(UiR.id.exo_overflow_show) && view<ViewGroup>(UiR.id.exo_extra_controls).childCount > 1 }
    click(UiR.id.exo_overflow_show)
    assertTrue(shown(UiR.id.exo_extra_controls_scroll_view))
  }

  @Test fun skinIconsAndThemeColoursApply() {
    player.openVideo(1, 4)
    loaded()
    player.setFullscreenIcon(DrawableIds.shareIcon)
    player.setPlayButtonTint(ColorIds.scrubberColor)
    val color = activity.getColor(ColorIds.scrubberColor)
    assertEquals(DrawableIds.shareIcon, shadowOf(view<ImageButton>(ViewIds.fullscreenButton).drawable).createdFromResId)
    // The tint is applied as a MULTIPLY colour filter of the resolved colour.
    assertEquals(PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), view<ImageButton>(UiR.id.exo_play_pause).colorFilter)
  }

  @Test fun creditsShowBelowThePlayerInTheirColour() {
    // A hex string without a leading # gives pure red.
    player.setCreditsColor("FF0000")
    player.openVideo(1, 4)
    loaded()
    val credits = container.findViewById<TextView>(ViewIds.creditsText)
    assertEquals("Sample credits", credits.text)
    assertEquals(Color.RED, credits.currentTextColor)
    assertTrue(credits.isShown)
  }

  @Test fun errorOverlayRetriesTheRequest() {
    val port = server.port()
    // With the server stopped, the load fails and the error overlay's button appears.
    server.stop()
    player.openVideo(1, 4)
    waitFor("the error") { find<Button>(player.playerView) != null }
    // Restarted on the same port so that the retry's requests reach it.
    server = StandInServer.start(port)
    find<Button>(player.playerView)!!.performClick()
    loaded()
    assertNull(find<Button>(player.playerView))
    // The network failure is reported as videoloadneterror, then cmserror.
    assertEquals(listOf("videoloadneterror", "cmserror"), events.take(2))
  }

  @Test fun anEmptyVideoListShowsTheError() {
    // A tag with no videos gives an empty list, which shows the same error button.
    GetPlaylistByTag(4, player, "none").call()
    waitFor("the error") { find<Button>(player.playerView) != null }
  }

  @Test fun autoplayStartsWithoutATap() {
    // Video 3 opened with player 2 starts playing without a click and logs videoautoplay.
    player.openVideo(3, 2)
    waitFor("playing") { player.exoPlayer?.isPlaying == true }
    assertTrue("videoautoplay" in events)
    assertFalse(shown(ViewIds.startButton))
  }

  @Test fun wifiOnlyAutoplayAfterAPrerollNeedsWifi() {
    player.openVideo(1, 4)
    loaded()
    // Reflection swaps the private playerConfig for a copy with autoplay after ads and Wi-Fi-only
    // autoplay set.
    val config = BridPlayer::class.java.getDeclaredField("playerConfig").apply { isAccessible = true }
    config.set(player, (config.get(player) as tv.brid.domain.Player).copy(autoplay_on_ad = true, autoplay_wifi_only = true))
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)
    // A preroll (which hides the poster) completes on mobile data, then on Wi-Fi.
    for (transport in listOf(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI)) {
      shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
      // Hides the poster as a preroll would, before the slot result comes in.
      player.hidePoster()
      player.onAdSlotResult(0, true)
      // Only the Wi-Fi round sets playback going.
      assertEquals(transport == NetworkCapabilities.TRANSPORT_WIFI, exo.playWhenReady)
    }
  }

  @Test fun aReleasedPlayerLeavesTheProcessLifecycle() {
    // Obtained before the count is taken, so that only the player built next can change the count.
    PlayerRegistry.getInstance()
    val observers = process.observerCount
    BridPlayer(activity, FrameLayout(activity), 0).release()
    // Release removes every lifecycle observer the new player added.
    assertEquals(observers, process.observerCount)
  }
}
