/*
 * Shows who visited the current user's profile, in one of two modes chosen from the self user's
 * gender value and VIP status. When gender is 0 or the user is VIP, loadVisitorList pages through
 * the full visitor list in a pull-to-refresh RecyclerView. Otherwise loadPreviewVisitors fetches
 * visit info plus the first three visitors and shows avatars, a count and a button to the VIP
 * center. Both loaders first call disposePendingRequests, so only the newest request stays in
 * disposables. canViewVisitors and page are shared state that onSelfUserInfoChanged reads to
 * switch modes when an EventBus event arrives. initWindow must bind the views and build the
 * adapter before any load, because the response callbacks use refreshLayout and adapter.
 */
package com.evdarex.sliao.ui.mine;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import io.github.florent37.shapeofview.shapes.CircleView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.visit.beans.InfoBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;

import app.common.DicUtils;

import app.time.DateFormatter;

import app.holder.SelfUserInfoChangedEvent;

import app.inject.ServiceLocator;

import app.model2.DicSelections;
import app.model2.UserList;

import app.navigation.AppNavigator;

import text.StringFormatter;

import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;
import app.util.ViewUtil;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Single;

// 我的访客
public class MyVisitorListActivity extends BaseActivity {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<UserList.UserEntry, BaseViewHolder> adapter;
    public TextView tvUserNum;

    public TextView tvVisitorTip;
    public TextView tvExplain;
    public LinearLayout llUserItem;
    public CustomActionBar actionBar;
    /**
     * The 1-based number of the latest full-list page requested. onLoadMore increments it before
     * requesting, refresh and the mode switch reset it to 1, and loadVisitorList's error handler
     * rolls it back.
     */
    public int page = 1;
    /**
     * Sent to getVisitorList as the page size, and also used to detect the last page: a response
     * with fewer than 10 entries turns load-more off.
     */
    public final int pageSize = 10;
    /**
     * True while the full-list mode is active. onSelfUserInfoChanged compares the new eligibility
     * against it, so a repeated event for the same mode does not reload.
     */
    public boolean canViewVisitors = false;
    public ConstraintLayout emptyLayout;
    public TextView btnConfirm;
    /**
     * Holds the one in-flight request. disposePendingRequests swaps in a new instance after
     * disposing, because a disposed CompositeDisposable immediately disposes anything added to it
     * later.
     */
    public CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Static bridge that forwards a click to the activity's openVipCenter.
     */
    public static void onVipBannerClick(MyVisitorListActivity activity, View view) {
        activity.openVipCenter(view);
    }

    /**
     * Opens the VIP page through AppNavigator. btnConfirm in the preview mode uses it.
     */
    private void openVipCenter(View view) {
        AppNavigator.getInstance().toMyVip(this);
    }

    /**
     * Requests one page of visitors: page 1 replaces the adapter list and later pages append to
     * it. Any earlier request is cancelled first, so a refresh started during a load-more wins.
     * The subscription is also tied to ON_DESTROY through AutoDispose.
     */
    public final void loadVisitorList(int page) {
        disposePendingRequests();
        disposables.add(MainRepository.getInstance().getVisitorList(page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // doFinally runs after success, error or disposal, so the refresh and
                    // load-more indicators always stop.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // The empty layout is installed only when adapter.getEmptyLayout() is null or has no
                    // children, so one already in place is not set again.
                    if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(userList -> {
                    // This is the page parameter captured by this call, not the field, so each
                    // result is placed according to the page it was requested for.
                    if (page ==1) {
                        adapter.setList(userList.getUsers());
                    } else {
                        adapter.addData(userList.getUsers());
                    }
                    // Example: with pageSize 10, a response of 7 users marks no more data. A
                    // response of exactly 10 keeps load-more on, even if the next page turns out
                    // empty.
                    refreshLayout.setNoMoreData(userList.getUsers().size() < pageSize);
                    // The list panel stays hidden, as set by initWindow and the mode switch, until
                    // the first successful response.
                    refreshLayout.setVisibility(View.VISIBLE);
                }, throwable -> {
                    // A failed later page is requested again on the next load-more.
                    if (page > 1 && this.page == page) {
                        // Example: load-more set the field to 3 and page 3 failed, so the field
                        // goes back to 2. The this.page check skips the rollback when a refresh
                        // has already reset the field to 1.
                        this.page = page - 1;
                    }
                    ServiceLocator.get(Logger.class).error(throwable);
                }));
    }


    /**
     * Preview mode zips visit info with the first 3 visitors, so both arrive together. If either
     * request fails, zip fails, the error is only logged and the preview panel stays hidden.
     */
    public final void loadPreviewVisitors() {
        disposePendingRequests();
        disposables.add(Single.zip(
                        MainRepository.getInstance().getVisitInfo(),
                    MainRepository.getInstance().getVisitorList(1, 3),
                        MyVisitorListActivity::zipVisitorData
                )
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showVisitorSummary, ServiceLocator.get(Logger.class)::error));
    }

