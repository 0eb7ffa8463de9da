package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetVideo(
        private val getVideoConfig: GetVideoConfig
) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            // Goes through getRelated with the video id, but the response is tagged as video and
            // the token goes to ResponseCallback.
            getRelated(
                    getVideoConfig.playerId,
                    getVideoConfig.videoID
            ).enqueue(
                    ResponseCallback(
                            getVideoConfig.callback,
                            ResponseCallback.ResponseType.video(),
                            getVideoConfig.token
                    )
            )
        }
    }
}
