package functions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequenceScope;

/**
 * The body of a generated stream: a suspending block that yields its elements into the scope, as
 * Kotlin's sequence builder runs it.
 */
public interface StreamBlock<T> extends Function2<SequenceScope<T>, Continuation<? super Unit>, Object> {
}
