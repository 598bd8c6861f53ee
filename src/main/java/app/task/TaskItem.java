package app.task;

/**
 * The featured task shown on the home list: its task type, title and reward. Reward id 0 means
 * the reward is already converted to money; other ids are the reward item's id.
 */
public class TaskItem {
    public int type;
    public String title;
    public int rewardId;
    public double rewardNum;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRewardId() {
        return rewardId;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public double getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(double rewardNum) {
        this.rewardNum = rewardNum;
    }
}
