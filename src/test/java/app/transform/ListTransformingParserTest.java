/*
 * Checks ListTransformingParser, which wraps another Parsers.Parser and passes its result through
 * ListTransformer.transform with a list of filters. Lines splits the body on newlines and, when
 * transformed, keeps the line at each filter's streamIndex in filter order. A non-empty filter
 * list is applied, while a null or empty one returns the very object the wrapped parser made.
 */
package app.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import app.filter.TransformFilter;
import app.parsing.Parsers;

public class ListTransformingParserTest {
    /** A parsed list of lines that keeps, when filtered, the lines at the filters' stream indexes. */
    static class Lines implements ListTransformer<Lines> {
        final List<String> lines;

        Lines(List<String> lines) {
            this.lines = lines;
        }

        @Override
        public Lines transform(List<TransformFilter> filters) {
            List<String> kept = new ArrayList<>();
            // Filter order sets the output order, and an index past the last line would throw from
            // List.get.
            for (TransformFilter f : filters) kept.add(lines.get(f.streamIndex));
            return new Lines(kept);
        }
    }

    private final Parsers.Parser<Lines> lineParser =
            (uri, in) -> new Lines(Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")));

    private static InputStream body() {
        return new ByteArrayInputStream("a\nb\nc".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void filtersTheDelegatesResult() throws IOException {
        // The third constructor argument sets streamIndex: indexes 2 then 0 yield "c" then "a".
        List<TransformFilter> filters = Arrays.asList(new TransformFilter(0, 0, 2), new TransformFilter(0, 0, 0));
        Lines filtered = new ListTransformingParser<>(lineParser, filters).parse(null, body());
        assertEquals(Arrays.asList("c", "a"), filtered.lines);

        Lines[] parsed = new Lines[1];
        // Keeps the delegate's result so that assertSame can prove it is returned unchanged rather
        // than rebuilt.
        Parsers.Parser<Lines> remembering = (uri, in) -> parsed[0] = lineParser.parse(uri, in);
        Lines unfiltered = new ListTransformingParser<>(remembering, null).parse(null, body());
        assertSame(parsed[0], unfiltered);
        Lines emptyFilters = new ListTransformingParser<>(remembering, Collections.emptyList()).parse(null, body());
        assertSame(parsed[0], emptyFilters);
    }
}
