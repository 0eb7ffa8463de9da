/*
 * Static wrappers over StringsKt for splitting, searching, taking substrings, trimming, padding
 * and removing affixes. Each Default variant overwrites the parameters whose mask bits are set,
 * then hands off the call. Bits count from zero after the receiver: bit 1 (value 2) is the flag,
 * start index or missing-delimiter value, and bit 2 (value 4) is the limit or, in the index
 * searches, ignoreCase. Methods without a mask pass their arguments through unchanged.
 */
package app.text;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Searching, splitting and trimming, done by the Kotlin standard library. The Default variants
 * apply the mask as Kotlin's default-argument bridges do: bit i set means the i-th parameter after
 * the receiver takes its default (ignoreCase false, limit 0, startIndex 0 or the last index, the
 * missing-delimiter value the string itself). The marker is unused.
 */
public final class StringOperations {
    private StringOperations() {
    }

    public static List splitByStringsDefault(CharSequence sequence, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        // A limit of 0 means no limit on the number of parts. Splitting "a,b,c" on "," with limit
        // 2 gives ["a", "b,c"].
        if ((mask & 4) != 0) limit = 0;
        return StringsKt.split(sequence, delimiters, ignoreCase, limit);
    }

    public static List splitByCharsDefault(CharSequence sequence, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        if ((mask & 4) != 0) limit = 0;
        return StringsKt.split(sequence, delimiters, ignoreCase, limit);
    }

    public static boolean startsWithCharDefault(CharSequence sequence, char c, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.startsWith(sequence, c, ignoreCase);
    }

    public static boolean endsWithCharDefault(CharSequence sequence, char c, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.endsWith(sequence, c, ignoreCase);
    }

    public static boolean contains(CharSequence sequence, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(sequence, other, ignoreCase);
    }

    public static boolean containsDefault(CharSequence sequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.contains(sequence, other, ignoreCase);
    }

    public static boolean containsCharDefault(CharSequence sequence, char c, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) ignoreCase = false;
        return StringsKt.contains(sequence, c, ignoreCase);
    }

    public static String substringAfterCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        // By default a string without the delimiter comes back whole. "key=v" after '=' gives "v",
        // and "key" with mask 2 gives "key".
        if ((mask & 2) != 0) missingDelimiterValue = str;
        return StringsKt.substringAfter(str, delimiter, missingDelimiterValue);
    }

    public static String substringAfterDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) missingDelimiterValue = str;
        return StringsKt.substringAfter(str, delimiter, missingDelimiterValue);
    }

    public static String substringAfterLast(String str, char delimiter, String missingDelimiterValue) {
        // Takes the text after the last match: "a/b/c" after '/' gives "c". With no '/' present,
        // the given missingDelimiterValue is returned.
        return StringsKt.substringAfterLast(str, delimiter, missingDelimiterValue);
    }

    public static String substringAfterLastCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) missingDelimiterValue = str;
        return StringsKt.substringAfterLast(str, delimiter, missingDelimiterValue);
    }

    public static String substringAfterLastDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) missingDelimiterValue = str;
        return StringsKt.substringAfterLast(str, delimiter, missingDelimiterValue);
    }

    public static String substringBeforeCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) missingDelimiterValue = str;
        // Stops at the first match, so "a.b.c" before '.' gives "a", while the BeforeLast variants
        // below give "a.b".
        return StringsKt.substringBefore(str, delimiter, missingDelimiterValue);
    }

    public static String substringBeforeDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) missingDelimiterValue = str;
        return StringsKt.substringBefore(str, delimiter, missingDelimiterValue);
    }

    public static String substringBeforeLastCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) missingDelimiterValue = str;
        return StringsKt.substringBeforeLast(str, delimiter, missingDelimiterValue);
    }

    public static String substringBeforeLastDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        if ((mask & 2) != 0) missingDelimiterValue = str;
        return StringsKt.substringBeforeLast(str, delimiter, missingDelimiterValue);
    }

    public static CharSequence trim(CharSequence sequence) {
        // Strips leading and trailing characters that Kotlin treats as whitespace, and returns a
        // CharSequence rather than a String.
        return StringsKt.trim(sequence);
    }

    public static int indexOfChar(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        // startIndex defaults to 0 (value 2) and ignoreCase to false (value 4). A search that
        // finds nothing returns -1.
        if ((mask & 2) != 0) startIndex = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.indexOf(sequence, c, startIndex, ignoreCase);
    }

    public static int indexOfString(CharSequence sequence, String str, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) startIndex = 0;
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.indexOf(sequence, str, startIndex, ignoreCase);
    }

    public static int lastIndexOfChar(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        // The default start is the last index, so the search runs backwards from the end. "abab"
        // for 'b' gives 3. On an empty sequence the last index is -1 and nothing is found.
        if ((mask & 2) != 0) startIndex = StringsKt.getLastIndex(sequence);
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.lastIndexOf(sequence, c, startIndex, ignoreCase);
    }

    public static int lastIndexOfString(CharSequence sequence, String str, int startIndex, boolean ignoreCase, int mask, Object marker) {
        if ((mask & 2) != 0) startIndex = StringsKt.getLastIndex(sequence);
        if ((mask & 4) != 0) ignoreCase = false;
        return StringsKt.lastIndexOf(sequence, str, startIndex, ignoreCase);
    }

    public static String padStart(String str, int length, char padChar) {
        // "7" padded to 3 with '0' gives "007". A string already at least that long is returned
        // unchanged, and a negative length throws IllegalArgumentException.
        return StringsKt.padStart(str, length, padChar);
    }

    public static String removePrefix(String str, CharSequence prefix) {
        // A string that does not start with the prefix is returned unchanged. The suffix form
        // below works the same way at the other end.
        return StringsKt.removePrefix(str, prefix);
    }

    public static String removeSuffix(String str, CharSequence suffix) {
        return StringsKt.removeSuffix(str, suffix);
    }

    public static String removeSurrounding(String str, CharSequence delimiter) {
        // The text must start and end with the delimiter and be at least twice its length. "*x*"
        // with "*" gives "x", but "*" alone is returned unchanged.
        return StringsKt.removeSurrounding(str, delimiter);
    }
}
