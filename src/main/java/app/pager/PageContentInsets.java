package app.pager;

/**
 * Implementers must handle every ScrollObserver callback as well as report the four content
 * insets.
 */
public interface PageContentInsets extends ScrollObserver {

    // @描述: 获取内容 top 间距
    int getContentTop();

    // @描述: 获取内容 right 间距
    int getContentRight();

    // @描述: 获取内容 left 间距
    int getContentLeft();

    // @描述: 获取内容 bottom 间距
    int getContentBottom();

}
