package async;

import callback.DataCallback;

/**
 * Helpers for data emitters.
 */
public final class DataEmitters {
    private DataEmitters() {
    }

    /**
     * Offers the list to the emitter's data callback until it is empty, the callback is gone or
     * the emitter has finished. What a round leaves unconsumed stays in the list.
     */
    public static void emitAll(DataEmitter emitter, BufferList list) {
        DataCallback callback;
        int remaining;
        while (!emitter.isFinished() && (callback = emitter.getDataCallback()) != null
                && (remaining = list.remaining()) > 0) {
            callback.onDataAvailable(emitter, list);
            // Stops when a round consumed nothing and the callback is unchanged. A replaced
            // callback gets another round with the same data.
            if (remaining == list.remaining() && callback == emitter.getDataCallback())
                return;
        }
    }
}
