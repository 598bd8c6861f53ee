package page;

/**
 * Where one title of a tab strip lies in the strip: the whole title view's edges and the edges of
 * its drawn text (the content), in pixels.
 */
public class PageItem {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int contentLeft;
    public int contentTop;
    public int contentRight;
    public int contentBottom;

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public int horizontalCenter() {
        return left + width() / 2;
    }
}
