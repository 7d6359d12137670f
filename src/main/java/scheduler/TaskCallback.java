/*
 * TaskScheduler calls this on the main thread, once, when the task comes due.
 */
package scheduler;

import task.TaskContext;

public interface TaskCallback {
    void onExecute(TaskContext context);
}
