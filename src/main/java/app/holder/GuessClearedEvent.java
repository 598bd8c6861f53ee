package app.holder;

/**
 * Event bus event: guess cleared.
 */
public class GuessClearedEvent {
}
