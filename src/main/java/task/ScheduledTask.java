package task;

import java.util.Date;

import scheduler.TaskCallback;

/** A named task that runs its callback once, at the given time. */
public class ScheduledTask {
    public final String name;
    public final Date time;
    public final TaskCallback callback;

    public ScheduledTask(String name, Date time, TaskCallback callback) {
        this.name = name;
        this.time = time;
        this.callback = callback;
    }
}
