package app.dynamic.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import widget.BannerAdapter;
import app.holder.BannerChangedEvent;
import app.holder.InteractiveUnreadEvent;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.MomentProxy;
import app.util.DensityUtils;
import app.util.ViewUtil;

import schedulers.SchedulerProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.sliao.view.StickyScrollView;
import com.xiayueapp.love.R;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import base.BaseFragment;

import app.text.StringEmptyChecker;

import dispose.AutoDisposeHelper;

import app.gesture.GestureCallback;
import app.gesture.GestureHandler;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页-动态列表
 */
public class HomeDynamicFragment extends BaseFragment {
    public GestureDetector gestureDetector;
    public int currentTab = 0;
    public GestureCallback callback;
    public ImageView dynamicNoticeIcon;
    public ImageView createDynamicIcon;
    public StickyScrollView scrollView;
    public Banner banner;
    public TextView headerTitle;
    public TextView followTitle;
    public TextView unreadNumText;
    public final GestureCallback defaultGestureCallback = new GestureCallback() {

        @Override
        public void onSwipeToNext() {

        }

        @Override
        public void onSwipeToPrevious() {

        }
    };
    /**
     * Indexed by tab type (0 or 1). The attach and detach callbacks in initViews write slots by
     * getFlag(), and showFragment also appends to it.
     */
    public final List<DynamicListFragment> fragments = new ArrayList<>(2);
    /**
     * Tab types enabled by the hall config. Because this is a set, a type repeated in the config
     * string counts once.
     */
    public final Set<Integer> dynamicTypes = new HashSet<>();
    /**
     * Set on the first onResume so that initViews runs only once per instance.
     */
    public boolean initialized = false;

    public HomeDynamicFragment() {
    }

    @Override
    public View getStatusBarView() {
        return findView(R.id.vw_status);
    }

    /**
     * The callback is kept in a field, not in the arguments. An instance recreated by the system
     * therefore starts with a null callback, which is why the swipe forwarding in showFragment
     * checks for null.
     */
    public static HomeDynamicFragment newInstance(GestureCallback callback) {
        HomeDynamicFragment fragment = new HomeDynamicFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_dynamic_one;
    }

