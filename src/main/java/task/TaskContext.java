package task;

/** What a task's callback is handed when the task runs. */
public class TaskContext {
}
