/*
 * Carries a new visitor count.
 */
package app.holder;

/**
 * Event bus event: new visitor.
 */
public class NewVisitorEvent {
    public final int count;

    public NewVisitorEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns count, the same as getCount.
     */
    public int getNum() {
        return count;
    }
}
