package app.holder;

/**
 * Event bus event: need real person.
 */
public class NeedRealPersonEvent {
}
