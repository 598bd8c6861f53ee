package app.holder;

/**
 * Event bus event: voice config.
 */
public class VoiceConfigEvent {
}
