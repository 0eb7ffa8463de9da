package postrollhandlers

import app.player2.BridPlayer
import app.player2.PlayerFactory
import brid.player.PlaybackController
import postroll.AdHandler
import tv.brid.domain.Player
import tv.brid.domain.Video

/**
 * Playlist action "single" or "stop": playback stops after the video, and the playlist opens
 * with the repeat button in place of play/pause.
 */
class StopAdHandler(
    private val sdkContainer: PlayerFactory,
    private val video: Video,
    private val playerVO: Player,
    private val bridPlayer: BridPlayer,
    private val controller: PlaybackController
) : AdHandler {

    override fun handle() {
        // true puts the repeat button in place of play/pause.
        bridPlayer.showPlaylist(true)
    }
}
