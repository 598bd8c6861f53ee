package app.holder;

/**
 * Event bus event: logged in.
 */
public class LoggedInEvent {
}
