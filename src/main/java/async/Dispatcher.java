package async;

import com.koushikdutta.async.AsyncServer;

/**
 * Runs work on one event thread (AndroidAsync's AsyncServer).
 */
public class Dispatcher {
    /**
     * Every Dispatcher uses the same default server, so all of them share one event thread.
     */
    private final AsyncServer server = AsyncServer.getDefault();

    /**
     * Runs the task on the event thread and returns when it has run.
     */
    public void run(Runnable task) {
        server.run(task);
    }

    /**
     * Queues the task on the event thread and returns at once.
     */
    public void post(Runnable task) {
        server.post(task);
    }
}
