package ad.schedule

import tv.brid.domain.AdTagVO

/**
 * Plays the ad breaks that [AdScheduler] resolves, and hears when a slot has nothing more to play.
 */
interface AdProvider {
    /**
     * Called once when the scheduler is created; nothing needs preparing by default.
     */
    fun initialize() {}

    /**
     * Plays the given tags as this break; the break tells which slot and which tag of the slot
     * they come from.
     */
    fun playAdBreak(adTags: ArrayList<AdTagVO>, adBreak: AdBreak)

    /**
     * @param adType The schedule entry type (preroll, nonlinear or midroll).
     * @param completed The scheduler's pending flag: true once an ad of the slot has finished.
     */
    fun onAdSlotResult(adType: Int, completed: Boolean?)
}
