package util.stream;

import java.io.IOException;
import java.util.List;

import functions.UnaryFunction;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Stream operations, done by Kotlin's sequence functions.
 */
public class StreamsBase {
    /**
     * Each iterator() call reads the stream anew, so a stream made by fromIterator serves one
     * iteration only.
     */
    public static Iterable asIterable(Stream s) {
        return SequencesKt.asIterable(s);
    }

    /**
     * The first count elements; a negative count throws IllegalArgumentException.
     */
    public static Stream limit(Stream s, int count) {
        Sequence taken = SequencesKt.take(s, count);
        // The Kotlin result is wrapped as a Stream through its iterator method, as the other
        // operations do.
        return taken::iterator;
    }

    /**
     * Joins the elements as Kotlin's joinToString does. The mask works as Kotlin's default-argument
     * bridges: bit i set means the i-th parameter after the stream takes its default (separator
     * ", ", prefix and postfix "", limit -1 for no limit, truncated "...", no transform). The
     * marker is unused.
     */
    public static String join(Stream s, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, UnaryFunction transform, int mask, Object marker) throws IOException {
        // E.g. mask 9 (1 + 8) takes the default separator and no limit, and keeps the passed
        // prefix, postfix, truncated and transform.
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 8) != 0) limit = -1;
        if ((mask & 16) != 0) truncated = "...";
        if ((mask & 32) != 0) transform = null;
        // E.g. elements 1, 2, 3 with limit 2 and the other defaults give "1, 2, ...".
        return SequencesKt.joinToString(s, separator, prefix, postfix, limit, truncated, transform);
    }

    /**
     * Keeps the elements for which filter gives true; it runs lazily as the stream is read.
     */
    public static Stream filter(Stream s, UnaryFunction filter) {
        Sequence filtered = SequencesKt.filter(s, filter);
        return filtered::iterator;
    }

    /**
     * This reads the whole stream, so it does not return on an endless one, such as an iterate
     * whose next never gives null.
     */
    public static List toList(Stream s) {
        return SequencesKt.toList(s);
    }
}
