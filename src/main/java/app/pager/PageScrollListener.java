package app.pager;

/**
 * On top of the three pager callbacks, implementers are told when their page is entered and left.
 */
public interface PageScrollListener {
    // @描述: 页滚动
    void onPageScrollStateChanged(int state);

    // @描述: 页滚动
    void onPageScrolled(int position, float offset, int offsetPixels);

    // @描述: 页选择
    void onPageSelected(int position);

    // @描述: 页进入
    void onEnterPage();

    // @描述: 页离开
    void onLeavePage();

}
