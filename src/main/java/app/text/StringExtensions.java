/*
 * Static string helpers, each forwarding its arguments unchanged to a static method of
 * StringOperations, JvmStrings, StringElements, IndentExtensions, NumberParsing or
 * AppendableExtensions and returning any result as is, with no checks of its own. Behaviour on
 * null, empty or out-of-range input is therefore whatever the target method does. Variants ending
 * in Default also take an int mask and an Object marker, passed through as given.
 */
package app.text;

import functions.UnaryFunction;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import runtime.StringCompanion;

/**
 * Extends StringElements, so its static members are reachable through this class too; a static
 * method here with the same signature hides the inherited one rather than overriding it.
 */
public final class StringExtensions extends StringElements {
    /**
     * Returns a raw List, so callers cast each element and get an unchecked warning when assigning
     * it to a typed list.
     */
    public static List splitByStringsDefault(CharSequence sequence, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return StringOperations.splitByStringsDefault(sequence, delimiters, ignoreCase, limit, mask, marker);
    }

    public static String replaceCharDefault(String str, char oldChar, char newChar, boolean ignoreCase, int mask, Object marker) {
        return JvmStrings.replaceCharDefault(str, oldChar, newChar, ignoreCase, mask, marker);
    }

    public static String replaceDefault(String str, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return JvmStrings.replaceDefault(str, oldValue, newValue, ignoreCase, mask, marker);
    }

    /**
     * startIndex goes to JvmStrings unchecked, so a negative or too-large value is handled there.
     */
    public static boolean startsWithAt(String str, String prefix, int startIndex, boolean ignoreCase) {
        return JvmStrings.startsWithAt(str, prefix, startIndex, ignoreCase);
    }

