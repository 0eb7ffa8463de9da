package app.math;

/**
 * Truncating conversions to int: the fraction is dropped toward zero, values beyond the int range
 * give Integer.MIN_VALUE or MAX_VALUE, and NaN gives 0.
 */
public class NumericBase {
    public static int truncateToInt(double d) {
        // Java's narrowing cast: 2.9 gives 2 and -2.9 gives -2.
        return (int) d;
    }

    public static int truncateFloatToInt(float f) {
        return (int) f;
    }
}
