package app.holder;

/**
 * Event bus event: slot enabled changed.
 */
public class SlotEnabledChangedEvent {
    public final boolean enabled;

    public SlotEnabledChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
