package app.pager;

import java.util.List;

import page.PageItem;

/**
 * onPagesChanged hands over the whole new PageItem list, not a single position.
 */
public interface PageChangeListener {

    // @描述: 页切换
    void onPageScrollStateChanged(int state);

    // @描述:页滚动
    void onPageScrolled(int position, float offset, int offsetPixels);

    // @描述: 页选中
    void onPageSelected(int position);

    // @描述: 页变换
    void onPagesChanged(List<PageItem> pageItems);
}
