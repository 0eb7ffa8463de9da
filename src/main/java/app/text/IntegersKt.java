/*
 * Forwards radix checks to CharJvmExtensions and returns its result unchanged.
 */
package app.text;

public final class IntegersKt extends CharExtensions {
    public static int checkRadix(int radix) {
        return CharJvmExtensions.checkRadix(radix);
    }
}
