/*
 * Lifecycle states that TaskManager sets on a task.
 */
package lorvario.common.api.time.model;

public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    CANCELLED,
    PAUSED,
}
