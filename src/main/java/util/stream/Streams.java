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
    
    public static Stream iterate(Producer seed, UnaryFunction map) {
        return StreamSources.iterate(seed, map);
    }
    
    public static Iterable asIterable(Stream s) {
        return StreamsBase.asIterable(s);
    }

    public static Stream limit(Stream s, int count) {
        return StreamsBase.limit(s, count);
    }

    public static String join(Stream s, CharSequence seq, CharSequence start, CharSequence end, int word, CharSequence phrase, UnaryFunction f, int m, Object p) throws IOException {

        return StreamsBase.join(s, seq, start, end, word, phrase, f, m, p);
    }
    
    public static Stream filter(Stream s, UnaryFunction filter) {
        return StreamsBase.filter(s, filter);
    }

    public static List toList(Stream s) {
        return StreamsBase.toList(s);
    }
}
