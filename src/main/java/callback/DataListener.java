package callback;

import async.BufferList;
import async.DataSource;

/**
 * Receives each chunk of a source's data.
 */
public interface DataListener {
    /**
     * The source is passed in, so one listener can serve several sources.
     */
    void onData(DataSource source, BufferList data);
}
