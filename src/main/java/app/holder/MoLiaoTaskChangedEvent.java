package app.holder;

import task.TaskBean;

/**
 * Event bus event: mo liao task changed.
 */
public class MoLiaoTaskChangedEvent {
    public final TaskBean task;

    public MoLiaoTaskChangedEvent(TaskBean task) {
        this.task = task;
    }

    public TaskBean getTask() {
        return task;
    }
}
