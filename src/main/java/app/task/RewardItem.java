package app.task;

/**
 * A claimed reward: reward id 0 means money (already divided by the withdraw ratio), other ids are
 * the reward item's id with its count.
 */
public class RewardItem {
    public int rewardId;
    public double rewardNum;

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
