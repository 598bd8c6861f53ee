package app.task;

/**
 * The newcomer gift bag: whether it is offered, whether it was claimed, and its reward type and
 * amount.
 */
public class GiftBagInfo {
    public boolean available;
    public boolean claimed;
    public int type;
    public double amount;

    public boolean isAvailable() {
        return available;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }
}
