package app.task;

/**
 * The floating tip of the avatar task (type 30): its title and the reward it pays.
 */
public class TipInfo {
    public String title;
    public String rewardText;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRewardText() {
        return rewardText;
    }

    public void setRewardText(String rewardText) {
        this.rewardText = rewardText;
    }
}
