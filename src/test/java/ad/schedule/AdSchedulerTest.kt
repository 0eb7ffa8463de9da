/*
 * Tests the ad schedule through a Provider that logs each break played and each slot result
 * reported, so each test compares one log against the order it expects. The cursor is checked on
 * its own. The scheduler is driven by preroll calls, requestNextAd, retryCurrentAd and onPosition.
 * The onPlay hook can answer a break at once, so a whole chain of breaks runs within one call. The
 * midroll test fills AdScheduleStore's static entry list itself.
 */
package ad.schedule

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer
import tv.brid.domain.AdSlot
import tv.brid.domain.AdSource
import tv.brid.domain.AdTagVO
import tv.brid.domain.MidrollData
import tv.brid.domain.Mobile

/** The ad schedule's rules: the slot cursor, the scheduler's branches and the midroll cue points. */
@RunWith(RobolectricTestRunner::class)
class AdSchedulerTest {
  private fun tag(id: String) = AdTagVO(id, id, "http://127.0.0.1/ads/vast.xml?tag=$id")
  /**
   * One Mobile source per id, in order: slot("a", "b") is a single slot whose pod holds a, then b.
   */
  private fun slot(vararg ids: String) = AdSlot(Mobile(ids.map { AdSource(tag(it)) }))
  /**
   * Renders a cursor result as the tag id, then the second and third values joined by a dot: ("b",
   * 0, 1) gives "b0.1". A null result stays null.
   */
  private fun Triple<AdTagVO, Int, Int>?.text() = this?.let { "${it.first.id}${it.second}.${it.third}" }

  /** Logs each break as "tag@type:slot.pod" (+"b" for a configured tag) and each slot result. */
  private class Provider : AdProvider {
    val log = mutableListOf<String>()
    var onPlay: () -> Unit = {}
    override fun playAdBreak(adTags: ArrayList<AdTagVO>, adBreak: AdBreak) {
      // single() throws unless exactly one tag is passed, so a break carrying several tags fails
      // the test.
      log += "${adTags.single().id}@${adBreak.type}:${adBreak.adIndex}.${adBreak.podIndex}" + if (adBreak.isBackfill) "b" else ""
      onPlay()
    }
    override fun onAdSlotResult(adType: Int, completed: Boolean?) { log += "done $adType $completed" }
  }

  @Test fun slotCursorWalksTheSlotsWithAdsThenTheirTags() {
    // The first slot has no tags. The expected "c1.0" gives c, in the third slot, the slot index
    // 1, so the index counts only slots that have tags.
    val slots = listOf(AdSlot(Mobile(emptyList())), slot("a", "b"), slot("c"))
    val cursor = AdSlotCursor(slots)
    // Before fetchNextTag nothing is current, so advancing yields null.
    assertNull(cursor.advanceTag())
    assertEquals(listOf("a0.0", "b0.1", "c1.0", null), List(4) { if (it == 0) cursor.fetchNextTag().text() else cursor.advanceTag().text() })
    val skipping = AdSlotCursor(slots)
    // nextTag leaves the rest of the slot: after a comes c, skipping b.
    assertEquals(listOf("a0.0", "c1.0", null), List(3) { if (it == 0) skipping.fetchNextTag().text() else skipping.nextTag().text() })
  }

  @Test fun prerollsPlayTagByTagAndReportWhetherOneCompleted() {
    val provider = Provider()
    val scheduler = AdScheduler("9", provider, false, null, false)
    scheduler.checkPrerollAds(listOf(slot("a", "b"), slot("c")))
    scheduler.requestNextAd() // a played: b follows in its slot
    scheduler.retryCurrentAd() // b failed: the next slot
    scheduler.requestNextAd() // c played: nothing left
    // A new list starts again from slot 0, as "d@0:0.0" shows.
    scheduler.checkPrerollAds(listOf(slot("d")))
    // d fails with nothing after it, so the slot reports false.
    scheduler.retryCurrentAd()
    scheduler.checkPrerollAds(emptyList())
    assertEquals(listOf("a@0:0.0", "b@0:0.1", "c@0:1.0", "done 0 true", "d@0:0.0", "done 0 false", "done 0 false"), provider.log)
  }

