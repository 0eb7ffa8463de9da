/*
 * Checks that both conversions drop the fraction toward zero, clamp out-of-range values and
 * infinities to the int limits, and map NaN to 0.
 */
package app.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberConversionsTest {
    @Test
    public void truncatesTowardZeroAndSaturates() {
        assertEquals(2, NumberConversions.truncateToInt(2.9));
        assertEquals(-2, NumberConversions.truncateToInt(-2.9));
        // 1e12 is far past Integer.MAX_VALUE (about 2.1e9), so it clamps.
        assertEquals(Integer.MAX_VALUE, NumberConversions.truncateToInt(1e12));
        assertEquals(Integer.MIN_VALUE, NumberConversions.truncateToInt(Double.NEGATIVE_INFINITY));
        assertEquals(0, NumberConversions.truncateToInt(Double.NaN));
        assertEquals(-7, NumberConversions.truncateFloatToInt(-7.99f));
        assertEquals(Integer.MAX_VALUE, NumberConversions.truncateFloatToInt(Float.POSITIVE_INFINITY));
        assertEquals(0, NumberConversions.truncateFloatToInt(Float.NaN));
    }
}
