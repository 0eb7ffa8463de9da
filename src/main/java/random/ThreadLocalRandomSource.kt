package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : bo.a_2() {
    /**
     * Each thread gets its own generator, so a result must not be handed to another thread.
     */
    override fun f(): Random = ThreadLocalRandom.current()
    /**
     * Range excludes until; from >= until throws IllegalArgumentException.
     */
    override fun e(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
}
