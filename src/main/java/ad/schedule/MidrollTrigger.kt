/*
 * Turns midroll cue point settings into AdScheduleStore entries and playback triggers. Cue point
 * numbers are read as whole seconds. adTimeType "s" uses them as they are, "%" takes them as
 * percentages of videoDuration, and "i" repeats the first one as an interval. For each point
 * within videoDuration, every midroll slot adds one entry timed in ms, and a trigger is scheduled
 * whose callback goes to the scheduler's onPosition. Each run clears the store first, so it
 * replaces all earlier entries and then records the new count.
 */
package ad.schedule

import app.player.PlayerUtils.log
import androidx.media3.exoplayer.ExoPlayer
import tv.brid.domain.AdSlot
import tv.brid.domain.MidrollData

internal class MidrollTrigger(
    private val scheduler: AdScheduler,
    private val videoDuration: Long,
    _player: ExoPlayer,
    private val midrolls: List<AdSlot>,
    private val midrollData: MidrollData?
) : AdTrigger<AdScheduler>(_player) {

    fun scheduleMidrolls() {
        log(this::class.java, "go", midrollData?.cuepoints)
        // Clear previously scheduled entries
        AdScheduleStore.entries().clear()
        // Numbers are read in whole seconds. For example, "10, 20.5" gives 10 and 20.
        val cuePoints = midrollData?.cuepoints ?: ""
        "[0-9]+(\\.[0-9]+)?".toRegex().findAll(cuePoints).map { it.value.substringBefore('.') }.toList().let { pointsList ->
            when (midrollData?.adTimeType) {
                "s" -> {
                    pointsList
                }
                "%" -> {
                    // For example, 50 with videoDuration 120 gives 60.
                    pointsList.map { item ->
                        ((item.toInt() * videoDuration) / 100).toInt().toString()
                    }
                }
                "i" -> {
                    val value = pointsList[0]
                    val intervals = arrayListOf<String>()
                    // With value 30 and videoDuration 100 this gives 30, 60 and 90.
                    for (point in value.toInt()..videoDuration step value.toLong()) {
                        intervals.add(point.toString())
                    }
                    log(this::class.java, "intervals list", intervals.toString())
                    intervals.toList()
                }
                else -> {
                    emptyList()
                }
            }
        }.also { midrollPoints: List<String> ->
            if (midrollPoints.isNotEmpty()) {
                // Points are handled in the order they were read, so store positions follow that
                // order.
                for (index in 0..midrollPoints.indices.last) {
                    val mp = midrollPoints[index].toInt()
                    // Points beyond videoDuration are skipped entirely.
                    if (mp <= videoDuration) {
                        // Each midroll slot becomes one entry, whose tags are the ads of that
                        // slot's sources. The position is the store size at that moment, so 2
                        // points and 3 slots give positions 0 to 5.
                        midrolls.map { adSlot ->
                            adSlot.mobile.adSources.map { it.ad }
                        }.forEach {
                            if (it != null) {
                                AdScheduleStore.entries().add(
                                    AdScheduleEntry(
                                        0,
                                        AdScheduleEntry.PLAYING_NONLINEAR,
                                        it,
                                        AdScheduleStore.entries().size,
                                        midrollPoints[index].toInt() * 1_000L
                                    )
                                )
                            }
                        }
                        // No trigger at position 0 or at videoDuration
                        val ts = midrollPoints[index].toInt()
                        // Entries at 0 and at videoDuration are still stored. An entry at 0 counts
                        // as due from the start when checkAdAtTime filters by time.
                        if (ts != 0 && ts.toLong() != videoDuration) {
                            scheduleTrigger(ts * 1_000L, scheduler, null)
                        }
                    }
                }
                // The count is the total number of entries over all points, not the number of
                // points.
                AdScheduleStore.updateCount(AdScheduleStore.entries().size)
            }
        }
    }
}
