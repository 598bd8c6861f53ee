/*
 * Abstract source for an indicator: subclasses supply the item count, a title view per index and
 * the indicator itself. Observers registered here are told of changes through the shared
 * DataSetObservable whenever notifyDataSetChanged is called.
 */
package app.indicator;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import app.pager.PageChangeListener;
import app.pager.ScrollObserver;

public abstract class IndicatorAdapter {
    public final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();
    public abstract ScrollObserver getTitleView(Context context, int index);
    public abstract PageChangeListener getIndicator(Context context);

    /**
     * Each page counts as full width unless a subclass overrides this per index.
     */
    public float getPageWidth(Context context, int index) {
        return 1f;
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }
}
