/*
 * Live state carrying an integer code: LIVE is 1 and NOT_LIVE is 0.
 */
package app.playerui

enum class StreamType(private val code: Int) {

    LIVE(1),
    NOT_LIVE(0);

    /**
     * LiveStreamIndicator compares against 0 to treat the state as not live.
     */
    fun getCode(): Int {
        return code
    }
}
