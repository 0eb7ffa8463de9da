package util.stream;

import java.util.Iterator;

import functions.Producer;
import functions.UnaryFunction;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Streams over existing sources.
 */
public final class StreamSources {
    /**
     * The class cannot be instantiated; it only holds static factories.
     */
    private StreamSources() {
    }

    /**
     * The stream can be iterated once only, as the iterator can.
     */
    public static Stream fromIterator(Iterator i) {
        Sequence sequence = SequencesKt.asSequence(i);
        // Stream's single abstract method is Sequence.iterator, so this reference wraps the
        // sequence as a Stream.
        return sequence::iterator;
    }

    /**
     * The stream starts with the seed's value and goes on with next applied to the previous
     * element, until either gives null (Kotlin's generateSequence; the method reference and the
     * type witness pick its seed-function overload, which javac would otherwise find ambiguous).
     */
    public static Stream iterate(Producer seed, UnaryFunction next) {
        Sequence sequence = SequencesKt.<Object>generateSequence(seed::invoke, next);
        return sequence::iterator;
    }
}