  @Test fun sequentialModeBackfillsWithTheConfiguredTags() {
    val provider = Provider()
    val scheduler = AdScheduler("9", provider, true, listOf(tag("x")), false)
    scheduler.checkPrerollAds(listOf(slot("a")))
    // Once a has played, the configured tag x follows in the same slot and pod 0, marked as
    // backfill.
    scheduler.requestNextAd()
    scheduler.requestNextAd()
    assertEquals(listOf("a@0:0.0", "x@0:0.0b", "done 0 true"), provider.log)
    // A break whose first tag is a configured one reports its slot instead of stalling.
    val first = Provider()
    AdScheduler("9", first, true, listOf(tag("x")), false).checkPrerollAds(listOf(slot("x")))
    assertEquals(listOf("done 0 false"), first.log)
  }

  @Test fun dueMidrollsStackUnlessDontStackIsSet() {
    for (single in listOf(false, true)) {
      AdScheduleStore.entries().run {
        clear()
        add(AdScheduleEntry(0, AdScheduleEntry.PLAYING_NONLINEAR, listOf(tag("m"), tag("o")), 0, 1000))
        add(AdScheduleEntry(0, AdScheduleEntry.PLAYING_NONLINEAR, listOf(tag("n")), 1, 3000))
      }
      val provider = Provider()
      val scheduler = AdScheduler("9", provider, false, null, single)
      // Answering each break at once lets every due midroll play within the onPosition call.
      provider.onPlay = { scheduler.requestNextAd() }
      scheduler.onPosition(500, null)
      scheduler.onPosition(3500, null) // a seek past both cue points
      // With single set, only the first due entry's tags play. Otherwise n, entry 1, follows m and
      // o.
      val played = listOf("m@1:0.0", "o@1:0.1") + if (single) listOf() else listOf("n@1:1.0")
      assertEquals(listOf("done 1 $single") + played + "done 1 true", provider.log)
    }
  }

  @Test fun midrollCuePointsInSecondsPercentOrIntervalFireAsPlaybackPassesThem() {
    val server = StandInServer.start(0)
    for ((type, cues, times) in listOf(Triple("s", "1, 3", listOf(1000L, 3000L)), Triple("%", "50", listOf(2000L)),
        Triple("i", "1", listOf(1000L, 2000L, 3000L)))) {
      val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
      val provider = Provider()
      val scheduler = AdScheduler("9", provider, false, null, false)
      val fired = mutableListOf<Long>()
      provider.onPlay = { fired += player.currentPosition; scheduler.requestNextAd() }
      // The clip lasts 4 s: an interval also lists its end, where the postroll plays instead.
      MidrollTrigger(scheduler, 4, player, listOf(slot("m")), MidrollData(cues, type)).scheduleMidrolls()
      // Cue times in ms: seconds "1, 3" give 1000 and 3000, 50% of 4 s gives 2000, and interval 1
      // gives 1000, 2000 and 3000 plus the 4000 end.
      assertEquals(if (type == "i") times + 4000L else times, AdScheduleStore.entries().map { it.scheduleTime })
      player.setMediaItem(MediaItem.fromUri(server.baseUrl() + "/media/clip.mp4"))
      player.prepare()
      player.play()
      val end = System.currentTimeMillis() + 20_000
      while (player.playbackState != Player.STATE_ENDED && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
      }
      player.release()
      // The 4000 entry is not among the fires, so an interval fires three times.
      assertEquals(type, times.size, fired.size)
      // Each break must start within 300 ms after its cue.
      times.zip(fired).forEach { (time, at) -> assertTrue("$type: $at", at in time..time + 300) }
    }
    server.stop()
  }
}
