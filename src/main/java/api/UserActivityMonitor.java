package api;

/**
 * Told of each user interaction, so that the app knows when the user was last active.
 */
public interface UserActivityMonitor {
    void refresh();
}
