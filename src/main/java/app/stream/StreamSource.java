/*
 * Turns a blocking InputStream into a DataEmitter. The first non-null data callback starts one
 * thread that reads chunks into a shared BufferList and passes them to DataEmitters.emitAll
 * through the dispatcher's run. Reading pauses when the consumer leaves bytes behind. It ends at
 * end of stream, on an exception or after close, and notifyCompleted reports that end to the
 * listener once, on the dispatcher.
 */
package app.stream;

import async.BufferList;
import async.DataEmitter;
import async.DataEmitters;
import async.Dispatcher;

import callback.DataCallback;

import com.koushikdutta.async.callback.CompletedCallback;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class StreamSource implements DataEmitter {
    /**
     * volatile because the reader thread polls it in its loop while close and notifyCompleted set
     * it from other threads.
     */
    volatile boolean finished;
    boolean started;
    InputStream input;
    CompletedCallback listener;
    DataCallback dataCallback;
    Dispatcher dispatcher;
    /**
     * Twice the size of the last read, the hint for the next chunk.
     */
    int readSize = 0;
    BufferList buffer = new BufferList();

    public StreamSource(Dispatcher dispatcher, InputStream input) {
        this.dispatcher = dispatcher;

        this.input = input;
    }

    Runnable readTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Hand over pending data first; stop if it could not all be consumed.
                if (!buffer.isEmpty()) {
                    getDispatcher().run(new Runnable() {
                        @Override
                        public void run() {
                            DataEmitters.emitAll(StreamSource.this, buffer);
                        }
                    });
                    if (!buffer.isEmpty())
                        return;
                }

                do {
                    // The hint is clamped to 4096..262144: 0 gives 4096, a 3000-byte read makes
                    // the next chunk 6000, and a 200000-byte read gives 400000, capped to 262144.
                    int size = Math.min(Math.max(readSize, 4096), 256 * 1024);
                    ByteBuffer b = BufferList.obtain(size);
                    size = input.read(b.array());
                    // -1 is end of stream: completion is reported with no error and the thread
                    // ends.
                    if (-1 == size) {
                        notifyCompleted(null);
                        return;
                    }
                    readSize = size * 2;

                    b.limit(size);
                    buffer.add(b);

                    getDispatcher().run(new Runnable() {
                        @Override
                        public void run() {
                            DataEmitters.emitAll(StreamSource.this, buffer);
                        }
                    });
                    // Leftover bytes mean the consumer took only part, so the thread stops instead
                    // of reading more.
                    if (buffer.remaining() != 0)
                        break;
                } while (!isFinished());
            }
            catch (Exception e) {
                // Any failure, including an IOException from read, becomes the completion error.
                notifyCompleted(e);
            }
        }
    };

    private void startReading() {
        new Thread(readTask).start();
    }

    /**
     * Posted to the dispatcher once, by the reader at the end or by close, whichever comes first:
     * closes the input, then tells the listener. A failure while closing replaces the error passed
     * in.
     */
    private synchronized void notifyCompleted(final Exception e) {
        if (finished)
            return;
        finished = true;
        getDispatcher().post(new Runnable() {
            @Override
            public void run() {
                Exception error = e;
                try {
                    input.close();
                }
                catch (Exception ex) {
                    error = ex;
                }
                // Read when the posted task runs, so a listener set after completion was requested
                // is still called.
                CompletedCallback listener = StreamSource.this.listener;
                if (listener != null)
                    listener.onCompleted(error);
            }
        });
    }

    @Override
    public DataCallback getDataCallback() {
        return dataCallback;
    }

    @Override
    public Dispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public void close() {
        // Queues the completion first, which also marks the emitter finished, then closes the
        // input at once; errors from this close are dropped.
        notifyCompleted(null);
        try {
            input.close();
        }
        catch (Exception e) {
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setListener(CompletedCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
        // Reading begins on a new thread once the first chunk has a consumer.
        if (!started && dataCallback != null) {
            started = true;
            startReading();
        }
    }
}
