/*
 * Collects a response's whole body into one BufferList and completes a future with it when the
 * source ends. parse sets a data listener that moves each chunk into the shared buffer and an end
 * listener that settles the future. The future's cleanup hook closes the response.
 */
package web.body;

import java.lang.reflect.Type;

import async.BufferList;
import async.DataSource;

import callback.DataListener;
import callback.EndListener;

import future.ResultFuture;
import future.SettableFuture;

public class BufferBodyParser implements BodyParser<BufferList> {

    @Override
    public ResultFuture<BufferList> parse(final DataSource response) {
        final BufferList buffer = new BufferList();
        final SettableFuture<BufferList> future = new SettableFuture<BufferList>() {
            @Override
            protected void cleanup() {
                response.close();
            }
        };

        response.setDataListener(new DataListener() {
            @Override
            public void onData(DataSource response, BufferList bb) {
                bb.transferTo(buffer);
            }
        });

        response.setEndListener(new EndListener() {
            @Override
            public void onEnd(Exception e) {
                // An end with an error fails the future, and the bytes gathered so far are never
                // delivered.
                if (e != null) {
                    future.setError(e);
                    return;
                }
                // A failure while setting the result becomes the future's error instead of
                // escaping the listener.
                try {
                    future.setResult(buffer);
                } catch (Exception ex) {
                    future.setError(ex);
                }
            }
        });

        return future;
    }

    @Override
    public Type getType() {
        return BufferList.class;
    }

    @Override
    public String describe() {
        return null;
    }
}
