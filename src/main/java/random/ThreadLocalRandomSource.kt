/*
 * Adapts the calling thread's ThreadLocalRandom to Kotlin's Random, fetching it on every call.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : kotlin.random.Random() {
    val impl: Random get() = ThreadLocalRandom.current()
    /**
     * The mask is all ones for a positive bitCount and zero for 0, where ushr by 32 would
     * otherwise return the whole value.
     */
    override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
}
