package app.holder;

/**
 * Event bus event: slot enabled changed. The slot flag is the tone switch, so this is also the
 * ToneOpenedChangedEvent that SelfRepository relays.
 */
public class SlotEnabledChangedEvent extends ToneOpenedChangedEvent {
    public final boolean enabled;

    public SlotEnabledChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
