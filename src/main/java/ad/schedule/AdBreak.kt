package ad.schedule

import org.json.JSONObject

/**
 * One ad break handed to the [AdProvider]: what kind of ad it is and where its tag sits in the
 * schedule.
 *
 * @param type Schedule entry type of the break.
 * @param isBackfill True when the tag is one of the configured backfill tags.
 * @param adIndex Index of the slot in the filtered slot list.
 * @param podIndex Index of the tag inside its slot.
 * @param id Id of the ad tag.
 * @param scheduleId Id of the ad schedule.
 */
class AdBreak(
    val type: Int,
    val isBackfill: Boolean,
    val adIndex: Int,
    val podIndex: Int,
    val id: String,
    val scheduleId: String
) {
    /**
     * Each break carries a single tag, so a pod holds one ad.
     */
    val podSize = 1

    /**
     * The scheduler does not pass the break's time offset, so it stays 0.
     */
    val offset = 0

    /**
     * Set when the tag also belongs to the partner's program tags.
     */
    var programAd = false

    /**
     * The break as a JSON object, handed to the web ad player's page next to the ad data.
     */
    fun getAdConfig(): String = JSONObject()
        .put("type", type)
        .put("backfill", isBackfill)
        .put("adIndex", adIndex)
        .put("podIndex", podIndex)
        .put("podSize", podSize)
        .put("offset", offset)
        .put("programAd", programAd)
        .put("id", id)
        .put("scheduleId", scheduleId)
        .toString()
}
