/*
 * Wraps another parser and, after it reads a URI's stream, applies the configured filters to the
 * parsed result through its transform method.
 */
package app.transform;

import app.parsing.Parsers;

import android.net.Uri;

import app.filter.TransformFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ListTransformingParser<T extends ListTransformer<T>> implements Parsers.Parser<T> {

    private final Parsers.Parser<? extends T> delegate;
    private final List<TransformFilter> filters;

    public ListTransformingParser(
            Parsers.Parser<? extends T> delegate,
            List<TransformFilter> filters
    ) {
        this.delegate = delegate;
        this.filters = filters;
    }

    @Override
    public T parse(Uri uri, InputStream in) throws IOException {
        // The delegate reads the stream; its result must be non-null whenever filters are present,
        // since transform is then called on it.
        T root = delegate.parse(uri, in);

        if (filters == null || filters.isEmpty()) {
            return root;
        }

        return root.transform(filters);
    }

}
