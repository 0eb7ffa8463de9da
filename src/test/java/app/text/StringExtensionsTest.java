/*
 * Exercises StringExtensions' static string helpers, together with IntegersKt.checkRadix and a
 * case-insensitive comparator reached through StringCompanion.INSTANCE. The *Default methods, and
 * the indexOf and lastIndexOf variants, take a bit mask and a trailing null after their ordinary
 * arguments. Each bit stands for one parameter after the receiver, in order (1, 2, 4, 8, 16), and
 * a set bit makes the method use that parameter's default instead of the value passed. Many mask
 * cases are paired with mask 0 so that the difference shows the default at work. The other tests
 * cover plain overloads, conversions and rejected arguments.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import runtime.StringCompanion;

public class StringExtensionsTest {
    /** A set mask bit replaces the value given for that parameter by its default. */
    @Test
    public void defaultMasks() {
        String[] dash = {"-"};
        List<String> all = Arrays.asList("a", "b", "c");
        // For split, bit 1 is delimiters, 2 ignoreCase and 4 limit. Mask 4 replaces the limit of 2
        // with the default, which keeps every part, so "a-b-c" gives three; with mask 0 the limit
        // stops at the first dash.
        assertEquals(all, StringExtensions.splitByStringsDefault("a-b-c", dash, true, 2, 4, null));
        assertEquals(Arrays.asList("a", "b-c"), StringExtensions.splitByStringsDefault("a-b-c", dash, false, 2, 0, null));
        // Mask 2 resets ignoreCase to false, so only the lowercase x splits and "aXb" stays whole;
        // with mask 0, ignoreCase holds and X splits too. A limit of 0 puts no cap on the parts.
        assertEquals(Arrays.asList("aXb", "c"), StringExtensions.splitByCharsDefault("aXbxc", new char[]{'x'}, true, 0, 2, null));
        assertEquals(all, StringExtensions.splitByCharsDefault("aXbxc", new char[]{'x'}, true, 0, 0, null));
        // Here the bits are 1 old, 2 new and 4 ignoreCase: mask 4 makes the match case-sensitive,
        // so only the lowercase a becomes b.
        assertEquals("bA", StringExtensions.replaceCharDefault("aA", 'a', 'b', true, 4, null));
        assertEquals("bb", StringExtensions.replaceCharDefault("aA", 'a', 'b', true, 0, null));
        assertEquals("xAB", StringExtensions.replaceDefault("abAB", "ab", "x", true, 4, null));
        // In the single-argument checks below, bit 2 is ignoreCase, and each false shows that the
        // comparison became case-sensitive.
        assertFalse(StringExtensions.startsWithCharDefault("Ab", 'a', true, 2, null));
        // The bits are 1 prefix, 2 startIndex and 4 ignoreCase: from index 1, "Ab" matches "ab"
        // only while ignoreCase stays true.
        assertFalse(StringExtensions.startsWithAtDefault("xAb", "ab", 1, true, 4, null));
        assertTrue(StringExtensions.startsWithAtDefault("xAb", "ab", 1, true, 0, null));
        assertFalse(StringExtensions.startsWithDefault("Ab", "ab", true, 2, null));
        assertFalse(StringExtensions.containsCharDefault("ABC", 'b', true, 2, null));
        assertFalse(StringExtensions.containsDefault("ABC", "bc", true, 2, null));
        assertFalse(StringExtensions.endsWithCharDefault("aB", 'b', true, 2, null));
        assertFalse(StringExtensions.endsWithDefault("aB", "b", true, 2, null));
        assertFalse(StringExtensions.equalsStringDefault("A", "a", true, 2, null));
        assertTrue(StringExtensions.equalsStringDefault("A", "a", true, 0, null));
        // Five parameters follow the receiver, so 16 is ignoreCase; offsets 1 and 0 with length 2
        // compare "AB" with "ab".
        assertFalse(StringExtensions.regionMatchesDefault("xAB", 1, "ab", 0, 2, true, 16, null));
        assertTrue(StringExtensions.regionMatchesDefault("xAB", 1, "ab", 0, 2, true, 0, null));
        // Bit 2 is the value for a missing delimiter, and its default is the receiver, so "no"
        // comes back whole while mask 0 returns the "?" passed; the string, last and before
        // variants below behave the same.
        assertEquals("no", StringExtensions.substringAfterCharDefault("no", ':', "?", 2, null));
        assertEquals("?", StringExtensions.substringAfterCharDefault("no", ':', "?", 0, null));
        assertEquals("no", StringExtensions.substringAfterDefault("no", "::", "?", 2, null));
        assertEquals("no", StringExtensions.substringAfterLastCharDefault("no", ':', "?", 2, null));
        assertEquals("no", StringExtensions.substringAfterLastDefault("no", "::", "?", 2, null));
        assertEquals("no", StringExtensions.substringBeforeCharDefault("no", ':', "?", 2, null));
        assertEquals("no", StringExtensions.substringBeforeDefault("no", "::", "?", 2, null));
        assertEquals("no", StringExtensions.substringBeforeLastCharDefault("no", ':', "?", 2, null));
        assertEquals("no", StringExtensions.substringBeforeLastDefault("no", "::", "?", 2, null));
        // indexOf: bit 2 start 0, bit 4 case-sensitive.
        assertEquals(0, StringExtensions.indexOfChar("aXa", 'a', 1, false, 2, null));
        assertEquals(2, StringExtensions.indexOfChar("aXa", 'a', 1, false, 0, null));
        assertEquals(-1, StringExtensions.indexOfChar("A", 'a', 0, true, 4, null));
        assertEquals(0, StringExtensions.indexOfString("abXab", "ab", 1, false, 2, null));
        assertEquals(-1, StringExtensions.indexOfString("AB", "ab", 0, true, 4, null));
        // lastIndexOf: bit 2 starts from the last index.
        assertEquals(2, StringExtensions.lastIndexOfChar("aXa", 'a', 0, false, 2, null));
        assertEquals(0, StringExtensions.lastIndexOfChar("aXa", 'a', 0, false, 0, null));
        assertEquals(-1, StringExtensions.lastIndexOfChar("A", 'a', 0, true, 4, null));
        // With mask 2 the search runs from the end and finds the last "ab" at 3; the 0 passed
        // would only look at index 0.
        assertEquals(3, StringExtensions.lastIndexOfString("abXab", "ab", 0, false, 2, null));
        assertEquals(-1, StringExtensions.lastIndexOfString("AB", "ab", 1, true, 4, null));
        // Bit 1 resets the margin prefix to "|", so the "#" passed is ignored and the pipe margins
        // are stripped.
        assertEquals("a\nb", StringExtensions.trimMarginDefault("  |a\n  |b", "#", 1, null));
        assertEquals("a\nb", StringExtensions.trimMarginDefault("  #a\n  #b", "#", 0, null));
    }

    @Test
    public void searchAndCompare() {
        assertTrue(StringExtensions.startsWithAt("xAb", "ab", 1, true));
        assertFalse(StringExtensions.startsWith("Ab", "ab", false));
        assertTrue(StringExtensions.contains("ABC", "bc", true));
        assertTrue(StringExtensions.endsWith("aB", "b", true));
        // Two nulls count as equal, but a null against a string does not, even when ignoring case.
        assertTrue(StringExtensions.equalsString(null, null, false));
        assertFalse(StringExtensions.equalsString("a", null, true));
        // Compares any CharSequence, here a StringBuilder, ignoring case.
        assertTrue(StringExtensions.equalsSequence(new StringBuilder("Ab"), "aB", true));
        assertTrue(StringExtensions.isBlank(" \t"));
        assertEquals("c", StringExtensions.substringAfterLast("a.b.c", '.', "?"));
        // The comparator takes the StringCompanion instance as its receiver and ranks "abc" and
        // "ABC" as equal.
        assertTrue(StringExtensions.caseInsensitiveOrder(StringCompanion.INSTANCE).compare("abc", "ABC") == 0);
    }

    @Test
    public void buildAndConvert() throws Exception {
        // trim returns a CharSequence, hence toString; the trailing newline is stripped as
        // whitespace.
        assertEquals("a b", StringExtensions.trim(" a b \n").toString());
        assertEquals("007", StringExtensions.padStart("7", 3, '0'));
        assertEquals("ab", StringExtensions.take("abc", 2));
        assertEquals('c', StringExtensions.lastCharOf("abc"));
        // Only one copy of the prefix or suffix is removed, so "<<a" keeps one "<".
        assertEquals("<a", StringExtensions.removePrefix("<<a", "<"));
        assertEquals("a.", StringExtensions.removeSuffix("a..", "."));
        assertEquals("a", StringExtensions.removeSurrounding("|a|", "|"));
        // The blank first and last lines are dropped and the common four-space indent is removed,
        // leaving b's two extra spaces.
        assertEquals("a\n  b", StringExtensions.trimIndent("\n    a\n      b\n"));
        assertEquals("ababab", StringExtensions.repeat("ab", 3));
        // The end index is exclusive: 1 to 3 gives the characters at 1 and 2.
        assertEquals("bc", StringExtensions.charsRange("abcd".toCharArray(), 1, 3));
        assertEquals("abcd", StringExtensions.charsToString("abcd".toCharArray()));
        // Three bytes: h takes one and é takes two, as in UTF-8.
        assertEquals(3, StringExtensions.toByteArray("h\u00e9").length);
        assertEquals(Integer.valueOf(-12), StringExtensions.toIntOrNull("-12"));
        assertNull(StringExtensions.toIntOrNull("12x"));
        // 2147483648 is one past Integer.MAX_VALUE, so the int parse gives null while toLongOrNull
        // accepts it.
        assertNull(StringExtensions.toIntOrNull("2147483648"));
        assertEquals(Long.valueOf(2147483648L), StringExtensions.toLongOrNull("2147483648"));
        StringBuilder out = new StringBuilder();
        // A null transform appends the value as text; with a transform, its result is appended
        // instead.
        StringExtensions.appendTo(out, 'x', null);
        StringExtensions.appendTo(out, 42, null);
        StringExtensions.appendTo(out, 7, n -> "<" + n + ">");
        assertEquals("x42<7>", out.toString());
        // checkRadix returns the radix it accepts; 36 passes, while 1 and 37 fail below.
        assertEquals(36, IntegersKt.checkRadix(36));
    }

    @Test
    public void rejectsBadArguments() {
        // An empty string has no last character, hence NoSuchElementException; negative counts for
        // repeat and take are IllegalArgumentException.
        assertThrows(java.util.NoSuchElementException.class, () -> StringExtensions.lastCharOf(""));
        assertThrows(IllegalArgumentException.class, () -> StringExtensions.repeat("a", -1));
        assertThrows(IllegalArgumentException.class, () -> StringExtensions.take("a", -1));
        assertThrows(IllegalArgumentException.class, () -> IntegersKt.checkRadix(1));
        assertThrows(IllegalArgumentException.class, () -> IntegersKt.checkRadix(37));
    }
}
