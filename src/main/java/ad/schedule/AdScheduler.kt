/*
 * Picks which ad tags to play when a preroll, midroll or timed check runs, and hands each one to
 * the AdProvider. Every check method builds a list of AdSlots and passes it to requestSlots.
 * requestSlots resets the sequential counters and calls requestAd, which replaces the AdSlotCursor
 * and either plays its first tag or reports a slot result. requestNextAd and retryCurrentAd then
 * walk the cursor made by the most recent check, so they only act on slots after a check has run.
 * The methods share slotCursor, slotIndex, pending and currentAdType, and the constructor
 * initializes the provider first.
 */
package ad.schedule

import app.player.PlayerUtils.log
import tv.brid.domain.AdSlot
import tv.brid.domain.AdSource
import tv.brid.domain.AdTagVO
import tv.brid.domain.Mobile

internal class AdScheduler(
    private val adScheduleId: String,
    private val iAdProvider: AdProvider,
    private val isSequential: Boolean,
    private val adTags: List<AdTagVO>?,
    private val isLegacy: Boolean
) : AdCheckListener {

    /**
     * Null until the first requestAd. While it is null, retryCurrentAd and requestNextAd find no
     * tag and report a slot result.
     */
    private var slotCursor: AdSlotCursor? = null
    /**
     * Counts requestNextAd calls since the last sequential requestSlots. retryCurrentAd sets it to
     * -1, so the next advance brings it back to 0. playTag reads it to decide whether a configured
     * tag may play.
     */
    private var slotIndex = 0
    /**
     * False after each check and each retry, true after requestNextAd. It goes to the provider
     * with every onAdSlotResult.
     */
    private var pending = false
    /**
     * Stays -1 until a sequential request. When slotIndex reaches this value, requestNextAd
     * switches to the configured adTags.
     */
    private var expectedSlotCount = -1
    private var currentAdType = -1

    init {
        iAdProvider.initialize()
    }

    /**
     * Changes the given slots in place. A slot whose mobile has no sources is left as it is. For
     * example, sources [A] with adTags [X, Y] become [A, X, Y].
     */
    private fun attachSourcesToSlots(rawSlots: List<AdSlot>) {
        val sources = adTags?.map { AdSource(it) }
        rawSlots.forEach { slot ->
            val mobile = slot.mobile
            if (mobile != null && mobile.adSources.isNotEmpty()) {
                // Append the configured ad tags to the slot's own sources
                mobile.adSources = mobile.adSources + sources!!
            }
        }
    }

    /**
     * In sequential mode it stores the slot count, so requestNextAd can tell when that many
     * advances have happened.
     */
    private fun requestSlots(rawSlots: List<AdSlot>) {
        if (isSequential) {
            expectedSlotCount = if (rawSlots.isNotEmpty()) rawSlots.size else 0
            slotIndex = 0
        }
        requestAd(rawSlots)
    }

    // With force set, the tag is played even when it is one of the configured ad tags
    private fun playTag(result: Triple<AdTagVO, Int, Int>, force: Boolean) {
        val matchedTag = adTags?.firstOrNull { it.id == result.first.id }
        // With force false, the first tag is skipped when it is one of the configured tags and
        // slotIndex is 0, and the slot result is reported instead.
        if (force || matchedTag == null || slotIndex > 0) {
            // adIndex gets the cursor's slot index and podIndex gets the tag's index within that
            // slot. The tag must carry a non-null id.
            val adBreak = AdBreak(
                type = currentAdType,
                isBackfill = matchedTag != null,
                adIndex = result.second,
                podIndex = result.third,
                id = result.first.id!!,
                scheduleId = adScheduleId
            )
            iAdProvider.playAdBreak(arrayListOf(result.first), adBreak)
        } else {
            iAdProvider.onAdSlotResult(currentAdType, pending)
        }
    }

    /**
     * Each call starts a fresh cursor, so earlier progress through slots is dropped.
     */
    private fun requestAd(slots: List<AdSlot>) {
        slotCursor = AdSlotCursor(slots)
        val result = slotCursor?.fetchNextTag()
        result?.let { playTag(it, false) } ?: iAdProvider.onAdSlotResult(currentAdType, pending)
    }

    /**
     * value is not read. Legacy mode plays only the first due slot.
     */
    override fun onPosition(ms: Long, value: Int?) {
        if (!isLegacy) {
            checkAdAtTime(ms)
        } else {
            checkSingleAdAtTime(ms)
        }
    }

    /**
     * An entry is due when its scheduleTime is at or before time, and a null time counts as 0. For
     * example, entries at 10000 and 20000 with time 15000 give one slot. Due entries stay in the
     * store here; they are removed one at a time from the front as slots finish. Entries with no
     * tags add no slot, and an empty slot list ends in onAdSlotResult through requestAd.
     */
    fun checkAdAtTime(time: Long) {
        log(this::class.java, "checkAdForParams $time")
        pending = false
        currentAdType = AdScheduleEntry.PLAYING_NONLINEAR
        val entries = AdScheduleStore.entries().filter { time >= it.scheduleTime ?: 0 }
        if (entries.isNotEmpty()) {
            val slots = mutableListOf<AdSlot>()
            entries.forEach { adSchedule ->
                val tags = adSchedule.adTagsList
                if (tags.isNotEmpty()) {
                    val adSources = mutableListOf<AdSource>()
                    // Each entry is one slot with its tags, so a schedule with tags A and B plays A
                    // then B once.
                    tags.forEach { adTagVO: AdTagVO? ->
                        if (adTagVO != null) {
                            adSources.add(AdSource(adTagVO))
                        }
                    }
                    slots.add(AdSlot(Mobile(adSources)))
                }
            }
            requestSlots(slots)
        } else {
            iAdProvider.onAdSlotResult(currentAdType, pending)
        }
    }

    /**
     * nextTag moves to the first tag of the next slot and skips any tags left in the current one.
     * That tag then plays even when it is a configured tag. For timed checks, the front store
     * entry is dropped first.
     */
    fun retryCurrentAd() {
        slotIndex = -1
        pending = false
        // Interval ads on live streams (HlsAds) are not in the store, so it may be empty.
        if (currentAdType == AdScheduleEntry.PLAYING_NONLINEAR) {
            AdScheduleStore.entries().removeFirstOrNull()
        }

        val result = slotCursor?.nextTag()
        result?.let { playTag(it, true) } ?: iAdProvider.onAdSlotResult(currentAdType, pending)
    }

    /**
     * For example, with expectedSlotCount 2, the second call makes slotIndex 2. A new cursor then
     * holds one slot per configured tag, and playTag plays its first tag as a backfill because
     * slotIndex is above 0. slotIndex counts calls, so advances within a slot count as well.
     */
    fun requestNextAd() {
        slotIndex++
        pending = true
        if (isSequential && slotIndex == expectedSlotCount && adTags != null) {
            val slots = adTags.map { adTag ->
                AdSlot(Mobile(listOf(AdSource(adTag))))
            }
            requestAd(slots)
        } else {
            // When the cursor runs out, the front store entry is removed for timed checks and the
            // provider gets the result with pending true.
            val result = slotCursor?.advanceTag()
            result?.let { playTag(it, true) } ?: run {
                if (currentAdType == AdScheduleEntry.PLAYING_NONLINEAR) {
                    AdScheduleStore.entries().removeFirstOrNull()
                }
                iAdProvider.onAdSlotResult(currentAdType, pending)
            }
        }
    }

    /**
     * Gathers slots like checkAdAtTime but requests only the first. When nothing is due or no due
     * entry has tags, it reports pending as true.
     */
    fun checkSingleAdAtTime(time: Long) {
        log(this::class.java, "checkAdForParams $time")
        pending = false
        currentAdType = AdScheduleEntry.PLAYING_NONLINEAR
        val entries = AdScheduleStore.entries().filter { time >= it.scheduleTime ?: 0 }
        if (entries.isNotEmpty()) {
            val slots = mutableListOf<AdSlot>()
            entries.forEach { adSchedule ->
                val tags = adSchedule.adTagsList
                if (tags.isNotEmpty()) {
                    val adSources = mutableListOf<AdSource>()
                    tags.forEach { adTagVO: AdTagVO? ->
                        if (adTagVO != null) {
                            adSources.add(AdSource(adTagVO))
                        }
                    }
                    slots.add(AdSlot(Mobile(adSources)))
                }
            }
            if (slots.isNotEmpty()) {
                requestSlots(listOf(slots[0]))
            } else {
                iAdProvider.onAdSlotResult(currentAdType, true)
            }
        } else {
            iAdProvider.onAdSlotResult(currentAdType, true)
        }
    }

    /**
     * The caller's slot objects get the configured tags appended when sequential. currentAdType is
     * PLAYING_NONLINEAR here.
     */
    fun checkMidrollAds(adSlots: List<AdSlot>) {
        log(this::class.java, "checkMidrollAds $adSlots")
        pending = false
        val slots = adSlots.toMutableList()
        currentAdType = AdScheduleEntry.PLAYING_NONLINEAR
        if (isSequential) {
            attachSourcesToSlots(slots)
        }
        if (slots.isNotEmpty()) {
            requestSlots(slots)
        } else {
            iAdProvider.onAdSlotResult(currentAdType, pending)
        }
    }

    fun checkMidrollAdsAtTime(time: Long, adSlots: List<AdSlot>) {
        pending = false
        val slots = adSlots.toMutableList()
        if (isSequential) {
            attachSourcesToSlots(slots)
        }
        val entries = AdScheduleStore.entries().filter { time >= it.scheduleTime ?: 0 }
        // Outside legacy mode, the type comes from the first due store entry; otherwise it is
        // PLAYING_MIDROLL.
        currentAdType = if (!isLegacy && entries.isNotEmpty()) {
            entries[0].adType
        } else {
            AdScheduleEntry.PLAYING_MIDROLL
        }
        if (slots.isNotEmpty()) {
            // Sources without an ad are dropped. With two or more slots, slots left empty are
            // still passed on, and AdSlotCursor skips them.
            val validSlots = slots.map { slot ->
                AdSlot(Mobile(slot.mobile.adSources.filter { it.ad != null }))
            }
            if (validSlots.size > 1) {
                requestSlots(validSlots)
            } else if (validSlots.size == 1) {
                if (validSlots[0].mobile.adSources.isNotEmpty()) {
                    requestSlots(validSlots)
                } else {
                    // The only slot has no source with an ad
                    iAdProvider.onAdSlotResult(currentAdType, true)
                }
            } else {
                iAdProvider.onAdSlotResult(currentAdType, true)
            }
        } else {
            iAdProvider.onAdSlotResult(currentAdType, pending)
        }
    }

    /**
     * Same filtering and branches as checkMidrollAdsAtTime, with currentAdType fixed to
     * PLAYING_PREROLL.
     */
    fun checkPrerollAds(adSlots: List<AdSlot>) {
        pending = false
        val slots = adSlots.toMutableList()
        currentAdType = AdScheduleEntry.PLAYING_PREROLL
        if (isSequential) {
            attachSourcesToSlots(slots)
        }
        if (slots.isNotEmpty()) {
            val validSlots = slots.map { slot ->
                AdSlot(Mobile(slot.mobile.adSources.filter { it.ad != null }))
            }
            if (validSlots.size > 1) {
                requestSlots(validSlots)
            } else if (validSlots.size == 1) {
                if (validSlots[0].mobile.adSources.isNotEmpty()) {
                    requestSlots(validSlots)
                } else {
                    // The only slot has no source with an ad
                    iAdProvider.onAdSlotResult(currentAdType, true)
                }
            } else {
                iAdProvider.onAdSlotResult(currentAdType, true)
            }
        } else {
            iAdProvider.onAdSlotResult(currentAdType, pending)
        }
    }
}
