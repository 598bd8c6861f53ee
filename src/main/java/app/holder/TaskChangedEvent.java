/*
 * Event that carries the single TaskItem that changed, held in a final field.
 */
package app.holder;

import app.task.TaskItem;

/**
 * Event bus event: task changed.
 */
public class TaskChangedEvent {
    public final TaskItem task;

    public TaskChangedEvent(TaskItem task) {
        this.task = task;
    }

    public TaskItem getTask() {
        return task;
    }
}
