package app.holder;

/**
 * Event bus event: pay success.
 */
public class PaySuccessEvent {
}
