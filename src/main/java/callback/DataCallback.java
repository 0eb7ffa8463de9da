package callback;

import async.BufferList;
import async.DataEmitter;

/**
 * Receives the emitter's data; what it leaves in the list is offered again later.
 */
public interface DataCallback {
    /**
     * Remove what you consume from data; anything left counts as not yet handled.
     */
    void onDataAvailable(DataEmitter emitter, BufferList data);
}
