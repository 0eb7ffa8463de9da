package app.core

/**
 * Holds the running player components, one of each kind, and passes pause and release on to
 * them.
 */
class ComponentRegistry private constructor() {

    private val components = mutableListOf<PlayerComponent>()

    /**
     * A component of the same kind that is still registered is released and replaced.
     */
    fun register(component: PlayerComponent) {
        // filter returns a new list, so removing from components inside this loop does not disturb
        // it.
        components.filter { it.getKind() == component.getKind() }.forEach {
            it.release()
            components.remove(it)
        }
        components.add(component)
    }

    fun pause() {
        // Iterates over a copy, so a component may register or release during the call.
        components.toList().forEach { it.pause() }
    }

    /** Releases every component and empties the registry. */
    fun release() {
        components.toList().forEach { it.release() }
        components.clear()
    }

    companion object {
        private val instance = ComponentRegistry()

        @JvmStatic
        fun getInstance(): ComponentRegistry = instance
    }
}
