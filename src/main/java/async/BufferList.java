package async;

import com.koushikdutta.async.ByteBufferList;

/**
 * A list of byte buffers read in chunks (AndroidAsync's pooled ByteBufferList): obtain, add,
 * remaining, isEmpty and readString (UTF-8 when the charset is null) are its own.
 */
public class BufferList extends ByteBufferList {
    /**
     * Moves every buffer into the other list, leaving this one empty.
     */
    public void transferTo(BufferList into) {
        get(into);
    }
}
