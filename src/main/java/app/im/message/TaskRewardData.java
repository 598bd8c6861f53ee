/*
 * Immutable payload for a task-reward row, item type 10006, recording whether the user-detail task
 * is already completed.
 */
package app.im.message;

import payload.BasePayload;

public class TaskRewardData extends BasePayload {
    public final boolean userDetailTaskCompleted;

    public TaskRewardData(boolean userDetailTaskCompleted) {
        setItemType(10006);
        this.userDetailTaskCompleted = userDetailTaskCompleted;
    }

    public boolean isUserDetailTaskCompleted() {
        return userDetailTaskCompleted;
    }
}
