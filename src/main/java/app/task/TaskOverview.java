/*
 * Holds the task center's three lists and the row type each list is made of. The constructor
 * stores the given list references in final fields. Those references cannot be replaced
 * afterwards, but the lists' contents can still change and show through.
 */
package app.task;

import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;

import java.util.List;

/**
 * The task center's three lists: daily tasks, level tasks (with the sign-in entry first) and
 * achievements.
 */
public class TaskOverview {
    public final List<TaskStateItem> dailyTasks;
    public final List<TaskStateItem> levelTasks;
    public final List<TaskStateItem> achieveTasks;

    /**
     * The constructor does no checks, so a null list is stored as null.
     */
    public TaskOverview(List<TaskStateItem> dailyTasks, List<TaskStateItem> levelTasks,
            List<TaskStateItem> achieveTasks) {
        this.dailyTasks = dailyTasks;
        this.levelTasks = levelTasks;
        this.achieveTasks = achieveTasks;
    }

    /**
     * One row: state 0 = to do, 1 = reward can be claimed, 2 = done.
     */
    public static class TaskStateItem {
        public long taskId;
        public int type;
        public String title;
        public String content;
        /**
         * Keeps the server's reward bean as given, beside the separately held rewardText and
         * rewardNum.
         */
        public ListV2Bean.TaskBean.TaskInfoBean.RewardBean rewardV2;
        public String rewardText;
        /**
         * setState stores any int as given, so nothing here enforces the 0 to 2 range.
         */
        public int state;
        public double target;
        /**
         * Held as a double like target, so progress toward it can be fractional.
         */
        public double completeValue;
        public long deadline;
        public double rewardNum;

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setRewardV2(ListV2Bean.TaskBean.TaskInfoBean.RewardBean rewardV2) {
            this.rewardV2 = rewardV2;
        }

        public void setRewardText(String rewardText) {
            this.rewardText = rewardText;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTarget(double target) {
            this.target = target;
        }

        public void setCompleteValue(double completeValue) {
            this.completeValue = completeValue;
        }

        public void setDeadline(long deadline) {
            this.deadline = deadline;
        }

        public void setRewardNum(double rewardNum) {
            this.rewardNum = rewardNum;
        }
    }
}
