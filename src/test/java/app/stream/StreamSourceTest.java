/*
 * Checks that StreamSource reads an InputStream on the dispatcher, passes the bytes to a data
 * callback and then reports one completion through its listener. Each test builds a source either
 * inside dispatcher.run, through start, or directly on the test thread; consume then attaches the
 * listener and the callback. The listener queues the string "done" for a null result and the error
 * itself otherwise, and the tests poll that queue with timeouts. An empty second poll shows that
 * no second completion came. Within a test, every callback writes into one shared buffer.
 */
package app.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import async.Dispatcher;

/** Robolectric, because the dispatcher's event loop reads Android's SystemClock. */
@RunWith(RobolectricTestRunner.class)
public class StreamSourceTest {
    private final Dispatcher dispatcher = new Dispatcher();
    /**
     * Capacity two: a completion beyond the second would make add throw inside the listener
     * instead of waiting.
     */
    private final BlockingQueue<Object> completions = new ArrayBlockingQueue<>(2);
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Volatile because the callback sets it on another thread and the test thread reads it after
     * the completion arrives.
     */
    private volatile boolean receivedOnOtherThread;

    /** Starts the source on the dispatcher thread. */
    private StreamSource start(InputStream input) {
        Thread caller = Thread.currentThread();
        // A one-element array, because a Java lambda cannot assign a local variable; its value is
        // read as soon as run returns.
        StreamSource[] source = {null};
        dispatcher.run(() -> source[0] = consume(new StreamSource(dispatcher, input), caller));
        return source[0];
    }

    private StreamSource consume(StreamSource source, Thread caller) {
        source.setListener(e -> completions.add(e == null ? "done" : e));
        source.setDataCallback((emitter, data) -> {
            // Or-assign, so one chunk delivered off the caller's thread keeps the flag true for
            // the rest of the test.
            receivedOnOtherThread |= Thread.currentThread() != caller;
            byte[] bytes = data.getAllByteArray();
            received.write(bytes, 0, bytes.length);
        });
        return source;
    }

    @Test
    public void emitsTheStreamInChunksThenCompletes() throws Exception {
        byte[] bytes = new byte[300 * 1024]; // more than one read at the largest size
        // A fixed seed, so a failing run sees the same bytes again.
        new Random(7).nextBytes(bytes);
        boolean[] closed = {false};
        start(new ByteArrayInputStream(bytes) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        // assertSame holds because both "done" literals are the same interned String; the
        // ten-second poll bounds a hang.
        assertSame("done", completions.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(bytes, received.toByteArray());
        assertTrue(closed[0]);
        assertTrue(receivedOnOtherThread);
    }

    @Test
    public void endsWithTheReadError() throws Exception {
        IOException broken = new IOException("disk");
        start(new InputStream() {
            @Override
            public int read() throws IOException {
                // Every read fails, and InputStream's bulk reads go through read(), so any read
                // the source makes ends in this exception.
                throw broken;
            }
        });
        // The listener gets the thrown instance itself, not a wrapper.
        assertSame(broken, completions.poll(10, TimeUnit.SECONDS));
        assertNull(completions.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void readsOnlyOnceTheCallbackIsSetAndCompletesOnceWhenClosed() throws Exception {
        // Built on this thread, the source has a consumer only a while later.
        StreamSource source = new StreamSource(dispatcher, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        // For 200 ms the source has no data callback; the later check that all three bytes arrive
        // shows that nothing was read and dropped in that time.
        Thread.sleep(200);
        consume(source, Thread.currentThread());
        assertSame("done", completions.poll(10, TimeUnit.SECONDS));
        assertArrayEquals(new byte[]{1, 2, 3}, received.toByteArray());

        // Closed while its reader waits for data: the reader's failure is no second completion.
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        // Only read(byte[]) blocks, until close counts down the latch, and then it fails; read()
        // reports end of stream at once. The wait on reading below passes only if the source reads
        // through read(byte[]).
        StreamSource open = start(new InputStream() {
            @Override
            public int read(byte[] b) throws IOException {
                reading.countDown();
                try {
                    closed.await();
                } catch (InterruptedException e) {
                }
                throw new IOException("closed");
            }

            @Override
            public int read() {
                return -1;
            }

            @Override
            public void close() {
                closed.countDown();
            }
        });
        // Waits until the reader is blocked inside read(byte[]), so the close happens mid-read.
        assertTrue(reading.await(10, TimeUnit.SECONDS));
        // The stream's close releases the reader into its IOException.
        open.close();
        // The close yields one "done", not the reader's error.
        assertSame("done", completions.poll(10, TimeUnit.SECONDS));
        assertNull(completions.poll(300, TimeUnit.MILLISECONDS));
    }
}
