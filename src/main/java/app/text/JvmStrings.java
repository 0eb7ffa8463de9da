/*
 * Static wrappers that hand each call to StringsKt unchanged, plus Default variants that first
 * overwrite ignoreCase with false when its mask bit is set. Bits count from zero after the
 * receiver. ignoreCase is therefore bit 1 (value 2) in startsWith, endsWith and equals. It is bit
 * 2 (value 4) in replace and startsWithAt, and bit 4 (value 16) in regionMatches.
 */
package app.text;

import java.util.Comparator;

import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import runtime.StringCompanion;

/**
 * String comparison, replacement and conversion, done by the Kotlin standard library. The Default
 * variants apply the mask as Kotlin's default-argument bridges do: bit i set means the i-th
 * parameter after the receiver takes its default (ignoreCase false). The marker is unused.
 */
public final class JvmStrings {
    private JvmStrings() {
    }

    public static String replaceCharDefault(String str, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        // oldChar is bit 0, newChar bit 1 and ignoreCase bit 2. With mask 4 and ignoreCase true,
        // replacing 'a' in "Aa" still gives a case-sensitive result and touches only the lowercase
        // 'a'.
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.replace(str, oldChar, newChar, ignoreCase);
    }

    public static String replaceDefault(String str, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.replace(str, oldValue, newValue, ignoreCase);
    }

    /**
     * Matching begins at startIndex, so ("abcd", "cd", 2, false) is true while ("abcd", "cd", 0,
     * false) is false.
     */
    public static boolean startsWithAt(String str, String prefix, int startIndex, boolean ignoreCase) {
        return StringsKt.startsWith(str, prefix, startIndex, ignoreCase);
    }

    public static boolean startsWithAtDefault(String str, String prefix, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.startsWith(str, prefix, startIndex, ignoreCase);
    }

    public static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(str, prefix, ignoreCase);
    }

    public static boolean startsWithDefault(String str, String prefix, boolean ignoreCase, int mask, Object marker) {
        // ignoreCase follows prefix, so it is bit 1, value 2.
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.startsWith(str, prefix, ignoreCase);
    }

    public static boolean endsWith(String str, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(str, suffix, ignoreCase);
    }

    public static boolean endsWithDefault(String str, String suffix, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.endsWith(str, suffix, ignoreCase);
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equalsString(String str, String other, boolean ignoreCase) {
        return StringsKt.equals(str, other, ignoreCase);
    }

    public static boolean equalsStringDefault(String str, String other, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.equals(str, other, ignoreCase);
    }

    /**
     * Compares characters, not types, so a String and a StringBuilder holding the same text are
     * equal.
     */
    public static boolean equalsSequence(CharSequence sequence, CharSequence other, boolean ignoreCase) {
        return StringsKt.contentEquals(sequence, other, ignoreCase);
    }

    public static boolean regionMatchesDefault(String str, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase, int mask, Object marker) {
        // thisOffset, other, otherOffset and length take bits 0 to 3, so ignoreCase is bit 4,
        // value 16.
        if ((mask & 16) != 0) ignoreCase = false;
        return StringsKt.regionMatches(str, thisOffset, other, otherOffset, length, ignoreCase);
    }

    public static String charsToString(char[] chars) {
        return StringsKt.concatToString(chars);
    }

    public static String charsRange(char[] chars, int startIndex, int endIndex) {
        // endIndex is exclusive: chars of "hello" with 1 and 3 give "el". Indices outside the
        // array throw IndexOutOfBoundsException.
        return StringsKt.concatToString(chars, startIndex, endIndex);
    }

    /**
     * Encodes as UTF-8.
     */
    public static byte[] toByteArray(String str) {
        return StringsKt.encodeToByteArray(str);
    }

    /**
     * The companion only selects the extension; the comparator is the standard library's.
     */
    public static Comparator caseInsensitiveOrder(StringCompanion companion) {
        return StringsKt.getCASE_INSENSITIVE_ORDER(StringCompanionObject.INSTANCE);
    }

    public static boolean isBlank(CharSequence sequence) {
        // True for an empty sequence and for one made only of whitespace characters.
        return StringsKt.isBlank(sequence);
    }

    /**
     * A negative count throws IllegalArgumentException.
     */
    public static String repeat(CharSequence sequence, int count) {
        return StringsKt.repeat(sequence, count);
    }
}
