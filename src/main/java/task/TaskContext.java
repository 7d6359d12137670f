package task;

/** What a task's callback is told when the task runs: the task and when it ran. */
public class TaskContext {
    public final ScheduledTask task;
    public final long runAtMillis;

    public TaskContext(ScheduledTask task, long runAtMillis) {
        this.task = task;
        this.runAtMillis = runAtMillis;
    }
}
