/*
 * Checks that the active factory's executor, asked for HIGH_SPEED with a recording thread factory,
 * runs twenty tasks one at a time in submission order on a single thread.
 */
package app.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExecutorFactoryHolderTest {
    @Test
    public void defaultFactoryRunsTasksOneAtATimeInOrder() throws Exception {
        List<Thread> made = new ArrayList<>();
        ExecutorService executor = ExecutorFactoryHolder.getActiveFactory().newExecutor(r -> {
            Thread t = new Thread(r);
            made.add(t);
            return t;
        }, ExecutorPriority.HIGH_SPEED);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 20; i++) {
            int n = i;
            executor.execute(() -> order.add(n));
        }
        executor.shutdown();
        // Shutdown lets the queued tasks finish; the wait fails the test if they are not done
        // within 5 s.
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) assertEquals(i, (int) order.get(i));
        // All twenty tasks ran on the one thread the factory made.
        assertEquals(1, made.size());
        assertFalse(executor instanceof ThreadPoolExecutor);
    }
}
