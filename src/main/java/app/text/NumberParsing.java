package app.text;

import kotlin.text.StringsKt;

/**
 * Decimal parsing that gives null instead of throwing, done by the Kotlin standard library.
 */
public final class NumberParsing {
    private NumberParsing() {
    }

    public static Integer toIntOrNull(String str) {
        return StringsKt.toIntOrNull(str);
    }

    public static Long toLongOrNull(String str) {
        return StringsKt.toLongOrNull(str);
    }
}
