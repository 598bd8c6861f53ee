package task;

/**
 * The answer to claiming the newcomer gift bag. The dialog only needs the claim to succeed, so
 * the answer carries no fields the app reads.
 */
public class PrivateRoomState {
}
