package task;

import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's task list of the task screen, in three groups: one-time, daily and weekly
 * tasks.
 */
public class UserTaskList {
    public List<UserTask> onceTasks = new ArrayList<>();
    public List<UserTask> dailyTasks = new ArrayList<>();
    public List<UserTask> weeklyTasks = new ArrayList<>();

    public List<UserTask> getOnceTasks() {
        return onceTasks;
    }

    public List<UserTask> getDailyTasks() {
        return dailyTasks;
    }

    public List<UserTask> getWeeklyTasks() {
        return weeklyTasks;
    }

    /**
     * Every reward the user has earned toward a withdrawal.
     */
    public List<RewardItem> items = new ArrayList<>();
    /**
     * The cash rewards among them.
     */
    public List<RewardItem> settledItems = new ArrayList<>();

    public List<RewardItem> getItems() {
        return items;
    }

    public List<RewardItem> getSettledItems() {
        return settledItems;
    }

    /**
     * One earned reward: status 2 = converted; quantity multiplies the reward's num for type 2
     * rewards; convertedAmount is the amount converted so far.
     */
    public static class RewardItem {
        public ListV2Bean.TaskBean.TaskInfoBean.RewardBean reward;
        public int status;
        public int quantity;
        public long convertedAmount;

        public ListV2Bean.TaskBean.TaskInfoBean.RewardBean getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }

        public int getQuantity() {
            return quantity;
        }

        public long getConvertedAmount() {
            return convertedAmount;
        }
    }

    /**
     * One task: status 0 = to do, 1 = reward can be claimed, 2 = claimed; progress out of total;
     * endTime in server milliseconds.
     */
    public static class UserTask {
        public long id;
        public int type;
        public int status;
        public String title;
        public String content;
        public String rewardText;
        public double progress;
        public double total;
        public long endTime;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public String getRewardText() {
            return rewardText;
        }

        public double getProgress() {
            return progress;
        }

        public double getTotal() {
            return total;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
