/*
 * Shows a paged list of backpack usage records with pull-to-refresh and load-more. initWindow
 * binds the views and calls initRefresh, which wires the refresh listener, builds the row adapter
 * and starts the first refresh. Each refresh or load-more calls fetchLogs, which asks
 * SelfRepository for the records after lastLogId and hands the result, on the main thread, to
 * onLogsLoaded or onLoadError. firstPage and lastLogId together form the paging cursor: a refresh
 * resets both, and each non-empty page moves lastLogId to its last entry's id. setLinkedText
 * renders a description that holds a bracketed user id with that id highlighted and clickable.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.LogsBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import adapter.BaseRadioAdapter;
import app.time.DateFormatter;
import app.util.SpannableTextBuilder;
import dispose.AutoDisposeHelper;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.api.Logger;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import app.user2.SelfRepository;
import schedulers.SchedulerProvider;
import app.text.StringEmptyChecker;
import text.StringFormatter;
import app.util.DensityUtils;

import java.util.List;

public class BagDetailActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseRadioAdapter<LogsBean.LogBean, BaseViewHolder> adapter;
    /**
     * The size is not sent with the request. It only serves to detect the end: a page with fewer
     * entries than this is treated as the last one.
     */
    public final int pageSize = 20;
    /* 第一页标记 */
    public boolean firstPage = true;
    /**
     * Cursor passed to fetchLogs. Null asks for the records from the start.
     */
    public Long lastLogId = null;

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_bag_detail;
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        CustomActionBar actionbar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_detail);
        actionbar.setStyle("背包使用记录");
        actionbar.setStyleColor(getResources().getColor(R.color.app_color_white));
        initRefresh();
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public final void initRefresh() {
        ClassicsHeader header = new ClassicsHeader(this);
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting the cursor makes the next response replace the list instead of being
                // appended to it.
                firstPage = true;
                lastLogId = null;
                fetchLogs();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                fetchLogs();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Each row prefers the description, with link handling, over the transaction name. A
        // positive amount gets a "+" and the blue color. Any other amount is shown as is in the
        // second color. For example, 5 shows "+5", while -3 shows "-3" and 0 shows "0". The
        // remaining line gets a "[name]" prefix only when the name is non-empty.
        adapter = new BaseRadioAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_coin_detail) {
            @Override
            public void convert(@NonNull BaseViewHolder helper, LogsBean.LogBean item) {
                if (!TextUtils.isEmpty(item.getDesc())) {
                    BagDetailActivity.this.setLinkedText((TextView) helper.getView(R.id.tv_desc), item.getDesc());
                } else {
                    helper.setText(R.id.tv_desc, item.getTransactionName());
                }
                helper.setText(R.id.tv_time, DateFormatter.format(item.getTime(), BagDetailActivity.this.getString(R.string.app_coin_detail_item_time)));
                if (item.getNum() > 0) {
                    helper.setText(R.id.tv_num, "+" + item.getNum());
                    helper.setTextColor(R.id.tv_num, Color.parseColor("#3E9CFF"));
                } else {
                    helper.setTextColor(R.id.tv_num, Color.parseColor("#FF8696"));
                    helper.setText(R.id.tv_num, String.valueOf(item.getNum()));
                }
                helper.setText(R.id.tv_remain,
                        (item.getName() != null && !StringEmptyChecker.isEmpty(item.getName()) ? ("[" + item.getName() + "]") : "") +
                                StringFormatter.format(BagDetailActivity.this.getString(R.string.app_coin_detail_item_remain), item.getAfterNum()));
            }


        };
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, so the first load takes the same path as a manual pull.
        refreshLayout.autoRefresh();
    }

    /**
     * 背包使用记录
     */
    public final void fetchLogs() {
        // lastLogId is read when the request is built, so a load-more started before the previous
        // page arrived would reuse the old cursor.
        SelfRepository.getInstance().fetchLogs(lastLogId)
                .observeOn(SchedulerProvider.main())
                .as(AutoDisposeHelper.bind(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onLogsLoaded, this::onLoadError);
    }

    private void onLogsLoaded(LogsBean bean) throws Exception {
        // Both finish calls are made because this callback serves refresh and load-more alike and
        // does not record which one started the fetch.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        List<LogsBean.LogBean> logs = bean.getLogs();
        if (logs.isEmpty()) {
            /*数据为空*/
            if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                adapter.setEmptyView(R.layout.app_recyclerview_empty);
            }
            // An empty first page clears the list. An empty later page leaves the rows and the
            // cursor untouched.
            if (firstPage) {
                adapter.setList(logs);
            }
        } else {
            if (firstPage) {
                // Cleared after the first non-empty page, so every later page is appended.
                firstPage = false;
                adapter.setList(logs);
            } else {
                adapter.addData(logs);
            }
            lastLogId = logs.get(logs.size() - 1).getId();
        }
        // For example, 20 entries leave load-more enabled, while 7 or 0 entries mark the list as
        // finished.
        refreshLayout.setNoMoreData(logs.size() >= pageSize ? false : true);
    }

    /**
     * On failure the cursor is left as it was, so a retry asks for the same page again.
     */
    private void onLoadError(Throwable error) throws Exception {
        ServiceLocator.get(Logger.class).error(error);
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

    /**
     * 高亮显示
     */
    public final void setLinkedText(final TextView tv_desc, String str) {
        // The text is split on "[" and then on "]". For example, "Gift from [123] used" gives
        // "Gift from ", then the id "123" shown blue and clickable between spaces, then " used". A
        // missing "[", a non-numeric id, or a "]" that ends the string makes the split drop the
        // trailing empty part. Each of these throws, and the catch shows the plain text instead.
        try {
            String[] strs = str.split("\\[");
            String[] strs2 = strs[1].split("]");
            final long id = Long.parseLong(strs2[0]);
            SpannableTextBuilder.of(tv_desc)
                    .append(strs[0])
                    .color(0xFF242A38)
                    .size(DensityUtils.dpToPxWithContext(this, 14.f), false)
                    .append(" " + strs2[0] + " ")
                    .color(0xFF429AFD)
                    .size(DensityUtils.dpToPxWithContext(this, 14.f), false)
                    .clickable(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            AppNavigator.getInstance().openUserHome(BagDetailActivity.this, id);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Removes the underline that ClickableSpan draws by default, keeping
                            // only the color.
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(strs2[1])
                    .color(0xFF242A38)
                    .size(DensityUtils.dpToPxWithContext(this, 14.f), false)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            tv_desc.setText(str);
        }
    }
}
