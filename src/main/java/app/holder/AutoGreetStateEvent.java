/*
 * Bundles a category, a state and a reason, each fixed at construction and read back through plain
 * getters.
 */
package app.holder;

/**
 * Event bus event: auto greet state.
 */
public class AutoGreetStateEvent {
    public final int category;
    public final int state;
    /**
     * Boxed Integer, so it may be null; category and state are int and always hold a value.
     */
    public final Integer reason;

    public AutoGreetStateEvent(int category, int state, Integer reason) {
        this.category = category;
        this.state = state;
        this.reason = reason;
    }

    public int getCategory() {
        return category;
    }

    public int getState() {
        return state;
    }

    public Integer getReason() {
        return reason;
    }
}
