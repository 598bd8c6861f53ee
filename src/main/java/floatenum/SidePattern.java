package floatenum;

/**
 * Where a floating window settles after it is dragged.
 */
public enum SidePattern {
    /**
     * Snaps to the nearer of the left and right screen edges when the drag ends.
     */
    RESULT_HORIZONTAL
}
