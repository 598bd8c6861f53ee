/*
 * Shows a paged, pull-to-refresh list of match records fetched through RoomMatchManager.fetchLogs,
 * using the id of the last shown record as the paging cursor and a page size of 20. Every onResume
 * and every pull-down resets firstLoad and lastId and requests from the start, while pull-up
 * requests the next page with the stored lastId. showRecords decides whether a page replaces or
 * extends the adapter list, ends the refresh layout's indicators and advances lastId. The gender
 * passed through newArguments only chooses which text template each row uses for its amount.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.blankj.utilcode.util.LanguageUtils;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRadioAdapter;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.RoomMatchManager;
import app.util.ImageLoader;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.room.match.beans.LogsBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.IconResources;
import com.evdarex.sliao.util.TimeUtils;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import schedulers.SchedulerProvider;

import text.StringFormatter;

public class MatchRecordActivity extends BaseActivity {

    /**
     * The key is prefixed with the class name so it is distinct from other extras in the same
     * Bundle.
     */
    private static final String EXTRA_GENDER = MatchRecordActivity.class.getName() + ".gender";

    /**
     * Builds the start extras for this screen. initBeforeView reads the same key back, and because
     * Bundle.getInt defaults to 0, a missing key gives the income wording in rows.
     */
    public static Bundle newArguments(int gender) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_GENDER, gender);
        return arguments;
    }

    private CustomActionBar actionBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseRadioAdapter<LogsBean.LogBean, BaseViewHolder> adapter;
    /**
     * While true, the next non-empty result replaces the list instead of being appended to it.
     */
    private boolean firstLoad = true;
    /**
     * Paging cursor sent to fetchLogs. Null asks for the first page, and showRecords moves it to
     * the last record of each non-empty page.
     */
    private Long lastId = null;
    private int gender;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_match_record;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes precedence over the intent so gender survives recreation.
        // onSaveInstanceState writes it back under the same key.
        Bundle bundle = savedInstanceState != null
                ? savedInstanceState
                : getIntent().getExtras();
        gender = bundle.getInt(EXTRA_GENDER);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_match_record);

        actionBar.setStyle(getString(R.string.app_match_record_title));

        setupViews();
    }

    private void requestRecords() {
        // Results are delivered on the main thread and the subscription is disposed with the
        // activity lifecycle. On error both indicators are ended as failed so neither keeps
        // spinning, and the list is left as it was.
        RoomMatchManager.getInstance().fetchLogs(lastId, 20)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onRecordsLoaded, throwable -> {
                    ServiceLocator.get(Logger.class).error(throwable);
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                });
    }

    private void onRecordsLoaded(LogsBean response) throws Exception {
        // Arrays.asList wraps the logs array as a fixed-size list, which is then passed to
        // showRecords.
        showRecords(Arrays.asList(response.getLogs()));
    }

    private void setupViews() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // 上拉加载更多
                requestRecords();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 下拉刷新
                firstLoad = true;
                // Clearing the cursor and setting firstLoad makes the reply replace the current
                // rows instead of extending them.
                lastId = null;
                requestRecords();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        (adapter = new BaseRadioAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_match_record) {
            @Override
            public void convert(BaseViewHolder holder, LogsBean.LogBean data) {
                // The date pattern comes from a string resource and is formatted with the system
                // language's locale, so a new formatter is built for each bound row.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.app_coin_detail_item_time), LanguageUtils.getSystemLanguage());
                String date = simpleDateFormat.format(data.getStartTime()).trim();
                // The int cast binds before the division, so the millisecond difference is
                // narrowed first and then turned into seconds; for example, 125000 ms gives 125
                // seconds for the clock text.
                String time = TimeUtils.formatSecondsAsClock((int) (data.getEndTime() - data.getStartTime()) / 1000);
                holder.setText(R.id.tv_match_record_time, StringFormatter.format(getString(R.string.app_mine_match_my_record_time), date, time));
                holder.setText(R.id.tv_match_record_name, data.getUser().getNickName());

                // A gender of 0 uses the income template and any other value uses the recharge
                // template, both filled with the record's num.
                if (gender == 0) {
                    holder.setText(R.id.tv_match_record_content, StringFormatter.format(getString(R.string.app_mine_match_my_record_income), data.getNum()));
                } else {
                    holder.setText(R.id.tv_match_record_content, StringFormatter.format(getString(R.string.app_mine_match_my_record_recharge), data.getNum()));
                }

                ImageLoader.getInstance().loadImage(getContext(), data.getUser().getPortrait(), holder.getView(R.id.iv_avatar), null);
                ImageLoader.getInstance().loadResource(getContext(), IconResources.getInstance().getCharmIcon(data.getUser().getCharmLvl()),
                        holder.getView(R.id.iv_user_charm), null);
                ImageLoader.getInstance().loadResource(getContext(), IconResources.getInstance().getVipIcon(data.getUser().getLevel()),
                        holder.getView(R.id.iv_user_level), null);

            }
        }).setOnItemClickListener(this::openUserProfile);
        recyclerView.setAdapter(adapter);
    }

    private void openUserProfile(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The tapped item is cast back to LogBean, and its user's id opens that user's home page.
        AppNavigator.getInstance().openUserHome(this, ((LogsBean.LogBean) adapter.getItem(position)).getUser().getUserId());
    }

    private void showRecords(List<LogsBean.LogBean> records) {
        int size = records.size();
        if (size > 0) {
            if (firstLoad) {
                firstLoad = false;
                // Only the first non-empty page of a fresh load replaces the list and ends the
                // pull-down refresh.
                adapter.setList(records);
                refreshLayout.finishRefresh(true);
            } else {
                adapter.addData(records);
            }

            // A short page means the end was reached: for example, 7 records ends load-more after
            // a 1000 ms delay with no-more-data set, blocking further pulls, while a full 20
            // leaves load-more available.
            if (size < 20) {
                refreshLayout.finishLoadMore(1000, true, true);
            } else {
                refreshLayout.finishLoadMore(true);
            }

            // The next fetchLogs call continues after the last record of this page.
            lastId = records.get(size - 1).getId();
        } else {
            // An empty reply to a fresh load clears any old rows. On a later page the existing
            // rows stay.
            if (firstLoad) {
                adapter.setList(records);
            }
            // The empty view is set only when no empty layout exists or it has no children, so
            // repeated empty replies do not inflate it again.
            if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                adapter.setEmptyView(R.layout.app_recyclerview_empty);
            }
            refreshLayout.finishRefresh(true);
            refreshLayout.finishLoadMore(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes, the list is reloaded from the first page.
        firstLoad = true;
        lastId = null;
        requestRecords();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_GENDER, gender);
    }
}
