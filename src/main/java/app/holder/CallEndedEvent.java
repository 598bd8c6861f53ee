package app.holder;

/**
 * Event bus event: call ended.
 */
public class CallEndedEvent {
    public final Object call;

    public CallEndedEvent(Object call) {
        this.call = call;
    }

    public Object getCall() {
        return call;
    }
}
