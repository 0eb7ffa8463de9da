package tv.brid.network

import androidx.annotation.Keep

@Keep
internal class GetVideo(
        private val getVideoConfig: GetVideoConfig
) : NetworkRequest {

    override var moduleContainer = NetworkModuleContainer()

    override fun call() {
        with(moduleContainer.getModel(null)) {
            // The same endpoint as GetRelated, but the response is tagged as video and the token
            // goes to ResponseCallback.
            getVideo(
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
