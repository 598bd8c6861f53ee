/*
 * Event that carries a whole UserTaskList, set once in the constructor and read through
 * getTaskList.
 */
package app.holder;

import task.UserTaskList;

/**
 * Event bus event: task list.
 */
public class TaskListEvent {
    public final UserTaskList taskList;

    public TaskListEvent(UserTaskList taskList) {
        this.taskList = taskList;
    }

    public UserTaskList getTaskList() {
        return taskList;
    }
}
