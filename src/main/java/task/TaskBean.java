package task;

/**
 * The task offered in a private chat: its task type, name and reward in the given coin type.
 */
public class TaskBean {
    public int type;
    public String name;
    public double reward;
    public int coinType;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public double getReward() {
        return reward;
    }

    public int getCoinType() {
        return coinType;
    }
}
