/*
 * Base adapter for a tab indicator that builds one title view per item of a data list, plus a
 * single line indicator. Subclasses fill each ColorFlipPagerTitleView from its item in
 * bindTitleView and style the indicator in decorateIndicator. setDataList replaces the list and
 * signals the change. Clicks on title views go to an optional item-select listener along with the
 * tab index.
 */
package tab;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.evdarex.sliao.magicindicator.LinePagerIndicator;
import com.evdarex.sliao.magicindicator.title.ColorFlipPagerTitleView;
import com.evdarex.sliao.magicindicator.title.SimplePagerTitleView;

import app.indicator.IndicatorAdapter;
import app.pager.PageChangeListener;
import app.pager.ScrollObserver;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonNavigatorAdapter<T> extends IndicatorAdapter {

    public List<T> dataList;
    public OnItemSelectListener onItemSelectListener;

    public abstract void bindTitleView(SimplePagerTitleView titleView, T data);
    public abstract void decorateIndicator(LinePagerIndicator indicator);

    @Override
    public int getCount() {
        // A list that was never set counts as zero tabs; setDataList stores an empty list when
        // given null.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public PageChangeListener getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setStartInterpolator(new AccelerateInterpolator());
        // Runs after the defaults, so a subclass can override the mode and the interpolator.
        decorateIndicator(indicator);
        return indicator;
    }

    @Override
    public ScrollObserver getTitleView(Context context, final int index) {
        final SimplePagerTitleView titleView = new ColorFlipPagerTitleView(context);
        // index must be below getCount; List.get throws otherwise.
        bindTitleView(titleView, dataList.get(index));
        // A click handler is attached only if a listener is already set when this view is created.
        if (onItemSelectListener != null) {
            titleView.setOnClickListener(v -> handleItemClick(titleView, index, v));
        }
        return titleView;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    private void handleItemClick(SimplePagerTitleView titleView, int index, View v) {
        // Reads the field again at click time, so clearing the listener later stops delivery.
        OnItemSelectListener listener = onItemSelectListener;
        if (listener != null) {
            listener.onItemSelected(titleView, index);
        }
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<>();
        notifyDataSetChanged();
    }

    public interface OnItemSelectListener {
        void onItemSelected(SimplePagerTitleView view, int index);
    }
}
