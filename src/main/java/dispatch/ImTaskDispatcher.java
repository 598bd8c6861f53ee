package dispatch;

/**
 * One of today's task cards on the message tab (the register activity entry, id -1 and type 0,
 * then the profile tasks). obtainType is the card's title and obtainNum its reward description,
 * as the claim dialog shows them; rewardType 0 means money, other values the reward item's id.
 * Status 0 = to do, 1 = reward can be claimed, 2 = claimed.
 */
public class ImTaskDispatcher {
    public long taskId;
    public int type;
    public int status;
    public int rewardType;
    public double rewardNum;
    public String obtainType;
    public String obtainNum;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public double getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(double rewardNum) {
        this.rewardNum = rewardNum;
    }

    public String getObtainType() {
        return obtainType;
    }

    public void setObtainType(String obtainType) {
        this.obtainType = obtainType;
    }

    public String getObtainNum() {
        return obtainNum;
    }

    public void setObtainNum(String obtainNum) {
        this.obtainNum = obtainNum;
    }
}
