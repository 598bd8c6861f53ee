package app.holder;

/**
 * Event bus event: lanta ren refreshed.
 */
public class LantaRenRefreshedEvent {
}
