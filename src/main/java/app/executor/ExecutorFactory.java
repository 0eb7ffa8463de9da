/*
 * Contract for building an ExecutorService from a caller's ThreadFactory and an ExecutorPriority.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ExecutorService newExecutor(ThreadFactory threadFactory, ExecutorPriority executorPriority);
}
