/*
 * Builds every holder by inflating the layout that the subclass returns from getLayoutId for the
 * view type, wrapped in an ItemViewHolder.
 */
package app.home.list;

import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutItemAdapter<T> extends BaseListAdapter<T, ItemViewHolder> {
    @Override
    public ItemViewHolder newViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflateView(parent, getLayoutId(viewType));
        return new ItemViewHolder(view);
    }

    public abstract int getLayoutId(int viewType);
}
