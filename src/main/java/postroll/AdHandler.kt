package postroll

/**
 * Action run after a video and its postrolls have finished.
 */
interface AdHandler {
    /**
     * Runs once the video's postrolls are done; each implementation picks what follows.
     */
    fun handle()
}
