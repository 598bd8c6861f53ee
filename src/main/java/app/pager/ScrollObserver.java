/*
 * Callback contract for a scroll between orientations: start, progress and change reports carrying
 * a float progress and an isViewTab flag, then end.
 */
package app.pager;

public interface ScrollObserver {

    // @描述: 开始滚动
    void onScrollStart(int curOrientation, int lastOrientation);

    // @描述: 滚动中
    void onScrollProgress(int curOrientation, int lastOrientation, float progress, boolean isViewTab);

    // @描述: 结束滚动
    void onScrollEnd(int curOrientation, int lastSelectOrientation);

    // @描述: 滚动中
    void onScrollChanged(int curOrientation, int lastSelectOrientation, float progress, boolean isViewTab);

}
