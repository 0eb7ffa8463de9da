/*
 * Runs a countdown of intervalSeconds on a background coroutine. When it reaches zero, it resets
 * to the full interval, calls adScheduler.checkMidrollAds on the main thread, and ends. The
 * instance registers itself with ComponentRegistry when constructed, and pause and release both
 * stop the countdown. start launches only while no job is stored. stop cancels the job but keeps
 * it in the field. Each onTick calls resumeRunning, which relaunches with a fresh job whenever the
 * countdown has partly elapsed.
 */
package app.playerui

import ad.schedule.AdScheduler
import app.core.ComponentRegistry
import app.core.PlayerComponent
import app.player.PlayerUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import tv.brid.domain.AdSlot

internal class HlsAds(
    private val intervalSeconds: Int,
    val adScheduler: AdScheduler,
    val adSlots: List<AdSlot>
) : PlayerComponent {

    private var job: Job? = null

    init {
        ComponentRegistry.getInstance().register(this)
    }

    val mutex = Mutex()
    private val tickMillis = 1000L
    /**
     * Shared between runs, so a relaunch continues from where the cancelled run stopped instead of
     * starting over.
     */
    var remainingMillis: Long =
        intervalSeconds * 1000L

    override fun getKind(): Int {
        return 1
    }

    override fun release() {
        stop()
    }

    override fun pause() {
        stop()
    }

    fun resumeRunning() {
        PlayerUtils.log(
            HlsAds::class.java,
            "continueRunning",
            remainingMillis.toString()
        )
        // Right after a countdown fires, remainingMillis is back at the full interval, so no
        // relaunch happens. With 30 seconds and 27000 left, it relaunches.
        if (remainingMillis != intervalSeconds * 1000L) {
            job?.cancel()
            // The field holds the parent Job, not the launched coroutine, so cancelling it also
            // cancels the child started by runCountdown.
            job = Job().also {
                runCountdown(it, tickMillis)
            }
        }
    }

    fun start() {
        PlayerUtils.log(
            HlsAds::class.java,
            "start",
            (job == null).toString()
        )
        if (job == null) {
            job = Job().also {
                runCountdown(it, tickMillis)
            }
        }
    }

    fun stop() {
        PlayerUtils.log(
            HlsAds::class.java,
            "stop",
            remainingMillis.toString()
        )
        job?.takeIf { it.isActive }?.cancel()
    }

    // Counts down the remaining time and asks the ad provider for ads once it runs out.
    private fun runCountdown(
        parent: Job,
        interval: Long
    ): Job {
        return CoroutineScope(Dispatchers.Default + parent).launch {
            while (true) {
                // With intervalSeconds 2, the value goes 2000, 1000, 0, so the ads check runs
                // after two delays. The `<= 0` test also catches a zero interval.
                if (remainingMillis <= 0) {
                    remainingMillis =
                        intervalSeconds * 1000L
                    withContext(Dispatchers.Main) {
                        adScheduler.checkMidrollAds(adSlots)
                    }
                    return@launch
                }

                // Decrements are serialized under the lock, because a cancelled run and its
                // replacement can overlap briefly.
                mutex.lock()
                try {
                    remainingMillis -= tickMillis
                } finally {
                    mutex.unlock()
                }

                delay(interval)
            }
        }
    }

    override fun onTick(
        position: Int
    ) {
        resumeRunning()
    }
}
