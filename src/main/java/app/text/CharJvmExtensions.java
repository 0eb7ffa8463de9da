package app.text;

import kotlin.text.CharsKt;

/**
 * Radix checking, done by the Kotlin standard library.
 */
public final class CharJvmExtensions {
    private CharJvmExtensions() {
    }

    /**
     * Returns the radix when it is within 2..36, else throws IllegalArgumentException.
     */
    public static int checkRadix(int radix) {
        // Example: 16 is returned as is; 1 or 37 throws.
        return CharsKt.checkRadix(radix);
    }
}
