package util.stream;

import kotlin.sequences.Sequence;

/**
 * A lazily evaluated stream of elements; being a Kotlin Sequence, the standard library's sequence
 * operations run on it as is.
 */
public interface Stream<T> extends Sequence<T> {
}
