/*
 * Hands out one shared ExecutorFactory through getActiveFactory. The factory installed at class
 * load builds a one-thread pool whatever priority is asked for.
 */
package app.executor;

import android.annotation.SuppressLint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorFactoryHolder {
    private static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();
    /**
     * volatile, so a getActiveFactory call on any thread sees the most recently written reference
     * without locking.
     */
    private static volatile ExecutorFactory activeFactory = defaultFactory;

    public static ExecutorFactory getActiveFactory() {
        return activeFactory;
    }

    private static class DefaultExecutorFactory implements ExecutorFactory {

        @Override
        public ExecutorService newExecutor(ThreadFactory threadFactory, ExecutorPriority executorPriority) {
            // One thread for either priority; createExecutor does not branch on it.
            return createExecutor(1, threadFactory, executorPriority);
        }

        @SuppressLint("ThreadPoolCreation")
        public ExecutorService createExecutor(int numThreads, ThreadFactory threadFactory, ExecutorPriority executorPriority) {
            // Core and max sizes are equal and the LinkedBlockingQueue is unbounded, so extra
            // tasks wait in the queue and at most numThreads run at once.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    numThreads, numThreads,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    threadFactory
            );
            // Core threads also end after 60 idle seconds, so an idle pool holds no threads; the
            // next task starts one again.
            executor.allowCoreThreadTimeOut(true);

            // The wrapper hides the ThreadPoolExecutor, so callers cannot cast back to resize it.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
