package app.holder;

/**
 * Event bus event: mo liao dics changed.
 */
public class MoLiaoDicsChangedEvent {
}
