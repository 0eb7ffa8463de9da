/*
 * Lets a type produce a transformed instance of itself from a list of filters.
 */
package app.transform;

import app.filter.TransformFilter;

import java.util.List;

public interface ListTransformer<T> {
    T transform(List<TransformFilter> filters);
}
