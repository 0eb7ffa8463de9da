package web.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

import async.BufferList;
import async.DataSource;
import callback.DataListener;
import callback.EndListener;
import future.ResultFuture;

public class BodyParserTest {
    /** A response body that the test feeds by hand. */
    static class Body implements DataSource {
        final String charset;
        DataListener data;
        EndListener end;
        /**
         * Counts close() calls; the tests expect exactly one, and only after the end.
         */
        int closed;

        Body(String charset) {
            this.charset = charset;
        }

        void send(byte[] bytes, int from, int to) {
            BufferList chunk = new BufferList();
            // wrap takes an offset and a length, so to - from bytes.
            chunk.add(ByteBuffer.wrap(bytes, from, to - from));
            data.onData(this, chunk);
        }

        @Override public void setDataListener(DataListener listener) { data = listener; }
        @Override public void setEndListener(EndListener listener) { end = listener; }
        @Override public String getCharset() { return charset; }
        @Override public void close() { closed++; }
    }

    @Test
    public void decodesTheWholeBodyThenCloses() throws Exception {
        // A null charset decodes as UTF-8 here, as the bytes below are UTF-8.
        Body body = new Body(null);
        ResultFuture<String> text = new StringBodyParser().parse(body);
        byte[] bytes = "h\u00e9llo".getBytes(StandardCharsets.UTF_8);
        body.send(bytes, 0, 2); // splits the two bytes of é
        body.send(bytes, 2, bytes.length);
        assertEquals(0, body.closed);
        // A null error means the body ended normally.
        body.end.onEnd(null);
        assertEquals("h\u00e9llo", text.get());
        assertEquals(1, body.closed);

        Body latin = new Body("ISO-8859-1");
        ResultFuture<String> latinText = new StringBodyParser().parse(latin);
        // In ISO-8859-1, the single byte 0xE9 is é.
        latin.send(new byte[]{(byte) 0xe9}, 0, 1);
        latin.end.onEnd(null);
        assertEquals("\u00e9", latinText.get());
    }

    @Test
    public void collectsBuffersAndPassesErrorsOn() throws Exception {
        Body body = new Body(null);
        ResultFuture<BufferList> buffers = new BufferBodyParser().parse(body);
        body.send(new byte[]{1, 2, 3}, 0, 3);
        body.send(new byte[]{4}, 0, 1);
        body.end.onEnd(null);
        // 3 + 1 bytes from the two chunks.
        assertEquals(4, buffers.get().remaining());

        Body failing = new Body(null);
        ResultFuture<String> text = new StringBodyParser().parse(failing);
        IOException broken = new IOException("reset");
        // The body fails with no data at all. The future fails with this same exception as its
        // cause, and the body is still closed once.
        failing.end.onEnd(broken);
        ExecutionException e = assertThrows(ExecutionException.class, text::get);
        assertSame(broken, e.getCause());
        assertEquals(1, failing.closed);
    }
}
