package app.holder;

/**
 * Event bus event: first charge.
 */
public class FirstChargeEvent {
}
