package app.task;

/**
 * The task the user is asked to do next, with its reward (reward id 0 = money).
 */
public class CurrentTaskItem {
    public String title;
    public int type;
    public int rewardId;
    public double rewardNum;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public void setRewardNum(double rewardNum) {
        this.rewardNum = rewardNum;
    }
}
