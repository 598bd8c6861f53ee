/*
 * Callback that receives a list's old and new contents together.
 */
package app.list;

import java.util.List;

public interface ListChangeListener<T> {
    void onListChanged(List<T> oldList, List<T> newList);
}
