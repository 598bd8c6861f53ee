/*
 * Carries a long balance, fixed at construction and read back through getBalance.
 */
package app.holder;

/**
 * Event bus event: balance changed.
 */
public class BalanceChangedEvent {
    public final long balance;

    public BalanceChangedEvent(long balance) {
        this.balance = balance;
    }

    public long getBalance() {
        return balance;
    }
}