    /**
     * Packs both results as info first and list second. showVisitorSummary casts by this exact
     * order.
     */
    public static Object[] zipVisitorData(InfoBean infoBean, UserList userList) {
        return new Object[]{infoBean, userList};
    }

    /**
     * Clears the avatar row before filling it, so repeated previews do not stack avatars. It then
     * writes the visited count into the tip text and the "+N" badge, and reveals emptyLayout,
     * which holds the preview.
     */
    private void showVisitorSummary(Object[] result) throws Exception {
        InfoBean infoBean = (InfoBean) result[0];
        UserList userList = (UserList) result[1];
        llUserItem.removeAllViews();
        for (UserList.UserEntry userEntry : userList.getUsers()) {
            View view = createAvatarView(userEntry.getUser().getPortrait());
            llUserItem.addView(view);
        }
        // The count is inserted between the prefix and suffix strings with its own foreground
        // color.
        SpannableTextBuilder.with(tvVisitorTip)
                .append(getString(R.string.app_activity_user_visitor_focus_prefix))
                .append(String.valueOf(infoBean.getVisitedCount()))
                .setForegroundColor(Color.parseColor("#A282F7"))
                .append(getString(R.string.app_activity_user_visitor_focus_suffix))
                .create();
        tvUserNum.setText(StringFormatter.format("+%d", infoBean.getVisitedCount()));
        emptyLayout.setVisibility(View.VISIBLE);
    }

    public final void disposePendingRequests() {
        // Only a non-empty container is disposed and replaced; an empty one is kept as it is.
        if (disposables != null && disposables.size() > 0) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
    }

    /**
     * Builds one 53.67dp circular avatar with a 21dp end margin. The ImageView fills the
     * CircleView, which clips it to the circle shape.
     */
    public final View createAvatarView(String portrait) {
        CircleView circleView = new CircleView(this);
        int size = DensityUtils.dpToPx(53.67f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMarginEnd(DensityUtils.dpToPx(21));
        circleView.setLayoutParams(params);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().loadImage(this, portrait, imageView, 8, 8, null);
        circleView.addView(imageView);
        return circleView;
    }


    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Undoes the register call made at the end of initWindow, so events stop arriving once the
        // view is destroyed.
        SelfRepository.getInstance().getClient().unregister(this);
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_visitor_list;
    }

