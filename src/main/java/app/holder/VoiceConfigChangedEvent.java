package app.holder;

/**
 * Event bus event: voice config changed.
 */
public class VoiceConfigChangedEvent {
}
