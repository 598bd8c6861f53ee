package floatenum;

/**
 * When a floating window is on screen.
 */
public enum ShowPattern {
    /**
     * Over every screen of the app and while the app is in the background.
     */
    ALL_TIME
}
