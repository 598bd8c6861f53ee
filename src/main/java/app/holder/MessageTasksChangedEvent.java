/*
 * Carries the list of ImTaskDispatcher tasks after a change; the list reference is stored without
 * copying.
 */
package app.holder;

import dispatch.ImTaskDispatcher;
import java.util.List;

/**
 * Event bus event: message tasks changed.
 */
public class MessageTasksChangedEvent {
    public final List<ImTaskDispatcher> tasks;

    public MessageTasksChangedEvent(List<ImTaskDispatcher> tasks) {
        this.tasks = tasks;
    }

    public List<ImTaskDispatcher> getTasks() {
        return tasks;
    }
}
