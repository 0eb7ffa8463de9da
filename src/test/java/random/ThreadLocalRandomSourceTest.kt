package random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ThreadLocalRandomSourceTest {
    @Test
    fun drawsWithinTheAskedBounds() {
        val random = ThreadLocalRandomSource()
        // The upper bound is exclusive. In 500 draws, each of the seven values appears with near
        // certainty.
        val ints = (1..500).map { random.nextInt(-3, 4) }
        assertEquals((-3..3).toSet(), ints.toSet())
        // nextBits keeps the upper bits of the thread's generator: bitCount bits, none for 0.
        assertEquals((0..3).toSet(), (1..500).map { random.nextBits(2) }.toSet())
        // All 32 bits include the sign bit, so about half the draws are negative.
        assertTrue((1..500).any { random.nextBits(32) < 0 })
        assertEquals(0, random.nextBits(0))
        // An empty range, where from equals until, is rejected.
        assertThrows(IllegalArgumentException::class.java) { random.nextInt(4, 4) }
    }
}
