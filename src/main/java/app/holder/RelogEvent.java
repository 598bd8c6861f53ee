package app.holder;

/**
 * Event bus event: relog.
 */
public class RelogEvent {
}
