package app.holder;

/**
 * Event bus event: first recharge deadline.
 */
public class FirstRechargeDeadlineEvent {
    public final long deadline;

    public FirstRechargeDeadlineEvent(long deadline) {
        this.deadline = deadline;
    }

    public long getDeadline() {
        return deadline;
    }
}
