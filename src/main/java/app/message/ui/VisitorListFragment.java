/*
 * Shows who visited the current user in one of two modes chosen from the self user. Gender 0 or
 * VIP users get a paged, pull-to-refresh list of visitors, and others get a summary with the total
 * visit count, avatars from a visitor page of size 3 and a button to the VIP center. initViews
 * runs on the first resume after the view is created: it builds the views, picks the mode and
 * registers with the self repository's client, so onSelfUserInfoChanged can switch modes later.
 * Each load first cancels the previous request held in the shared CompositeDisposable, and results
 * are handled on the main thread.
 */
package app.message.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import adapter.BaseRadioAdapter;
import app.api.Logger;
import base.BaseFragment;
import app.common.DicUtils;
import app.gesture.GestureCallback;
import app.gesture.GestureHandler;
import app.holder.SelfUserInfoChangedEvent;
import app.inject.ServiceLocator;
import dispose.AutoDisposeHelper;
import app.model2.DicSelections;
import app.model2.UserList;
import app.navigation.AppNavigator;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import schedulers.SchedulerProvider;
import text.StringFormatter;
import app.time.DateFormatter;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;
import app.util.ThrottleClickListener;
import app.util.ViewUtil;
import io.reactivex.disposables.CompositeDisposable;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.Single;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class VisitorListFragment extends BaseFragment {

    private CustomActionBar actionBar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ConstraintLayout emptyView;
    private TextView explainView;
    private Button confirmButton;
    private LinearLayout userContainer;
    private TextView visitorCountView;
    private TextView visitorTipView;
    /**
     * Built in initViews and fed by every touch listener set in this class, so swipes on the list
     * or on any part of the summary reach the same detector.
     */
    private GestureDetector gestureDetector;
    /**
     * Last page loaded; load-more asks for the one after it. Page 1 replaces the list contents; any
     * higher page is appended to it.
     */
    private int pageIndex = 1;
    private BaseRadioAdapter<UserList.UserEntry, BaseViewHolder> adapter;
    /**
     * Serves both as the request size and as the end-of-data test: a page with fewer than 10 users
     * tells the refresh layout there is nothing more to load.
     */
    private final int pageSize = 10;
    /**
     * Optional receiver of swipes; the detector's callback checks it for null at swipe time, so
     * swipes are dropped while it is unset.
     */
    private GestureCallback listener;
    /**
     * True while the paged list is the active mode, false while the summary is;
     * onSelfUserInfoChanged compares against it so it reloads only when the mode actually changes.
     */
    private boolean vipMode = false;
    /**
     * Holds the running request; clearDisposables may swap in a new instance, so code must read
     * this field when it adds rather than keep an older reference.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public int getLayoutId() {
        return R.layout.app_activity_visitor_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The first resume builds everything. Later resumes, while the view still exists, start an
        // automatic refresh, which the listener from initRecyclerView turns into a reload of page
        // 1.
        if (!initialized) {
            initialized = true;
            initViews();
        } else {
            Log.d("访客", "再次刷新~~");
            refreshLayout.autoRefresh();
        }
        super.onResume();
    }

    /**
     * Set before initViews runs, so the views are built once per fragment view.
     */
    boolean initialized = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops event delivery to a fragment whose views are gone; clearing the flag and resetting
        // the page make the next onResume rebuild from page 1.
        SelfRepository.getInstance().getClient().unregister(this);
        initialized = false;
        pageIndex = 1;
    }

    private void initViews() {
        Context context = requireContext();
        gestureDetector = new GestureDetector(context, new GestureHandler(new GestureCallback() {
            @Override
            public void onSwipeLeft() {
                if (listener != null) {
                    listener.onSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (listener != null) {
                    listener.onSwipeRight();
                }
            }
        }));

        actionBar = (CustomActionBar) findView(R.id.actionbar);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_refresh);
        recyclerView = (RecyclerView) findView(R.id.rv_violation);
        emptyView = (ConstraintLayout) findView(R.id.in_empty_nan);
        explainView = (TextView) findView(R.id.tv_explain);
        confirmButton = (Button) findView(R.id.btn_confirm);
        userContainer = (LinearLayout) findView(R.id.ll_user_item);
        visitorCountView = (TextView) findView(R.id.tv_user_num);
        visitorTipView = (TextView) findView(R.id.tv_visitor_tip);
        actionBar.setStyle(getString(R.string.app_activity_user_visitor));
        actionBar.setVisibility(View.GONE);

        SpannableTextBuilder.with(explainView)
                .append(getString(R.string.app_activity_user_visitor_open_vip_prefix))
                .appendImage(R.mipmap.app_vip_center_open_icon_nan_vip)
                .append(getString(R.string.app_activity_user_visitor_open_vip_suffix))
                .create();
        // The cast turns the method reference into a ThrottleClickListener, so repeated taps on
        // the button are throttled before openVipCenter runs.
        confirmButton.setOnClickListener((ThrottleClickListener) this::openVipCenter);
        // Runs before the self-user check, so the refresh layout and adapter exist even when the
        // method returns early.
        initRecyclerView();
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Without a self user neither container changes and the fragment does not register, so no
        // later event can pick a mode.
        if (user == null) {
            return;
        }
        // Both containers stay hidden until data arrives: onPageLoaded shows the list and
        // showVisitorData shows the summary.
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        // Gender 0 or VIP users get the full paged list; others get the locked summary.
        if (user.getGender() == 0 || SelfRepository.getInstance().isVip()) {
            vipMode = true;
            reloadPage(pageIndex);
        } else {
            vipMode = false;
            loadVisitorList();
        }
        // Registered only after vipMode is set, so the first incoming change is compared against
        // the mode just chosen.
        SelfRepository.getInstance().getClient().register(this);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initRecyclerView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the page after the last loaded one; pageIndex advances only in
                // onPageLoaded, so a failed load-more asks for the same page again next time.
                reloadPage(pageIndex + 1);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting the field first means a later load-more continues from page 2 even if
                // this refresh fails.
                pageIndex = 1;
                reloadPage(pageIndex);
            }
        });
        if (gestureDetector != null) {
            recyclerView.setOnTouchListener(this::onRecyclerTouch);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Read once and captured by the adapter, so a later change of gender does not alter which
        // rows show the city until the view is rebuilt.
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        adapter = new BaseRadioAdapter<UserList.UserEntry, BaseViewHolder>(R.layout.app_item_visitor_user) {
            @Override
            public void convert(BaseViewHolder helper, UserList.UserEntry item) {
                ImageLoader.getInstance().loadImage(getContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_user_avatar), null);
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                // The info line joins up to three parts with " | ": the city (only when the self
                // user has gender 0), the gender dictionary name, then the job; a city and a job
                // with no gender entry give "city | job".
                StringBuffer info = new StringBuffer();
                if (selfUser != null && selfUser.getGender() == 0 && item.getExtendInfo() != null && item.getExtendInfo().getCity() != null) {
                    info.append(item.getExtendInfo().getCity());
                }
                TUserExtendInfo extendInfo = item.getExtendInfo();
                if (extendInfo != null) {
                    DicSelections set = DicUtils.buildDicSet(extendInfo.getAttributes());
                    if (set != null && set.getGenderDic() != null) {
                        if (!TextUtils.isEmpty(info)) {
                            info.append(" | ");
                        }
                        info.append(set.getGenderDic().getName());
                    }
                }
                if (!TextUtils.isEmpty(item.getUser().getJob())) {
                    if (!TextUtils.isEmpty(info)) {
                        info.append(" | ");
                    }
                    info.append(item.getUser().getJob());
                }
                helper.setText(R.id.tv_user_info, info);
                // An empty info line gives the name a 24 top margin and the time a 30 bottom
                // margin; otherwise both margins are 16.
                if (info.length() == 0) {
                    ViewUtil.setMarginTop(helper.getView(R.id.tv_user_name), 24.0f);
                    ViewUtil.setMarginBottom(helper.getView(R.id.tv_time), 30.0f);
                } else {
                    ViewUtil.setMarginTop(helper.getView(R.id.tv_user_name), 16.0f);
                    ViewUtil.setMarginBottom(helper.getView(R.id.tv_time), 16.0f);
                }

                helper.setGone(R.id.iv_is_authentication, !item.getUser().getIsCertified());
                helper.setGone(R.id.iv_real_authentication, !item.getUser().getIsRealPerson());
                helper.setText(R.id.tv_time, DateFormatter.format(item.getJoinTime(), "yyyy-MM-dd HH:mm"));
                // Visit text: the prefix, the highlighted rank, then a suffix whose plural form is
                // chosen by that same rank.
                SpannableTextBuilder.with(helper.getView(R.id.tv_visit_num))
                        .append(VisitorListFragment.this.getString(R.string.app_activity_user_visitor_visit_prefix))
                        .append(String.valueOf(item.getRank())).setForegroundColor(Color.parseColor("#F84F88"))
                        .append(VisitorListFragment.this.getResources().getQuantityString(R.plurals.app_activity_user_visitor_visit_suffix, item.getRank()))
                        .create();
            }
        };
        adapter.setOnItemClickListener(this::onVisitorItemClick);
        recyclerView.setAdapter(adapter);
    }

    private void onVisitorItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Looks the row up on the adapter field by position and opens that user's home page by id.
        UserList.UserEntry user = this.adapter.getItem(position);
        AppNavigator.getInstance().openUserHome(getActivity(), user.getUser().getUserId());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void loadVisitorList() {
        // Summary mode: cancels any running request, then waits for both the visit totals and a
        // first visitor page of size 3, pairing them as InfoBean then UserList in zip order.
        clearDisposables();
        Single<Object[]> result = Single.zip(MainRepository.getInstance().getVisitInfo(), MainRepository.getInstance().getVisitorList(1, 3), (a, b) -> new Object[]{a, b});
        // Results arrive on the main thread and are dropped once the fragment is destroyed; errors
        // only go to the Logger, which leaves both containers hidden.
        disposables.add(
                result.observeOn((SchedulerProvider.mainThread()))
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::showVisitorData, ServiceLocator.get(Logger.class)::error)
        );
    }

    /**
     * The parameter shadows the field; the field changes only when the page arrives, in
     * onPageLoaded.
     */
    private void reloadPage(int pageIndex) {
        clearDisposables();
        Single<UserList> disposable = MainRepository.getInstance().getVisitorList(pageIndex, pageSize);
        // doFinally calls onLoadComplete after success, error or disposal, so the refresh and
        // load-more indicators stop in every case.
        disposables.add(
                disposable
                        .observeOn((SchedulerProvider.mainThread()))
                        .doFinally(this::onLoadComplete)
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(list -> onPageLoaded(pageIndex, list), ServiceLocator.get(Logger.class)::error)
        );
    }

    private void onPageLoaded(int pageIndex, UserList list) throws Exception {
        // Records the page as loaded, so the next load-more asks for this page plus one.
        this.pageIndex = pageIndex;
        if (pageIndex == 1) {
            adapter.setList(list.getUsers());
        } else {
            adapter.addData(list.getUsers());
        }
        // A short page marks the end: 7 users out of 10 turn off load-more, while a full page of
        // 10 leaves it on and the next request decides.
        refreshLayout.setNoMoreData(list.getUsers().size() < pageSize);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void onLoadComplete() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // Sets the empty layout only when none exists or it has no children, so repeated loads do
        // not inflate it again.
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }

    private void showVisitorData(Object[] objects) throws Exception {
        // Indexes 0 and 1 follow the order of the two sources passed to Single.zip in
        // loadVisitorList.
        InfoBean total = (InfoBean) objects[0];
        UserList visitorList = (UserList) objects[1];
        // Old avatars are removed first, so repeated summary loads do not stack up in the row.
        userContainer.removeAllViews();
        for (UserList.UserEntry user : visitorList.getUsers()) {
            userContainer.addView(createAvatarView(user.getUser().getPortrait()));
        }
        SpannableTextBuilder.with(visitorTipView)
                .append(getString(R.string.app_activity_user_visitor_focus_prefix))
                .append(String.valueOf(total.getVisitedCount()))
                .setForegroundColor(Color.parseColor("#A282F7"))
                .append(getString(R.string.app_activity_user_visitor_focus_suffix))
                .create();

        // The same count again as "+N"; a count of 12 shows "+12".
        visitorCountView.setText(StringFormatter.format("+%d", total.getVisitedCount()));
        emptyView.setVisibility(View.VISIBLE);
        // Each summary view sends its touches to the detector, so swipes work anywhere on the
        // summary, the button included.
        if (gestureDetector != null) {
            emptyView.setOnTouchListener(this::onEmptyViewTouch);
            explainView.setOnTouchListener(this::onExplainTouch);
            confirmButton.setOnTouchListener(this::onConfirmTouch);
            userContainer.setOnTouchListener(this::onContainerTouch);
            visitorCountView.setOnTouchListener(this::onVisitorCountTouch);
            visitorTipView.setOnTouchListener(this::onTipTouch);
        }
    }


    private View createAvatarView(String url) {
        CircleView circleView = new CircleView(getContext());
        // A circle 53.67dp on each side with a 21dp end margin, holding a center-cropped image
        // that fills it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(53.67f), DensityUtils.dpToPx(53.67f));
        layoutParams.setMarginEnd(DensityUtils.dpToPx(21.0f));
        circleView.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader.getInstance().loadImageWithSize(getContext(), url, imageView, 8, 8, null);
        circleView.addView(imageView);
        return circleView;
    }

    public void openVipCenter(View view) {
        AppNavigator.getInstance().toMyVip(getActivity());
    }

    /**
     * Each touch handler returns what the detector reports, so an event counts as handled only
     * when the detector consumes it.
     */
    private boolean onEmptyViewTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onExplainTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onConfirmTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onContainerTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onVisitorCountTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onTipTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private boolean onRecyclerTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void clearDisposables() {
        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one
        // replaces it after disposing; an empty one has nothing to cancel and is kept.
        if (disposables != null && disposables.size() > 0) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        // Delivered on the main thread. A null user is ignored; otherwise the mode is worked out
        // by the same rule as in initViews and a reload happens only when it changes: a user who
        // becomes VIP switches from the summary to page 1 of the list once, and later events with
        // the same status return early.
        TUser user = event.getUser();
        if (user == null) {
            return;
        }
        if (user.getGender() == 0 || SelfRepository.getInstance().isVip()) {
            if (vipMode) {
                return;
            }
            vipMode = true;
            // Hides both containers until the new data arrives; onPageLoaded shows the list again.
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            pageIndex = 1;
            reloadPage(pageIndex);
        } else {
            if (!vipMode) {
                return;
            }
            vipMode = false;
            // Hides both containers until the new data arrives; showVisitorData shows the summary
            // again.
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            loadVisitorList();
        }
    }
}
