/*
 * Holds one drawable resource id as a static integer constant.
 */
package res;

public final class DrawableIds {
    public static final int drawableId;

    static {
        drawableId = 2131165633;
    }
}
