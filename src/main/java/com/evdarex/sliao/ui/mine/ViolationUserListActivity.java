/*
 * Loads pages of BlockListBean users from MainRepository into a BaseQuickAdapter inside a
 * SmartRefreshLayout. Refresh always asks for page 1 and load more asks for page + 1. Both go
 * through loadPage to showPage, which replaces the list for page 1, appends for later pages, and
 * records the page number only once data arrives. The refresh and load-more indicators are stopped
 * in doFinally on success, on error and on disposal.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BlockListBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.mine.click.ViolationUserListClickListener;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import app.util.ImageLoader;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

/**
 * The public list of users punished for violations, paged with pull to refresh and load more. A
 * row opens the user's home page.
 */
public class ViolationUserListActivity extends BaseActivity {
    /**
     * Sent to the server as the page size and also used as the threshold for deciding that no more
     * data is left.
     */
    public static final int PAGE_SIZE = 20;

    public SmartRefreshLayout refreshLayout;
    public BaseQuickAdapter<BlockListBean.UserBean, BaseViewHolder> adapter;
    /**
     * The page last asked for; pages start at 1.
     */
    public int page = 1;

    /**
     * Static entry for the back button's click listener; it closes the screen.
     */
    public static void handleClick(ViolationUserListActivity activity, View view) {
        activity.finish();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_violation_user_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        findViewById(R.id.iv_header_back).setOnClickListener(new ViolationUserListClickListener(this));
        refreshLayout = findViewById(R.id.srl_refresh);
        refreshLayout.setOnRefreshListener(layout -> loadPage(1));
        // Reads page at the moment of the gesture. Since page only advances in showPage, a failed
        // load leaves it unchanged and the next load more asks for the same page again.
        refreshLayout.setOnLoadMoreListener(layout -> loadPage(page + 1));

        adapter = new BaseQuickAdapter<BlockListBean.UserBean, BaseViewHolder>(R.layout.app_item_violation_user) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, BlockListBean.UserBean item) {
                holder.setText(R.id.tv_name, item.getNickname());
                // The user id is turned into a string and placed into the app_mine_id format.
                holder.setText(R.id.tv_user_id, getString(R.string.app_mine_id, String.valueOf(item.getUserId())));
                ImageLoader.getInstance().loadAvatar(getContext(), item.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar), null);
            }
        };
        // The position indexes the adapter's current list, so it matches the data last set or
        // appended.
        adapter.setOnItemClickListener((baseAdapter, view, position) ->
                AppNavigator.getInstance().openUserHome(this, adapter.getItem(position).getUserId()));
        androidx.recyclerview.widget.RecyclerView list = findViewById(R.id.rv_violation);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The first load takes the same path as a pull to refresh.
        loadPage(1);
    }

    public final void loadPage(int pageNo) {
        MainRepository.getInstance().loadViolationUserPage(pageNo, PAGE_SIZE)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                })
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> showPage(pageNo, bean.getUsers() == null ? null : Arrays.asList(bean.getUsers())), ServiceLocator.get(Logger.class)::error);
    }

    private void showPage(int pageNo, List<BlockListBean.UserBean> users) {
        if (users == null) {
            users = new ArrayList<>();
        }
        // page moves only here, after a successful load.
        page = pageNo;
        if (pageNo == 1) {
            // setList replaces everything shown, so a refresh drops rows from earlier pages.
            adapter.setList(users);
        } else {
            adapter.addData(users);
        }
        // With PAGE_SIZE 20, a page of 20 keeps load more enabled, while a page of 7 or an empty
        // page marks the end. A full last page therefore needs one more, empty, request before
        // load more stops.
        refreshLayout.setNoMoreData(users.size() < PAGE_SIZE);
    }
}
