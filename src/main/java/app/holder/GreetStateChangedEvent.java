/*
 * Reports a new int state for one greeting, keyed by its AutoGreetManager.GreetId, with an
 * optional reason.
 */
package app.holder;

import app.user2.AutoGreetManager;
/**
 * Event bus event: greet state changed.
 */
public class GreetStateChangedEvent {
    public final AutoGreetManager.GreetId greetId;
    public final int state;
    /**
     * Boxed so that it can be null when no reason comes with the state change.
     */
    public final Integer reason;

    public GreetStateChangedEvent(AutoGreetManager.GreetId greetId, int state, Integer reason) {
        this.greetId = greetId;
        this.state = state;
        this.reason = reason;
    }

    public AutoGreetManager.GreetId getGreetId() {
        return greetId;
    }

    public int getState() {
        return state;
    }

    public Integer getReason() {
        return reason;
    }
}
