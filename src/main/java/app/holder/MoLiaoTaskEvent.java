package app.holder;

import task.TaskInfo;

/**
 * Event bus event: mo liao task.
 */
public class MoLiaoTaskEvent {
    public final TaskInfo taskInfo;

    public MoLiaoTaskEvent(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }
}
