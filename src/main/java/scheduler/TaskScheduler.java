/*
 * Tracks posted runnables by task name so that cancel can take them off the main-thread handler.
 * Each wrapper removes itself from its name's list before it runs the callback, and cancel drops
 * the whole list at once. The map and its lists change only under the scheduler's lock.
 */
package scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import task.ScheduledTask;
import task.TaskContext;

/**
 * Runs each added task once at its time, on the main thread; cancel drops every pending task of a
 * name.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<Runnable>> pending = new HashMap<>();

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void add(final ScheduledTask task) {
        List<Runnable> runs = pending.get(task.name);
        if (runs == null) {
            runs = new ArrayList<>();
            pending.put(task.name, runs);
        }
        final List<Runnable> list = runs;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskScheduler.this) {
                    // Leaving the list before the callback means a cancel made during the callback
                    // finds nothing of this run to remove.
                    list.remove(this);
                }
                task.callback.onExecute(new TaskContext());
            }
        };
        list.add(run);
        // Turns the wall-clock due time into a delay from now, clamped at zero: a time 5000 ms
        // ahead posts at uptime plus 5000, and a past time posts at the current uptime.
        long delay = Math.max(0, task.time.getTime() - System.currentTimeMillis());
        handler.postAtTime(run, SystemClock.uptimeMillis() + delay);
    }

    public synchronized void cancel(String name) {
        List<Runnable> runs = pending.remove(name);
        if (runs != null) {
            for (Runnable run : runs) {
                handler.removeCallbacks(run);
            }
        }
    }
}