    public static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        return JvmStrings.startsWith(str, prefix, ignoreCase);
    }

    /**
     * The char forms of startsWith, contains and endsWith take a CharSequence and go to
     * StringOperations, while the String forms of startsWith and endsWith go to JvmStrings.
     */
    public static boolean startsWithCharDefault(CharSequence sequence, char c, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.startsWithCharDefault(sequence, c, ignoreCase, mask, marker);
    }

    public static boolean startsWithAtDefault(String str, String prefix, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return JvmStrings.startsWithAtDefault(str, prefix, startIndex, ignoreCase, mask, marker);
    }

    public static boolean startsWithDefault(String str, String prefix, boolean ignoreCase, int mask, Object marker) {
        return JvmStrings.startsWithDefault(str, prefix, ignoreCase, mask, marker);
    }

    /**
     * Unlike startsWith and endsWith, both contains forms take CharSequence arguments and go to
     * StringOperations.
     */
    public static boolean contains(CharSequence sequence, CharSequence other, boolean ignoreCase) {
        return StringOperations.contains(sequence, other, ignoreCase);
    }

    /**
     * Every substring helper goes to StringOperations; missingDelimiterValue is handed over as
     * given, and what comes back without a delimiter is decided by that method.
     */
    public static String substringAfterCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringAfterCharDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    public static boolean containsCharDefault(CharSequence sequence, char c, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.containsCharDefault(sequence, c, ignoreCase, mask, marker);
    }

    public static String substringAfterDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringAfterDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    public static boolean containsDefault(CharSequence sequence, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.containsDefault(sequence, other, ignoreCase, mask, marker);
    }

    /**
     * The only substring helper here without a mask and marker.
     */
    public static String substringAfterLast(String str, char delimiter, String missingDelimiterValue) {
        return StringOperations.substringAfterLast(str, delimiter, missingDelimiterValue);
    }

    public static String substringAfterLastCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringAfterLastCharDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringAfterLastDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringAfterLastDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    public static boolean endsWithCharDefault(CharSequence sequence, char c, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.endsWithCharDefault(sequence, c, ignoreCase, mask, marker);
    }

    public static String substringBeforeCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringBeforeCharDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringBeforeDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringBeforeDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringBeforeLastCharDefault(String str, char delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringBeforeLastCharDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    public static String substringBeforeLastDefault(String str, String delimiter, String missingDelimiterValue, int mask, Object marker) {
        return StringOperations.substringBeforeLastDefault(str, delimiter, missingDelimiterValue, mask, marker);
    }

    /**
     * Takes and returns a CharSequence, so a caller holding a String needs toString() on the
     * result.
     */
    public static CharSequence trim(CharSequence sequence) {
        return StringOperations.trim(sequence);
    }

    /**
     * Declares the IOException an Appendable's append may throw, so callers must catch or declare
     * it.
     */
    public static void appendTo(Appendable appendable, Object element, UnaryFunction transform) throws IOException {
        AppendableExtensions.appendTo(appendable, element, transform);
    }

    /**
     * Char and String index searches, forward and backward, all take startIndex with ignoreCase,
     * mask and marker and go to StringOperations.
     */
    public static int indexOfChar(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.indexOfChar(sequence, c, startIndex, ignoreCase, mask, marker);
    }

    /**
     * Qualified with StringElements because this class extends it; an unqualified
     * lastCharOf(sequence) here would resolve to this method itself and recurse.
     */
    public static char lastCharOf(CharSequence sequence) {
        return StringElements.lastCharOf(sequence);
    }

    public static int indexOfString(CharSequence sequence, String str, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.indexOfString(sequence, str, startIndex, ignoreCase, mask, marker);
    }

    /**
     * Qualified for the same reason as lastCharOf: an unqualified take(str, count) would call this
     * method again.
     */
    public static String take(String str, int count) {
        return StringElements.take(str, count);
    }

    /**
     * Both indent helpers go to IndentExtensions; trimMargin exists only in its Default form, so
     * callers pass marginPrefix with mask and marker.
     */
    public static String trimIndent(String str) {
        return IndentExtensions.trimIndent(str);
    }

    public static int lastIndexOfChar(CharSequence sequence, char c, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.lastIndexOfChar(sequence, c, startIndex, ignoreCase, mask, marker);
    }

    public static int lastIndexOfString(CharSequence sequence, String str, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return StringOperations.lastIndexOfString(sequence, str, startIndex, ignoreCase, mask, marker);
    }

    public static String trimMarginDefault(String str, String marginPrefix, int mask, Object marker) {
        return IndentExtensions.trimMarginDefault(str, marginPrefix, mask, marker);
    }

    /**
     * Returns a boxed Integer; unboxing a null result into an int throws NullPointerException.
     */
    public static Integer toIntOrNull(String str) {
        return NumberParsing.toIntOrNull(str);
    }

    /**
     * Boxed like toIntOrNull, so the same unboxing rule applies to a null Long.
     */
    public static Long toLongOrNull(String str) {
        return NumberParsing.toLongOrNull(str);
    }

    public static String padStart(String str, int length, char padChar) {
        return StringOperations.padStart(str, length, padChar);
    }

    /**
     * Array helpers go to JvmStrings; startIndex and endIndex of charsRange are not checked here.
     */
    public static String charsToString(char[] chars) {
        return JvmStrings.charsToString(chars);
    }

    public static String charsRange(char[] chars, int startIndex, int endIndex) {
        return JvmStrings.charsRange(chars, startIndex, endIndex);
    }

    /**
     * equalsSequence compares CharSequences and equalsString compares Strings; both go to
     * JvmStrings.
     */
    public static boolean equalsSequence(CharSequence sequence, CharSequence other, boolean ignoreCase) {
        return JvmStrings.equalsSequence(sequence, other, ignoreCase);
    }

    /**
     * No charset parameter: the encoding is whatever JvmStrings.toByteArray uses.
     */
    public static byte[] toByteArray(String str) {
        return JvmStrings.toByteArray(str);
    }

    public static boolean endsWith(String str, String suffix, boolean ignoreCase) {
        return JvmStrings.endsWith(str, suffix, ignoreCase);
    }

    /**
     * removePrefix, removeSuffix and removeSurrounding take CharSequence affixes and go to
     * StringOperations.
     */
    public static String removePrefix(String str, CharSequence prefix) {
        return StringOperations.removePrefix(str, prefix);
    }

    public static boolean endsWithDefault(String str, String suffix, boolean ignoreCase, int mask, Object marker) {
        return JvmStrings.endsWithDefault(str, suffix, ignoreCase, mask, marker);
    }

    public static String removeSuffix(String str, CharSequence suffix) {
        return StringOperations.removeSuffix(str, suffix);
    }

    public static boolean equalsString(String str, String other, boolean ignoreCase) {
        return JvmStrings.equalsString(str, other, ignoreCase);
    }

    public static String removeSurrounding(String str, CharSequence delimiter) {
        return StringOperations.removeSurrounding(str, delimiter);
    }

    public static boolean equalsStringDefault(String str, String other, boolean ignoreCase, int mask, Object marker) {
        return JvmStrings.equalsStringDefault(str, other, ignoreCase, mask, marker);
    }

    /**
     * Returns a raw Comparator, so using it as a Comparator<String> needs an unchecked conversion;
     * the companion is passed through as given.
     */
    public static Comparator caseInsensitiveOrder(StringCompanion companion) {
        return JvmStrings.caseInsensitiveOrder(companion);
    }

    public static boolean isBlank(CharSequence sequence) {
        return JvmStrings.isBlank(sequence);
    }

    /**
     * thisOffset, otherOffset and length are not range-checked here.
     */
    public static boolean regionMatchesDefault(String str, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase, int mask, Object marker) {
        return JvmStrings.regionMatchesDefault(str, thisOffset, other, otherOffset, length, ignoreCase, mask, marker);
    }

    /**
     * count goes to JvmStrings unchecked, so a negative count is handled there.
     */
    public static String repeat(CharSequence sequence, int count) {
        return JvmStrings.repeat(sequence, count);
    }

    /**
     * Like splitByStringsDefault it returns a raw List, but takes its delimiters as a char array.
     */
    public static List splitByCharsDefault(CharSequence sequence, char[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return StringOperations.splitByCharsDefault(sequence, delimiters, ignoreCase, limit, mask, marker);
    }
}
