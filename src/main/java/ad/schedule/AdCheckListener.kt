package ad.schedule

/**
 * Receives the playback positions that an [AdTrigger] was set to fire at.
 */
interface AdCheckListener {
    /**
     * @param ms Position in milliseconds the trigger was scheduled for.
     * @param value Value given when the trigger was scheduled, or null.
     */
    fun onPosition(ms: Long, value: Int?)
}