    /**
     * A non-empty banner array pushes the tab bar down to 115dp to make room for the carousel. A
     * null or empty array hides the banner and uses 15dp instead.
     */
    private void bindBanners(BannersBean bannersBean) throws Exception {
        BannersBean.BannerBean[] banners = bannersBean.getBanners();
        View barLayout = findView(R.id.cl_bar);
        if (banners != null && banners.length > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) barLayout.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dpToPx(115);
            barLayout.setLayoutParams(layoutParams);
            List<BannersBean.BannerBean> list = Arrays.asList(banners);
            banner.setAdapter(new BannerAdapter(list))
                    .addBannerLifecycleObserver(this)
                    .setIntercept(false)
                    .setIndicatorWidth(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4))
                    .setBannerRound(30)
                    .setIndicator(new CircleIndicator(getContext()));
            banner.setOnBannerListener(new BannerAdapter.BannerClickListener(requireActivity()));
        } else {
            banner.setVisibility(View.GONE);
            if (banner.getVisibility() == View.GONE) {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) barLayout.getLayoutParams();
                layoutParams.topMargin = DensityUtils.dpToPx(15);
                barLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Delivered on the main thread because loadBanners ends up touching views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChangedEvent(BannerChangedEvent bannerChangedEvent) {
        Log.d("banner", "收到onBannerChangedEvent");
        //更新banner数据
        loadBanners();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void callMomentsTabClick(HomeDynamicFragment homeDynamicFragment, View view) {
        homeDynamicFragment.onMomentsTabClick(view);
    }

    private void onMomentsTabClick(View view) {
        setCurrentTab(0);
    }

    public static void onMomentsTabClick(HomeDynamicFragment fragment, View view) {
        fragment.onMomentsTabClick(view);
    }

    public static void callFollowingTabClick(HomeDynamicFragment homeDynamicFragment, View view) {
        homeDynamicFragment.onFollowingTabClick(view);
    }

    private void onFollowingTabClick(View view) {
        setCurrentTab(1);
    }

    public static void onFollowingTabClick(HomeDynamicFragment fragment, View view) {
        fragment.onFollowingTabClick(view);
    }

    public static void callCreateDynamicClick(HomeDynamicFragment homeDynamicFragment, View view) {
        homeDynamicFragment.onCreateDynamicClick(view);
    }

    private void onCreateDynamicClick(View view) {
        AppNavigator.getInstance().toDynamicRelease(requireActivity());
    }

    public static void onCreateDynamicClick(HomeDynamicFragment fragment, View view) {
        fragment.onCreateDynamicClick(view);
    }

    private boolean onScrollTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public static void callNoticeClick(HomeDynamicFragment homeDynamicFragment, View view) {
        homeDynamicFragment.onNoticeClick(view);
    }

    private void onNoticeClick(View view) {
        AppNavigator.getInstance().toMessageInteraction(requireActivity());
    }

    public static void onNoticeClick(HomeDynamicFragment fragment, View view) {
        fragment.onNoticeClick(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MomentProxy.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractiveUnreadNumChanged(InteractiveUnreadEvent event) {
        loadUnreadCount();
    }

    /**
     * View setup is done on the first resume. The flag keeps later resumes from binding listeners
     * and fragments again.
     */
    @Override
    public void onResume() {
        if(!initialized) {
            initialized = true;
            initViews();
        }
        super.onResume();
    }

    /**
     * Runs after the next layout pass, because view sizes are still zero before layout.
     */
    public final void setupHeaderLayout() {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener fires only once. Otherwise every later layout pass
                // would reset the sizes.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                View cl_bar = findView(R.id.cl_bar);
                // The header height is everything above cl_bar.
                scrollView.setHeaderHeight(cl_bar.getTop());
                // The list area fills the rest of the scroll view below the bar. For example, an
                // 1800px view with a 120px bar gives 1680px.
                ViewUtil.setHeight(findView(R.id.fl_fragment_content), scrollView.getHeight() - cl_bar.getHeight());
            }
        });
    }

    /**
     * Zero or below hides the badge. Above 99 shows "99+", so 150 reads "99+" and 42 reads "42".
     */
    private void updateUnreadBadge(Integer unreadNum) throws Exception {
        if (unreadNum > 0) {
            unreadNumText.setVisibility(View.VISIBLE);
            unreadNumText.setText(unreadNum > 99 ? "99+" : String.valueOf(unreadNum));
        } else {
            unreadNumText.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新动态
     */
    public void refresh() {
        if(!initialized) {
            DynamicListFragment fragment;
            if(dynamicTypes.contains(currentTab)) {
                fragment = fragments.get(currentTab);
                if (fragment != null) {
                    fragment.scrollToTop();
                }
            }
        }
    }

    /**
     * 设置手势回调参数
     * @param callback 回调对象
     */
    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Called from initViews and whenever a banner change event arrives. The subscription is
     * disposed at ON_DESTROY.
     */
    public final void loadBanners() {
        ConfigManager.getInstance().fetchBanners(2)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> {
                    setupHeaderLayout();
                })
                .as(AutoDisposeHelper.autoDispose(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindBanners, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadUnreadCount() {
        MomentProxy.getInstance().getUnreadNumAsync()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::updateUnreadBadge, ServiceLocator.get(Logger.class)::error);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        setFitsStatusBar(true);
        headerTitle = findView(R.id.header_title);
        followTitle = findView(R.id.header_follow_title);
        ConfigBean bean = MainRepository.getInstance().getCachedHallConfig();
        // parseDynamicTypes adds to the existing set without clearing it.
        parseDynamicTypes(bean.getDynamic());
        // With no enabled type there is nothing to show. The app goes back to the main screen and
        // the rest of setup is skipped, so the views below stay unbound.
        if (dynamicTypes.size() == 0) {
            AppNavigator.getInstance().toMainFlagged(requireActivity(), true);
            return;
        }
        // Falls back to tab 0 when the configured index is not among the enabled types.
        Integer defaultTab = bean.getDynamicIndex();
        if (!dynamicTypes.contains(defaultTab)) {
            defaultTab = 0;
        }
        // Type 1 is the follow tab and type 0 the header tab. A title whose type is disabled is
        // hidden so it cannot be tapped.
        if(!dynamicTypes.contains(1)) {
            followTitle.setVisibility(View.GONE);
        }
        if(!dynamicTypes.contains(0)) {
            headerTitle.setVisibility(View.GONE);
        }
        dynamicNoticeIcon = findView(R.id.iv_dynamic_notice);
        createDynamicIcon = findView(R.id.iv_create_dynamic);
        unreadNumText = findView(R.id.tv_interaction_unread_num);
        scrollView = findView(R.id.ssl_scroll);
        banner = findView(R.id.video_view_banner);
        // The banner and scroll view must be bound above, since loadBanners and setupHeaderLayout
        // use them.
        loadBanners();
        showFragment(defaultTab);
        updateTabStyles();
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(androidx.fragment.app.FragmentManager fm, Fragment f, Context context) {
                super.onFragmentAttached(fm, f, context);

                // Keeps the list slot at the fragment's flag in step with the child fragment
                // manager.
                if (f instanceof DynamicListFragment) {
                    DynamicListFragment fragment = (DynamicListFragment)f;
                    fragments.set(fragment.getFlag(),fragment);
                }
            }

            @Override
            public void onFragmentDetached(androidx.fragment.app.FragmentManager fm, Fragment f) {
                super.onFragmentDetached(fm, f);

                if (f instanceof DynamicListFragment) {
                    DynamicListFragment fragment = (DynamicListFragment)f;

                    // A flag outside the list's range makes set throw. The error is logged and the
                    // detach continues.
                    try {
                        fragments.set(fragment.getFlag(),null);
                    } catch (Exception e) {
                        Log.e("调试","onFragmentDetached: err");
                    }
                }
            }
        },false);
        headerTitle.setOnClickListener(new HomeMomentsTabClick(this));
        followTitle.setOnClickListener(new HomeFollowingTabClick(this));
        createDynamicIcon.setOnClickListener(new HomeCreateDynamicClick(this));
        dynamicNoticeIcon.setOnClickListener(new HomeNoticeClick(this));
        loadUnreadCount();
        // Paired with the call on the same event bus in onDestroyView.
        MomentProxy.getInstance().getClient().register(this);
        //手势回调相关
        gestureDetector = new GestureDetector(requireContext(), new GestureHandler(defaultGestureCallback));
        scrollView.setOnSwipeListener(defaultGestureCallback);
        scrollView.setOnTouchListener((view, event) -> onScrollTouch(view, event));
    }

    /**
     * 根据type显示指定的Fragment
     * @param type 动态列表类型
     */
    public final void showFragment(int type) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // One tag per type; for example, type 1 gives "HomeOnRecommendCityFragmentA1". An existing
        // list fragment is found by its tag and reused instead of being added twice.
        String tag = "HomeOnRecommendCityFragmentA" + type;
        DynamicListFragment fragment = (DynamicListFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = DynamicListFragment.newInstance(this, type);
            fragment.setGestureListener(new GestureCallback() {
                @Override
                public void onSwipeToNext() {
                    // A forward swipe on tab 0 moves to tab 1. On tab 1 it goes to the outer
                    // callback, which may be null.
                    if (currentTab == 0) {
                        setCurrentTab(1);
                    } else if (currentTab == 1) {
                        if(callback != null) {
                            callback.onSwipeToNext();
                        }
                    }
                }

                @Override
                public void onSwipeToPrevious() {
                    // Mirror of onSwipeToNext: a back swipe on tab 1 goes to tab 0, and on tab 0
                    // it goes to the outer callback.
                    if (currentTab == 1) {
                        setCurrentTab(0);
                    } else if (currentTab == 0) {
                        if(callback != null) {
                            callback.onSwipeToPrevious();
                        }
                    }
                }
            });
            transaction.add(R.id.fl_fragment_content, fragment, tag);
        }

        for (int i = 0; i < fragments.size(); i++) {
            transaction.hide(fragments.get(i));
        }

        fragments.add(fragment);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        // currentTab is set here, and updateTabStyles reads it.
        currentTab = type;
    }

    /**
     * 解析当前可展示的动态列表类型
     * @param dynamicStringArray 逗号分割的列表
     */
    public final void parseDynamicTypes(String dynamicStringArray) {
        // Entries are comma separated. Blank entries are skipped and non-numeric ones are logged
        // and ignored, so "0,,x,1" yields {0, 1}. A null string throws.
        for (String type : dynamicStringArray.split(",")) {
            if(!StringEmptyChecker.isEmpty(type)) {
                try {
                    dynamicTypes.add(Integer.parseInt(type));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Styles are updated after showFragment so they read the new currentTab.
     */
    public final void setCurrentTab(int type) {
        showFragment(type);
        currentTab = type;
        updateTabStyles();
    }

    /**
     * The selected title is 23dp and fully white; the other is 16dp at 0x99 alpha, about 60%
     * opacity. Any tab value other than 0 or 1 leaves the styles unchanged.
     */
    public final void updateTabStyles() {
        switch (currentTab) {
            case 0:
                headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23f);
                followTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                headerTitle.setTextColor(Color.parseColor("#FFFFFF"));
                followTitle.setTextColor(Color.parseColor("#99FFFFFF"));
                break;
            case 1:
                headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                followTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23f);
                headerTitle.setTextColor(Color.parseColor("#99FFFFFF"));
                followTitle.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }
    }

}
