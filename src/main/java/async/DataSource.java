package async;

import callback.DataListener;
import callback.EndListener;

/**
 * A source of body data: chunks go to the data listener, the end (or the error) to the end
 * listener.
 */
public interface DataSource {
    void setDataListener(DataListener listener);

    void setEndListener(EndListener listener);

    /**
     * Name of the body's charset, or null when unknown.
     */
    String getCharset();

    void close();
}
