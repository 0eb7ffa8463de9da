package future;

import com.koushikdutta.async.future.ThenCallback;

import java.util.concurrent.Future;

/**
 * The result of an operation that completes later.
 */
public interface ResultFuture<T> extends Future<T> {
    /**
     * A future of the result converted by the callback; an error, this future's or the
     * callback's, completes it instead.
     */
    <R> ResultFuture<R> then(ThenCallback<R, T> callback);
}
