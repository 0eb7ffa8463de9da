package functions;

import kotlin.jvm.functions.Function1;

/**
 * A function of one argument; being a Kotlin Function1, it is handed to the standard library as
 * is.
 */
public interface UnaryFunction<P, R> extends Function1<P, R> {
}
