package app.holder;

/**
 * Event bus event: first recharge discount deadline.
 */
public class FirstRechargeDiscountDeadlineEvent {
    public final long deadline;

    public FirstRechargeDiscountDeadlineEvent(long deadline) {
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }
}
