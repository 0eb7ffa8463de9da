/*
 * Gives one entry point for stream operations. Each method here is static and forwards its
 * arguments unchanged to StreamBuilders, StreamSources or StreamsBase, then returns that call's
 * result. Only from uses StreamBuilders, fromIterator and iterate use StreamSources, and the rest
 * use StreamsBase.
 */
package util.stream;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import functions.Producer;
import functions.StreamBlock;
import functions.UnaryFunction;

/**
 * Helper/static methods for working with iterable streams.
 */
public final class Streams extends StreamsBase {
    public static Stream from(final StreamBlock next) {
        return StreamBuilders.from(next);
    }
    
    public static Stream fromIterator(Iterator i) {
        return StreamSources.fromIterator(i);
    }
    
    public static Stream iterate(Producer seed, UnaryFunction next) {
        return StreamSources.iterate(seed, next);
    }
    
    public static Iterable asIterable(Stream s) {
        return StreamsBase.asIterable(s);
    }

    public static Stream limit(Stream s, int count) {
        return StreamsBase.limit(s, count);
    }

    /**
     * All nine arguments pass through in the same order, and an IOException from StreamsBase.join
     * reaches the caller unchanged.
     */
    public static String join(Stream s, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, UnaryFunction transform, int mask, Object marker) throws IOException {

        return StreamsBase.join(s, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }
    
    public static Stream filter(Stream s, UnaryFunction filter) {
        return StreamsBase.filter(s, filter);
    }

    public static List toList(Stream s) {
        return StreamsBase.toList(s);
    }
}
