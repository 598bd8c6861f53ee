/*
 * Event that carries an optional validity flag, which can be true, false or null.
 */
package app.holder;

/**
 * Event bus event: session.
 */
public class SessionEvent {
    public final Boolean valid;

    /**
     * Leaves valid null, the third state next to true and false.
     */
    public SessionEvent() {
        this(null);
    }

    public SessionEvent(Boolean valid) {
        this.valid = valid;
    }

    public Boolean getValid() {
        return valid;
    }
}
