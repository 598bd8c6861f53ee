package app.holder;

/**
 * Event bus event: first recharge discount deadline changed.
 */
public class FirstRechargeDiscountDeadlineChangedEvent {
    public final long deadline;

    public FirstRechargeDiscountDeadlineChangedEvent(long deadline) {
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }
}
