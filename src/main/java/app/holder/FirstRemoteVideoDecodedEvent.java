package app.holder;

/**
 * Event bus event: first remote video decoded.
 */
public class FirstRemoteVideoDecodedEvent {
}
