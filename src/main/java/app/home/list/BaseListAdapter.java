/*
 * RecyclerView adapter base that keeps its rows in one list; subclasses supply holder creation and
 * binding. setData replaces the list contents wholesale and clear empties them. Both reset
 * selectedPosition to -1 and refresh the whole view. Holder creation runs from onCreateViewHolder
 * through createHolder to newViewHolder, with an optional timed path.
 */
package app.home.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseListAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    public final List<T> items = new ArrayList<>();
    /**
     * -1 means no row is selected; every data reset returns it to -1.
     */
    public int selectedPosition = -1;

    public static boolean timingEnabled = false;

    public View inflateView(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public void clear() {
        // Skips the refresh when the list is already empty.
        if (!isEmpty()) {
            items.clear();
            selectedPosition = -1;
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public V createHolder(@NonNull ViewGroup parent,
                             @IntRange(from = 0) int viewType) {
        return newViewHolder(parent, viewType);
    }

    public BaseListAdapter setData(Collection<T> data) {
        // A null collection leaves the current rows untouched. Otherwise the elements are copied
        // in, so later changes to the passed collection do not reach the adapter. Returns this for
        // chaining.
        if (data != null) {
            items.clear();
            items.addAll(data);
            selectedPosition = -1;
            notifyDataSetChanged();
        }
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract V newViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindItem(V holder, int position, T item);

    @Override
    public void onBindViewHolder(@NonNull V holder, int position) {
        bindItem(holder, position, items.get(position));
    }

    @NonNull
    @Override
    public V onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // timingEnabled is static, so it switches timing for every adapter at once.
        if (timingEnabled) {
            long start = System.nanoTime();
            V holder = createHolder(parent, viewType);
            // 计时结果未被使用
            TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            return holder;
        }
        else {
            return createHolder(parent, viewType);
        }
    }
}
