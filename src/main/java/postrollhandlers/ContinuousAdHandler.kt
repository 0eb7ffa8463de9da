package postrollhandlers

import app.player2.BridPlayer
import app.player2.PlayerFactory
import brid.player.PlaybackController
import postroll.AdHandler
import tv.brid.domain.Player
import tv.brid.domain.Video

/**
 * Playlist action "continuous": a countdown leads to the next video; after the last video
 * playback stops as with [StopAdHandler].
 */
class ContinuousAdHandler(
    private val sdkContainer: PlayerFactory,
    private val video: Video,
    private val playerVO: Player,
    private val bridPlayer: BridPlayer,
    private val controller: PlaybackController,
    private val isLastVideo: Boolean
) : AdHandler {

    override fun handle() {
        // The last video has nothing to count down to, so it ends as StopAdHandler does, with the
        // playlist and repeat button.
        if (isLastVideo) {
            StopAdHandler(sdkContainer, video, playerVO, bridPlayer, controller).handle()
        } else {
            // The countdown leads into the next video.
            bridPlayer.showNextVideoCountdown()
        }
    }
}
