/*
 * Shows the user's coin exchange log as a paged list with pull-to-refresh and load-more.
 * initWindow binds the views, sets up the refresh layout and adapter through initRecyclerView,
 * then calls requestLogs for the first page. requestLogs asks SelfRepository for 20 entries after
 * the cursor lastId. The reply goes to onLogsLoaded, or a failure to onLoadError, on the main
 * thread and bound to this activity's lifecycle. firstLoad and lastId are the shared paging state:
 * a refresh resets both so the next reply replaces the list, while a load-more keeps them so the
 * reply is appended.
 */
package com.evdarex.sliao.ui.mine;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.ExchangeLogsBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;

import app.inject.ServiceLocator;

import app.user2.SelfRepository;

import schedulers.SchedulerProvider;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.time.DateFormatter;

import adapter.BaseRadioAdapter;

import java.util.List;

import dispose.AutoDisposeHelper;

/**
 * 兑换明细
 */
public class CoinExchangeDetailActivity extends BaseActivity {
    public CustomActionBar actionBar;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseRadioAdapter<ExchangeLogsBean.LogBean, BaseViewHolder> adapter;
    /**
     * Decides whether the next reply replaces the adapter data or is appended; it is cleared only
     * after a non-empty reply arrives.
     */
    public boolean firstLoad = true;
    /**
     * Paging cursor: the id of the last row received, sent with the next request; it is null for
     * the first request and after a refresh.
     */
    @Nullable
    public Long lastId;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_liao_coin_exchange_detail;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_coin_detail);

        actionBar.setStyle(getString(R.string.app_liao_coin_exchange_detail_title));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        initRecyclerView();
        requestLogs();
    }

    /**
     * The first load, each refresh and each load-more all come through here; the page size 20 must
     * match the pageSize that onLogsLoaded compares against.
     */
    public final void requestLogs() {
        SelfRepository.getInstance()
                .fetchExchangeLogs(lastId, 20)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onLogsLoaded, this::onLoadError);
    }

    public final void initRecyclerView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reset before requesting so the reply replaces the rows instead of being appended
                // after stale ones.
                firstLoad = true;
                lastId = null;
                requestLogs();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestLogs();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRadioAdapter<ExchangeLogsBean.LogBean, BaseViewHolder>(R.layout.app_item_coin_exchange_detail) {
            @Override
            public void convert(BaseViewHolder helper, ExchangeLogsBean.LogBean item) {
                helper.setText(R.id.tv_exchange_type, item.getTransactionName());
                helper.setText(R.id.tv_exchange_date, DateFormatter.format(item.getTime(), CoinExchangeDetailActivity.this.getString(R.string.app_coin_detail_item_time)));
                // Positive amounts get a plus sign and the first color, e.g. 5 shows as "+5"; zero
                // and negatives print as they are in the second color, e.g. -3 shows as "-3" and 0
                // as "0".
                if (item.getNum() > 0) {
                    helper.setText(R.id.tv_exchange_num, "+" + item.getNum());
                    helper.setTextColor(R.id.tv_exchange_num, Color.parseColor("#3E9CFF"));
                } else {
                    helper.setTextColor(R.id.tv_exchange_num, Color.parseColor("#FF8696"));
                    helper.setText(R.id.tv_exchange_num, String.valueOf(item.getNum()));
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    public final void onLogsLoaded(ExchangeLogsBean logsBean) {
        List<ExchangeLogsBean.LogBean> list = logsBean.getLogs();
        // An empty page leaves lastId and firstLoad unchanged, so a later load-more sends the same
        // cursor again.
        if (list.isEmpty()) {
            if (firstLoad) {
                // Clears rows from an earlier load when a refresh comes back empty.
                adapter.setNewData(list);
            }
            // Installs the empty layout only when none with children is set yet, so repeated empty
            // replies do not inflate it again.
            if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                adapter.setEmptyView(R.layout.app_recyclerview_empty);
            }
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);
        } else {
            if (firstLoad) {
                firstLoad = false;
                adapter.setNewData(list);
                refreshLayout.finishRefresh(true);
            } else {
                adapter.addData(list);
            }
            int pageSize = 20;
            // A short page is taken as the end of the log: with 13 rows (fewer than 20) the footer
            // finishes after a 1000 ms delay and is marked as having no more data, while a full
            // page of 20 leaves load-more available.
            if (list.size() < pageSize) {
                refreshLayout.finishLoadMore(1000, true, true);
            } else {
                refreshLayout.finishLoadMore(true);
            }
            // Advance the cursor to the last row's id so the next load-more continues after it.
            lastId = list.get(list.size() - 1).getId();
        }
    }

    /**
     * Logs the failure and ends both indicators as failed; paging state is untouched, so pulling
     * again retries with the same cursor.
     */
    public final void onLoadError(Throwable throwable) {
        ServiceLocator.get(Logger.class).error(throwable);
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

}
