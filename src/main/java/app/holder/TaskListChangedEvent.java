package app.holder;

/**
 * Event bus event: task list changed.
 */
public class TaskListChangedEvent {
}
