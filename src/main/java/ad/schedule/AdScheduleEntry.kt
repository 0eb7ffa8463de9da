/*
 * Holds one scheduled ad entry: its ad type, the tags to play, an optional position and an
 * optional play time in ms. Equality and hashing cover all five fields, so two entries built from
 * the same values compare equal.
 */
package ad.schedule

import tv.brid.domain.AdTagVO

internal class AdScheduleEntry(
    private val videoIndex: Int,
    val adType: Int,
    val adTagsList: List<AdTagVO>,
    private val schedulePosition: Int?,
    val scheduleTime: Long?
) {

    /**
     * Values for adType, and for AdScheduler's currentAdType, which is reported back through
     * onAdSlotResult.
     */
    companion object {
        const val PLAYING_PREROLL = 0
        const val PLAYING_NONLINEAR = 1
        const val PLAYING_MIDROLL = 2
    }

    override fun toString(): String {
        return "AdSchedulerDC(" +
                "videoIndex=$videoIndex, " +
                "adType=$adType, " +
                "adTagsList=$adTagsList, " +
                "schedulePosition=$schedulePosition, " +
                "scheduleTime=$scheduleTime" +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdScheduleEntry) {
            return false
        }

        if (this.videoIndex != other.videoIndex) return false
        if (this.adType != other.adType) return false
        if (this.adTagsList != other.adTagsList) return false
        if (this.schedulePosition != other.schedulePosition) return false
        if (this.scheduleTime != other.scheduleTime) return false
        return true
    }

    /**
     * Uses the same fields as equals, so equal entries hash alike; a null position or time adds 0.
     */
    override fun hashCode(): Int {
        var result = videoIndex
        result = 31 * result + adType
        result = 31 * result + adTagsList.hashCode()
        result = 31 * result + (schedulePosition?.hashCode() ?: 0)
        result = 31 * result + (scheduleTime?.hashCode() ?: 0)
        return result
    }
}