    /**
     * Binds views and builds the list, then picks the mode from the self user. With no self user
     * it returns before any load and before registering for events, so both panels keep the
     * visibility set in the layout.
     */
    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_violation);
        emptyLayout = findViewById(R.id.in_empty_nan);
        tvExplain = findViewById(R.id.tv_explain);
        btnConfirm = findViewById(R.id.btn_confirm);
        llUserItem = findViewById(R.id.ll_user_item);
        tvUserNum = findViewById(R.id.tv_user_num);
        tvVisitorTip = findViewById(R.id.tv_visitor_tip);

        actionBar.setStyle(getString(R.string.app_activity_user_visitor));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        SpannableTextBuilder.with(tvExplain)
                .append(getString(R.string.app_activity_user_visitor_open_vip_prefix))
                .appendImage(R.mipmap.app_vip_center_open_icon_nan_vip)
                .append(getString(R.string.app_activity_user_visitor_open_vip_suffix))
                .create();

        btnConfirm.setOnClickListener(this::openVipCenter);
        setupRecyclerView();
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }
        // Both panels start hidden; the chosen loader reveals its own panel only on success.
        emptyLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        // A gender value of 0 or VIP status gets the full list; every other case gets the preview.
        if (user.getGender() == 0 || SelfRepository.getInstance().isVip()) {
            canViewVisitors = true;
            loadVisitorList(page);
        } else {
            canViewVisitors = false;
            loadPreviewVisitors();
        }
        // Registered last, so events arrive only after the initial mode and request are set up.
        SelfRepository.getInstance().getClient().register(this);
    }

    public final void setupRecyclerView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));//设置 Header 为 经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));//设置 Footer 为 经典样式
        refreshLayout.setEnableLoadMore(true);
        // Load-more increments the page field before requesting, which lets loadVisitorList's
        // error path roll it back. Refresh resets it to 1.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 加载更多监听
                page = page + 1;
                loadVisitorList(page);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 下拉刷新监听
                page = 1;
                loadVisitorList(page);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Captured once when the adapter is built. Later changes to the self user do not change
        // which rows show a city.
        TUser currentUser = SelfRepository.getInstance().getSelfUser();
        (adapter = new BaseQuickAdapter<UserList.UserEntry, BaseViewHolder>(R.layout.app_item_visitor_user) {
            @Override
            public void convert(@NonNull BaseViewHolder baseViewHolder, @Nullable UserList.UserEntry userEntry) {
                ImageLoader.getInstance().load(getContext(), userEntry.getUser().getPortrait(), baseViewHolder.getView(R.id.iv_user_avatar), null);
                baseViewHolder.setText(R.id.tv_user_name, userEntry.getUser().getNickName());
                //展示配置信息
                StringBuffer sb = new StringBuffer();
                // The city is shown only when the viewer's own gender value is 0 and the entry has
                // a city.
                if (currentUser != null && currentUser.getGender() == 0 && userEntry.getExtendInfo() != null && userEntry.getExtendInfo().getCity() != null) {
                    sb.append(userEntry.getExtendInfo().getCity());
                }
                TUserExtendInfo extendInfo = userEntry.getExtendInfo();
                if (extendInfo != null) {
                    DicSelections dicSelections = DicUtils.buildDicSet(extendInfo.getAttributes());
                    if (dicSelections != null && dicSelections.getGenderDic() != null) {
                        // Parts are joined with " | " only between non-empty parts. Example: no
                        // city, a gender name and a job give "gender | job"; a job alone gives
                        // just the job.
                        if (!TextUtils.isEmpty(sb)) {
                            sb.append(" | ");
                        }
                        sb.append(dicSelections.getGenderDic().getName());
                    }
                }
                if(!TextUtils.isEmpty(userEntry.getUser().getJob())) {
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(" | ");
                    }
                    sb.append(userEntry.getUser().getJob());
                }
                baseViewHolder.setText(R.id.tv_user_info, sb);
                // With an empty info line, name and time get larger margins (24 and 30); otherwise
                // both get 16.
                if(sb.length() == 0) {
                    ViewUtil.setMarginTop(baseViewHolder.getView(R.id.tv_user_name), 24);
                    ViewUtil.setMarginBottom(baseViewHolder.getView(R.id.tv_time), 30);
                } else {
                    ViewUtil.setMarginTop(baseViewHolder.getView(R.id.tv_user_name), 16);
                    ViewUtil.setMarginBottom(baseViewHolder.getView(R.id.tv_time), 16);
                }
                baseViewHolder.setGone(R.id.iv_is_authentication, !userEntry.getUser().getIsCertified());
                baseViewHolder.setGone(R.id.iv_real_authentication, !userEntry.getUser().getIsRealPerson());
                // The time shown is the entry's join time, formatted to minutes.
                baseViewHolder.setText(R.id.tv_time, DateFormatter.format(userEntry.getJoinTime(), "yyyy-MM-dd HH:mm"));
                // The visit count is the entry's rank value, and the plural suffix is chosen by
                // that same number.
                SpannableTextBuilder.with((TextView) baseViewHolder.getView(R.id.tv_visit_num))
                        .append(getString(R.string.app_activity_user_visitor_visit_prefix))
                        .append(String.valueOf(userEntry.getRank()))
                        .setForegroundColor(Color.parseColor("#F84F88"))
                        .append(getResources().getQuantityString(R.plurals.app_activity_user_visitor_visit_suffix, userEntry.getRank()))
                        .create();
            }
        }).setOnItemClickListener(this::onVisitorItemClick);
        recyclerView.setAdapter(adapter);
    }

    private void onVisitorItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the entry from the adapter field rather than the callback parameter, then opens
        // that user's home page by user id.
        UserList.UserEntry userEntry = this.adapter.getItem(position);
        AppNavigator.getInstance().openUserHome(this, userEntry.getUser().getUserId());
    }


    /**
     * Runs on the main thread. The mode switches only when the new eligibility differs from
     * canViewVisitors; a null user is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        TUser user = event.getUser();
        if (user == null) {
            return;
        }
        if ((user.getGender() == 0 || SelfRepository.getInstance().isVip())) {
            if (canViewVisitors) {
                return;
            }
            canViewVisitors = true;
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            // Reset so the full list starts again from its first page.
            page = 1;
            loadVisitorList(page);
        } else {
            if (!canViewVisitors) {
                return;
            }
            canViewVisitors = false;
            emptyLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            loadPreviewVisitors();
        }
    }
}
