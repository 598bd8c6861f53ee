package adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The app's list adapter: a BRVAH adapter over one item layout, whose subclasses bind each item
 * in convert.
 */
public abstract class BaseRadioAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public BaseRadioAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseRadioAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Called with the adapter, the clicked item view and its position.
     */
    public interface ItemClickListener {
        void onItemClick(BaseRadioAdapter<?, ?> adapter, View view, int position);
    }

    /**
     * Replaces all items.
     */
    public void replaceItems(@Nullable List<T> items) {
        setList(items);
    }

    /**
     * Adds the items after the current ones.
     */
    public void appendItems(@NonNull List<T> items) {
        addData(items);
    }

    /**
     * Removes the item at the position.
     */
    public void removeItem(int position) {
        removeAt(position);
    }

    /**
     * Sets what a click on an item does.
     */
    public void setItemClickListener(@Nullable ItemClickListener listener) {
        setOnItemClickListener(listener == null ? null : (adapter, view, position) -> listener.onItemClick(this, view, position));
    }
}
