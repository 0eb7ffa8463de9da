package app.text;

import kotlin.text.StringsKt;

/**
 * Indent and margin removal, done by the Kotlin standard library.
 */
public final class IndentExtensions {
    private IndentExtensions() {
    }

    /**
     * Removes the smallest common indent and drops a blank first and last line.
     */
    public static String trimIndent(String str) {
        return StringsKt.trimIndent(str);
    }

    /**
     * Mask bit 1 set: the margin prefix takes its default "|". The marker is unused.
     */
    public static String trimMarginDefault(String str, String marginPrefix, int mask, Object marker) {
        // Bit 1 means the caller passed no prefix, so whatever value arrived is overwritten.
        if ((mask & 1) != 0) marginPrefix = "|";
        return StringsKt.trimMargin(str, marginPrefix);
    }
}
