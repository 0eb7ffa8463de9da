/*
 * Priority hints a caller passes to ExecutorFactory.newExecutor.
 */
package app.executor;

public enum ExecutorPriority {
    LOW_POWER,
    HIGH_SPEED,
}
