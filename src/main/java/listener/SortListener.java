package listener;

/**
 * A list page that re-sorts its items when the host screen's sort choice changes.
 */
public interface SortListener {
    /**
     * Reloads the list from its first page in the given sort order.
     */
    void changeSortType(int sortType);
}
