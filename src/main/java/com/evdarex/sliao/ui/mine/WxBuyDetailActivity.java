/*
 * Shows a paged list of WeChat purchase log entries loaded from SelfRepository, with
 * pull-to-refresh and load-more. The userId of the last row is the cursor for the next page:
 * refresh clears it and sets firstLoad, and load-more sends it as it stands. A non-empty first
 * page replaces the rows and later pages append to them. Each row shows the user id as a
 * description, the time, a signed and colored income, and a status label picked by state.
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
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.WeChatBuLog;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.WeChatBuLog.WxBuyLog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.SelfRepository;
import app.util.DensityUtils;

import schedulers.SchedulerProvider;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.util.SpannableTextBuilder;

import adapter.BaseRadioAdapter;

import java.util.List;

import dispose.AutoDisposeHelper;

public class WxBuyDetailActivity extends BaseActivity {

    /**
     * A page with fewer than 20 entries ends paging; the value is not sent with the request.
     */
    public final int pageSize = 20;
    public SmartRefreshLayout refreshLayout;
    /**
     * Stays true until a non-empty page arrives; it decides between replacing the rows and
     * appending to them.
     */
    public boolean firstLoad = true;
    public RecyclerView recyclerView;
    /**
     * Paging cursor: null asks for the first page, otherwise it is the userId of the last row
     * loaded.
     */
    public Long lastUserId = null;
    public BaseRadioAdapter<WxBuyLog, BaseViewHolder> adapter;

    public final void loadLogs() {
        SelfRepository.getInstance()
                .fetchWeChatBuLog(lastUserId)
                .observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(log -> onLogsLoaded(log), t -> onLoadError(t));
    }

    private void onLogsLoaded(WeChatBuLog log) throws Exception {
        // Both are finished because the same callback serves refresh and load-more.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        List<WxBuyLog> wxBuyLogs = log.getLogs();
        // An empty first page (after opening or a refresh) clears the rows; a later empty page
        // keeps them. The empty layout is set only when none is in place yet, so repeated empty
        // loads do not inflate it again.
        if (wxBuyLogs.isEmpty()) {                                    //空数据显示空布局
            if (firstLoad) {
                adapter.setList(wxBuyLogs);
            }
            if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                adapter.setEmptyView(R.layout.app_recyclerview_empty);
            }
        } else {                                  //有数据
            if (firstLoad) {
                firstLoad = false;
                adapter.setList(wxBuyLogs);
            } else {
                adapter.addData(wxBuyLogs);
            }
            // Advances the cursor. For example, if a page ends with userId 98, the next load-more
            // sends 98.
            lastUserId = wxBuyLogs.get(wxBuyLogs.size() - 1).getUserId();
        }
        // With 20 entries more loading stays enabled; with 7, or an empty page, it is turned off.
        refreshLayout.setNoMoreData(wxBuyLogs.size() < pageSize);
    }

    private void onLoadError(Throwable t) throws Exception {
        ServiceLocator.get(Logger.class).error(t);
        // Marks the refresh or load-more as failed; firstLoad and the cursor are unchanged, so a
        // retry asks for the same page again.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_coin_detail;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        CustomActionBar actionbar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_detail);
        actionbar.setStyle(getString(R.string.app_activity_wechat_buy_list));
        initList();
    }


    public final void initList() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));//加载头部
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));  //加载尾部
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {  //加载更多
                loadLogs();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {      //刷新
                // Resets paging so the reply replaces the rows instead of being appended to them.
                firstLoad = true;
                lastUserId = null;
                loadLogs();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BaseRadioAdapter<WxBuyLog, BaseViewHolder>(R.layout.app_item_coin_detail) {
            @Override
            public void convert(BaseViewHolder holder, WxBuyLog item) {
                if (TextUtils.isEmpty(item.getUserId() + "")) {
                    holder.setText(R.id.tv_desc, "" + item.getUserId());
                } else {
                    // The description text is built from the row's userId.
                    setDescWithLink((TextView) holder.getView(R.id.tv_desc), "" + item.getUserId());
                }
                holder.setText(R.id.tv_time, item.getCreateTime());
                // Positive income gets a plus sign and blue text; zero or negative values are
                // shown as they are in red, for example -5 as "-5".
                if (item.getIncome() > 0) {
                    holder.setText(R.id.tv_num, "+" + item.getIncome());
                    holder.setTextColor(R.id.tv_num, Color.parseColor("#3E9CFF"));
                } else {
                    holder.setTextColor(R.id.tv_num, Color.parseColor("#FF8696"));
                    holder.setText(R.id.tv_num, String.valueOf(item.getIncome()));
                }
                // State 1 selects the first label and any other value selects the second.
                holder.setText(R.id.tv_remain, item.getState() == 1 ? "已到账" : "审核中");
            }
        };
        recyclerView.setAdapter(adapter);
        // Starts the refresh listener, which makes the first request with a null cursor.
        refreshLayout.autoRefresh();
    }

    /**
     * Expects text of the form prefix[number]suffix. For "Paid [123] ok", s1 is ["Paid ", "123]
     * ok"], s2 is ["123", " ok"] and userId is 123; the id is shown blue, padded with spaces and
     * clickable. Text with no bracket, a non-numeric id, or nothing after "]" throws, and the
     * plain text is shown instead.
     */
    public final void setDescWithLink(TextView tvDesc, String s) {
        long userId;
        try {
            String[] s1 = s.split("\\[");
            String[] s2 = s1[1].split("]");
            userId = Long.parseLong(s2[0]);
            SpannableTextBuilder.with(tvDesc)
                    .append(s1[0]).setForegroundColor(0xFF242A38).setFontSize(DensityUtils.dpToPxWithContext(this, 14f), false)
                    .append(" " + s2[0] + " ").setForegroundColor(0xFF429AFD).setFontSize(DensityUtils.dpToPxWithContext(this, 14f), false)
                    .clickable(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            //点击用户id进入个人主页
                            AppNavigator.getInstance().openUserHome(WxBuyDetailActivity.this, userId);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the link color but drops the default underline.
                            ds.setUnderlineText(false);
                        }
                    })
                    .append(s2[1]).setForegroundColor(0xFF242A38).setFontSize(DensityUtils.dpToPxWithContext(this, 14f), false)
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
            tvDesc.setText(s);
        }


    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {       //保存数据
        super.onSaveInstanceState(outState);
    }

}
