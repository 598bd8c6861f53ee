package app.holder;

import app.task.CompletableTask;
import java.util.List;

/**
 * Event bus event: user info tasks changed. Carries the tasks the user can complete now.
 */
public class UserInfoTasksChangedEvent {
    public final List<CompletableTask> tasks;

    public UserInfoTasksChangedEvent(List<CompletableTask> tasks) {
        this.tasks = tasks;
    }

    public List<CompletableTask> getTasks() {
        return tasks;
    }
}
