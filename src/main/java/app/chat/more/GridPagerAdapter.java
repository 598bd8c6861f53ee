/*
 * Pages a list of input-more action units into groups of eight and shows each group as a
 * four-column GridView inside a ViewPager. The constructor takes a copy of the list and fixes the
 * page count. Each instantiateItem call builds a new grid and MoreItemAdapter for its slice and
 * tags the grid with its page index, so a click can be mapped back to the full list. Each call
 * also posts a height change to the pager.
 */
package app.chat.more;

import chatres.ChatThemeConstants;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;

public class GridPagerAdapter extends PagerAdapter {
    public final List<InputMoreActionUnit> items;
    public final ViewPager viewPager;
    public final Context context;
    /**
     * Ceiling division: 10 items give (10 + 7) / 8 = 2 pages, and 0 items give 0 pages.
     */
    public final int pageCount;
    public final int itemsPerPage = 8;
    /**
     * Replaced on every instantiateItem call, so it holds the adapter of the page built most
     * recently, which may not be the visible page.
     */
    public MoreItemAdapter currentAdapter;
    public final int columnCount = 4;

    // 设置ViewPager的高度为200dp
    private void expandLayoutHeight() {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = SizeUtils.dp2px(200.0F);
        viewPager.setLayoutParams(layoutParams);
    }

    // 重新应用ViewPager当前的布局参数
    private void resetLayoutHeight() {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        viewPager.setLayoutParams(layoutParams);
    }

    public GridPagerAdapter(ViewPager viewPager, List<InputMoreActionUnit> items) {
        this.context = viewPager.getContext();
        this.items = new ArrayList<>(items);
        this.viewPager = viewPager;
        pageCount = (items.size() + itemsPerPage - 1) / itemsPerPage;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Page 1 spans indexes 8 to 16, clamped to the list size; with 10 items it gets indexes 8
        // and 9.
        int fromIndex = position * itemsPerPage;
        int toIndex = (position + 1) * itemsPerPage;
        if (toIndex > items.size()) {
            toIndex = items.size();
        }
        List<InputMoreActionUnit> pageData = items.subList(fromIndex, toIndex);
        GridView gridView = new GridView(context);
        gridView.setVerticalScrollBarEnabled(false);
        currentAdapter = new MoreItemAdapter(context, pageData);
        gridView.setAdapter(currentAdapter);
        // Both branches set four columns and differ only in height: 200dp when the whole list has
        // at least four items, otherwise the current params are applied again. Posting defers the
        // resize to the container's message queue.
        if (items.size() >= columnCount) {
            gridView.setNumColumns(columnCount);
            container.post(this::expandLayoutHeight);
        } else {
            gridView.setNumColumns(columnCount);
            container.post(this::resetLayoutHeight);
        }
        gridView.setSelector(ChatThemeConstants.selector);
        gridView.setHorizontalSpacing(80);
        gridView.setVerticalSpacing(60);
        gridView.setGravity(Gravity.CENTER);
        // The click listener's own position parameter shadows the page position, so the page index
        // travels in the tag instead.
        gridView.setTag(position);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Page 1, cell 2 gives 1 * 8 + 2 = 10 in the full list.
                int index = (int) parent.getTag() * itemsPerPage + position;
                InputMoreActionUnit unit = items.get(index);
                // A unit's own click listener takes precedence; without one, onAction gets null
                // and the full-list index.
                if (unit.getOnClickListener() != null) {
                    unit.getOnClickListener().onClick(view);
                } else {
                    unit.onAction(null, index); // 调用回调函数
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager discard and rebuild every page whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }

}
