/*
 * Lets its owner complete a future with a value or an error, and chains conversions that return
 * the same future type.
 */
package future;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.future.ThenCallback;

/**
 * A future completed by its owner (AndroidAsync's SimpleFuture); cleanup() runs when it
 * completes.
 */
public class SettableFuture<T> extends SimpleFuture<T> implements ResultFuture<T> {
    public boolean setResult(T result) {
        return setCompleteValue(result);
    }

    public boolean setError(Exception e) {
        return setCompleteException(e);
    }

    @Override
    public <R> ResultFuture<R> then(ThenCallback<R, T> callback) {
        // thenConvert's future is wrapped in a new SettableFuture, which completes when that
        // future does, so then returns a ResultFuture.
        SettableFuture<R> converted = new SettableFuture<>();
        converted.setCompleteFuture(thenConvert(callback));
        return converted;
    }
}
