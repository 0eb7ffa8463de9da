package app.math;

/**
 * Converts doubles and floats to ints by delegating to {@link NumericBase}.
 */
public final class NumberConversions extends NumericBase {

  /**
   *
   * @param d Double (positive or negative)
   * @return the value converted to an int by {@link NumericBase#truncateToInt(double)}.
   */
  public static int truncateToInt( final double d ) {
    // Qualified with NumericBase because this static method hides the inherited one, so an
    // unqualified call would recurse into itself.
    return NumericBase.truncateToInt( d );
  }

  /**
   *
   * @param f Float (positive or negative)
   * @return the value converted to an int by {@link NumericBase#truncateFloatToInt(float)}.
   */
  public static int truncateFloatToInt( final float f ) {
    // The NumericBase qualifier is required here too; without it, this call would resolve to this
    // method and recurse.
    return NumericBase.truncateFloatToInt( f );
  }

}
