package util.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import functions.Producer;
import functions.StreamBlock;
import functions.UnaryFunction;

public class StreamsTest {
    private static final List<Integer> ONE_TO_THREE = Arrays.asList(1, 2, 3);

    /** 1, 2, 3, ... without end. */
    private static Stream naturals() {
        Producer<Integer> one = () -> 1;
        UnaryFunction<Integer, Integer> inc = n -> n + 1;
        return Streams.iterate(one, inc);
    }

    @Test
    public void buildsStreams() {
        // The block runs again on each traversal, so this stream can be listed twice.
        StreamBlock<Integer> block = (scope, cont) -> scope.yieldAll(ONE_TO_THREE.iterator(), cont);
        Stream built = Streams.from(block);
        assertEquals(ONE_TO_THREE, Streams.toList(built));
        assertEquals(ONE_TO_THREE, Streams.toList(built));

        Stream once = Streams.fromIterator(ONE_TO_THREE.iterator());
        assertEquals(ONE_TO_THREE, Streams.toList(once));
        // An iterator-backed stream is one-shot: the second traversal throws.
        assertThrows(IllegalStateException.class, () -> Streams.toList(once));

        UnaryFunction<Integer, Integer> upToThree = n -> n < 3 ? n + 1 : null;
        // iterate ends when the function returns null: 1, 2, 3. A null seed gives an empty stream.
        assertEquals(ONE_TO_THREE, Streams.toList(Streams.iterate(() -> 1, upToThree)));
        assertEquals(List.of(), Streams.toList(Streams.iterate(() -> null, upToThree)));
    }

    @Test
    public void operatesLazily() {
        UnaryFunction<Integer, Boolean> odd = n -> n % 2 == 1;
        // naturals() never ends. filter and limit must pull lazily, stopping after the third odd
        // value.
        Stream oddOnes = Streams.limit(Streams.filter(naturals(), odd), 3);
        List<Object> seen = new ArrayList<>();
        for (Object n : Streams.asIterable(oddOnes)) seen.add(n);
        assertEquals(Arrays.asList(1, 3, 5), seen);
        assertThrows(IllegalArgumentException.class, () -> Streams.limit(naturals(), -1));
    }

    /** Each mask bit gives its parameter the default of Kotlin's joinToString. */
    @Test
    public void joins() throws Exception {
        // three is reused by all three joins, so a limited iterate stream can be traversed more
        // than once.
        Stream three = Streams.limit(naturals(), 3);
        // 63 sets all six bits, 1|2|4|8|16|32: separator ", ", prefix "", postfix "", no limit,
        // truncated "..." and no transform.
        assertEquals("1, 2, 3", Streams.join(three, null, null, null, 0, null, null, 63, null));
        UnaryFunction<Integer, String> named = n -> "n" + n;
        // Mask 0 keeps every argument: the limit of 2 shows n1 and n2, then "~" and the postfix.
        assertEquals("<n1-n2-~>", Streams.join(three, "-", "<", ">", 2, "~", named, 0, null));
        // Bits 4, 16 and 32 reset postfix to "", truncated to "..." and transform to none.
        assertEquals("[1;2;...", Streams.join(three, ";", "[", "]", 2, "~", named, 4 | 16 | 32, null));
    }
}
