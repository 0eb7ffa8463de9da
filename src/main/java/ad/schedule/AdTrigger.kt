package ad.schedule

import androidx.media3.exoplayer.ExoPlayer

/**
 * Base for triggers that call a listener when playback reaches given positions of the current
 * media item. The callbacks run on the player's application thread.
 */
abstract class AdTrigger<T : AdCheckListener>(private val player: ExoPlayer) {

    /**
     * Each message is delivered once, when playback reaches or passes positionMs.
     */
    protected fun scheduleTrigger(positionMs: Long, target: T, value: Int?) {
        // positionMs and value are captured here, so the listener gets the scheduled position, not
        // the exact playback position at delivery.
        player.createMessage { _, _ -> target.onPosition(positionMs, value) }
            .setPosition(positionMs)
            .setLooper(player.applicationLooper)
            .send()
    }
}
