package app.task;

/**
 * The register activity: whether it is open, whether its award was taken, its image and its first
 * reward (reward id 0 = money).
 */
public class RegisterActivity {
    public boolean open;
    public boolean award;
    public String image;
    public int rewardId;
    public double rewardNum;

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setAward(boolean award) {
        this.award = award;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public void setRewardNum(double rewardNum) {
        this.rewardNum = rewardNum;
    }
}
