package brid.player

/**
 * Data class representing analytical information.
 *
 * @property eventTag Short tag for the event.
 * @property eventCode Optional code for event analytics.
 */
data class AnalyticData(val eventTag: String, val eventCode: Int? = null)
