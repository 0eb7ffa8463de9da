package functions;

import kotlin.jvm.functions.Function0;

/**
 * A function of no argument; being a Kotlin Function0, it is handed to the standard library as
 * is.
 */
public interface Producer<R> extends Function0<R> {
}
