package async;

import callback.DataCallback;

import com.koushikdutta.async.callback.CompletedCallback;

/**
 * Emits data through its dispatcher to the data callback, then tells the listener that it has
 * completed.
 */
public interface DataEmitter {
    /**
     * May be null; emitAll stops once it is.
     */
    DataCallback getDataCallback();

    Dispatcher getDispatcher();

    String getTag();

    void close();

    boolean isFinished();

    void setListener(CompletedCallback listener);

    void setDataCallback(DataCallback dataCallback);
}
