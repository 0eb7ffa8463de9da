package brid.player

/**
 * Interface for sending analytics data.
 */
interface AnalyticsSender {
    /**
     * Sends analytics data.
     *
     * @param analyticData The data to send.
     */
    fun send(analyticData: AnalyticData)
}
