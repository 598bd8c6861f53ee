package task;

import java.util.ArrayList;
import java.util.List;

/**
 * The task summary under the home list: the one-time and the weekly (cash) tasks.
 */
public class TaskInfo {
    public List<TaskItem> onceTasks = new ArrayList<>();
    public List<TaskItem> weeklyTasks = new ArrayList<>();

    public List<TaskItem> getOnceTasks() {
        return onceTasks;
    }

    public List<TaskItem> getWeeklyTasks() {
        return weeklyTasks;
    }

    /**
     * One task: status 2 = claimed; progress out of target.
     */
    public static class TaskItem {
        public int status;
        public double target;
        public double progress;

        public int getStatus() {
            return status;
        }

        public double getTarget() {
            return target;
        }

        public double getProgress() {
            return progress;
        }
    }
}
