package app.text;

import kotlin.text.StringsKt;

/**
 * Element access on strings, done by the Kotlin standard library.
 */
public class StringElements {
    /**
     * Throws NoSuchElementException when the sequence is empty.
     */
    public static char lastCharOf(CharSequence sequence) {
        return StringsKt.last(sequence);
    }

    /**
     * The first count characters, or the whole string when it is shorter; a negative count throws
     * IllegalArgumentException.
     */
    public static String take(String str, int count) {
        return StringsKt.take(str, count);
    }
}
