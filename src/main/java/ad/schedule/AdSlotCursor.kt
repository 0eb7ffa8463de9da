/*
 * Walks a list of ad slots in order and yields each tag as a triple of tag, slot index and tag
 * index. fetchNextTag builds the slot list on its first call and moves to the next slot on every
 * call. advanceTag moves within the current slot and falls through to fetchNextTag when that slot
 * is used up.
 */
package ad.schedule

import tv.brid.domain.AdSlot
import tv.brid.domain.AdTagVO

class AdSlotCursor(private val adSlots: List<AdSlot>) {

    private var slotIterator: ListIterator<List<AdTagVO>>? = null
    private var slotIndex = -1
    private var tagIterator: ListIterator<AdTagVO>? = null
    private var tagIndex = -1

    /**
     * Only slots with at least one source holding an ad are kept, and slot indexes count only
     * those. For example, slots [no ads, (A, B)] first give (A, 0, 0). Returns null once no slots
     * remain.
     */
    @SuppressWarnings("NestedBlockDepth")
    fun fetchNextTag(): Triple<AdTagVO, Int, Int>? {
        if (slotIterator == null) {
            slotIterator = adSlots
                .filter { it.mobile != null }
                .filter { slot ->
                    slot.mobile.adSources.find { it.ad != null } != null
                }
                .map { slot ->
                    slot.mobile.adSources
                        .filter { it.ad != null }
                        .map { it.ad!! }
                }.listIterator()
        }

        if (slotIterator?.hasNext() == true) {
            slotIndex = slotIterator!!.nextIndex()
            tagIterator = slotIterator!!.next().listIterator()
            if (tagIterator!!.hasNext()) {
                tagIndex = tagIterator!!.nextIndex()
                return Triple(tagIterator!!.next(), slotIndex, tagIndex)
            }
        }

        return null
    }

    fun nextTag(): Triple<AdTagVO, Int, Int>? {
        return fetchNextTag()
    }

    fun advanceTag(): Triple<AdTagVO, Int, Int>? {
        // Returns null before the first fetchNextTag, because no slot has been entered yet.
        val iterator = tagIterator ?: return null
        if (iterator.hasNext()) {
            tagIndex = iterator.nextIndex()
            return Triple(iterator.next(), slotIndex, tagIndex)
        } else {
            return fetchNextTag()
        }
    }
}
