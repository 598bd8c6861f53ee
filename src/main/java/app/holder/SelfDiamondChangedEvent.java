package app.holder;

/**
 * Event bus event: self diamond changed.
 */
public class SelfDiamondChangedEvent {
}
