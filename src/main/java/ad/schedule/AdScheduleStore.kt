package ad.schedule

/**
 * The schedule entries shared by the midroll trigger, which fills them, and the scheduler, which
 * consumes them.
 */
internal object AdScheduleStore {
    private val entries = mutableListOf<AdScheduleEntry>()

    /**
     * Number of entries when the schedule was last built.
     */
    var count = 0
        private set

    /**
     * This is the live list, not a copy, so changes made here are seen by every caller.
     */
    fun entries(): MutableList<AdScheduleEntry> = entries

    fun updateCount(count: Int) {
        this.count = count
    }
}
