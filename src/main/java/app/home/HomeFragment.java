/*
 * Builds the home screen: a sticky header with banners and notices above a ViewPager2 of up to
 * four tab pages, plus a bottom task bar and treasure-box dialogs. Views are bound in two stages.
 * onViewCreated binds and hides the header entry layouts. The first onResume calls initViews,
 * which binds the rest, loads banners and hall config, builds the tabs from the configured home
 * list and wires the click handlers. Tab clicks go through showTab, which restyles the labels,
 * resizes the pager below the sticky header and switches to the page of the same index. Results
 * from the filter screen are passed to list pages that are already initialized.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import app.api.Logger;
import widget.BannerAdapter;
import base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.sliao.ui.home.RoomUserScreenActivity;
import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;
import com.evdarex.sliao.ui.widget.announcement.AnnouncementView;
import com.evdarex.sliao.ui.widget.announcement.SystemAnnouncementView;
import com.evdarex.sliao.util.WithdrawUtils;
import com.evdarex.sliao.view.StickyScrollView;
import com.xiayueapp.love.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import app.rank.data.RankTip;
import app.rank.data.RoomGameBanner;
import dispose.AutoDisposeHelper;
import app.holder.TaskListEvent;
import format.NumberFormatUtil;
import text.StringFormatter;
import app.gamebox.BoxNoticeDialog;
import app.gamebox.GiftBoxDialog;
import app.gamebox.TreasureBoxRecordDialog;
import app.gesture.GestureCallback;
import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.model.FilterParams;
import app.navigation.AppNavigator;

import org.greenrobot.eventbus.ThreadMode;

import app.ui.user.UserPagerAdapter;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import app.notify.RechargeManager;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import schedulers.SchedulerProvider;
import task.UserTaskList;
import app.text.StringEmptyChecker;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ViewUtil;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment
        implements RoomBoxDialog.RoomBoxDialogListener, GiftBoxDialog.Listener {

    public static final int[] TAB_ORDER = new int[]{1, 0, 2, 3};

    /**
     * Each dialog tag is the class name plus an underscore and a suffix, so the tags belong to
     * this class; findFragmentByTag uses them to keep one copy of each dialog on screen.
     */
    public static final String TAG_PREFIX = HomeFragment.class.getName() + '_';
    public static final String BOX_TAG = TAG_PREFIX + "box";
    public static final String BOX_CREATE_TAG = TAG_PREFIX + "box_create";
    public static final String BOX_RECORD_TAG = TAG_PREFIX + "box_record";
    public static final String BOX_NOTICE_TAG = TAG_PREFIX + "box_notice";

    /**
     * Set by the first onResume just before initViews runs, and cleared in onDestroyView;
     * refreshCurrentTab returns early while it is false because no tab pages exist yet.
     */
    public boolean initialized = false; // 标识是否初始化
    public ConstraintLayout cl_date_title;
    public ConstraintLayout videoMatchingLayout;
    public ConstraintLayout vipLayout;
    public ConstraintLayout greetLayout;
    public ConstraintLayout homePl;
    public View vm_back, vm_back1;
    public ConstraintLayout titleLayout;

    public StickyScrollView scrollView;
    /**
     * Startup tab taken from the config's home index in loadHomeTabs; it stays 0 when the config
     * gives no index, and it only decides which label is highlighted first.
     */
    public int selectedIndex = 0;      // 首次显示的tab
    /**
     * Pager index of the visible tab, 0 to 3. The tab click handlers write it, showTab writes it
     * again at its end, and refreshCurrentTab reads it.
     */
    public int currentPosition = 0;    // 当前显示的tab
    /**
     * Filled only by setupPager in a fixed order: three list pages, then the rankings page when
     * tab 3 is configured.
     */
    public List<Fragment> mFragments = new ArrayList<>();
    public TextView tv_recommend, tv_same_city, tv_new_user, tv_member_rank;
    public View vw_recommend, vw_new_user, vw_same_city, vw_member_rank;
    public ImageButton ibtn_rank;
    public LinearLayout ibtn_search;
    public   TextView tv_bottom_task;
    public LinearLayout ll_bottom_task;
    public ImageView iv_bottom_task_close;
    public   TextView tv_bottom_task_operate;
    public GifImageView gifTaskCenter;
    public SystemAnnouncementView sacvNotice;
    public AnnouncementView acvNotice;
    public Banner<RoomGameBanner, BannerImageAdapter<RoomGameBanner>> gameBanner;
    public CircleIndicator circleIndicator;
    /**
     * Filter handed to the user-screen activity on search. It is replaced when that screen returns
     * a result that an initialized list page accepts.
     */
    public FilterParams filter;
    public ViewPager2 view_pager_content;
    /**
     * Wall-clock time of the last onPause, or 0 after onResume has used it for a refresh.
     */
    public long lastPauseTime;
    public UserPagerAdapter adapter;
    public GestureCallback callback;
    /**
     * Tab ids parsed from the config's home string, matching the showTab states: 0 recommend, 1
     * new user, 2 same city, 3 member rank. Because it is a set, duplicate ids in the config
     * collapse to one.
     */
    public final Set<Integer> container = new HashSet<>();
    public Banner banner_home;
    public FrameLayout sacv_notice;


    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_home;
    }

    @Override
    public View getStatusBarView() {
        return findView(R.id.vw_status);
    }

    /**
     * 主动刷新当前tab的列表
     */
    public void refreshCurrentTab() {
        // Before the first onResume mFragments is empty, so indexing it here would fail.
        if (!initialized) {
            return;
        }
        // Index 3 is the RankingsFragment added by setupPager and not a RecommendCityFragment, so
        // only positions 0 to 2 are cast and refreshed.
        int position = currentPosition;
        // 排行tab不刷新
        if (position != 3) {
            ((RecommendCityFragment) mFragments.get(position)).scrollToTopAndRefresh();
        }
    }


    /**
     * Runs once per view, from the first onResume. It relies on onViewCreated having already bound
     * vipLayout, videoMatchingLayout, greetLayout and titleLayout, because their listeners and
     * margins are set here. loadHomeTabs reads the cached hall config directly, while the game
     * banner waits on getHallConfigOrLoad.
     */
    public final void initViews() {
        setFitStatusBar(true);
        cl_date_title = findView(R.id.cl_date_title);
        scrollView = findView(R.id.ssl_scroll);
        titleLayout = findView(R.id.cl_title);
        tv_recommend = findView(R.id.tv_recommend);
        tv_same_city = findView(R.id.tv_same_city);
        vw_recommend = findView(R.id.vw_recommend);
        vw_same_city = findView(R.id.vw_same_city);
        tv_new_user = findView(R.id.tv_new_user);
        vw_new_user = findView(R.id.vw_new_user);
        ll_bottom_task = findView(R.id.ll_bottom_task);
        tv_bottom_task = findView(R.id.tv_bottom_task);
        tv_bottom_task_operate = findView(R.id.tv_bottom_task_operate);
        iv_bottom_task_close = findView(R.id.iv_bottom_task_close);
        ibtn_rank = findView(R.id.ibtn_rank);
        ibtn_search = findView(R.id.ibtn_search);

        gifTaskCenter = findView(R.id.gif_task_center);
        sacvNotice = findView(R.id.sacv_notice);
        acvNotice = findView(R.id.acv_notice);
        gameBanner = findView(R.id.bn_games);
        circleIndicator = findView(R.id.circle_indicator);
        tv_member_rank = findView(R.id.tv_member_rank);
        vw_member_rank = findView(R.id.vw_member_rank);
        view_pager_content = findView(R.id.view_pager_content);
        banner_home = findView(R.id.home_banner);
        sacv_notice = findView(R.id.sacv_notice_1);
        vm_back1 = findView(R.id.vw_back1);
        vm_back = findView(R.id.vw_back2);
        loadHomeBanner();
        // The sticky header setup waits for a layout pass so getTop and getHeight return measured
        // values, and the listener removes itself so it runs once. For example, a 1600 px scroll
        // view with a 120 px cl_date_title gives a 1480 px pager.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollView.setHeaderHeight(cl_date_title.getTop());
                ViewUtil.setHeight(findView(R.id.view_pager_content), scrollView.getHeight() - cl_date_title.getHeight());
            }
        });
        scrollView.setOnSwipeListener(swipeListener);

        // 默认筛选条件取决于用户性别
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // A user whose gender value is 0 gets sort type 1; any other gender, or no stored user,
        // gets sort type 0.
        filter = new FilterParams();
        filter.setSortType(selfUser == null || selfUser.getGender() != 0 ? 0 : 1);
        // 任务中心
        gifTaskCenter.setOnClickListener(v -> onTaskCenterClick(v));

        ibtn_rank.setOnClickListener(v -> onRankPageClick(v));

        ibtn_search.setOnClickListener(v -> onSearchClick(v));

        // VIP
        vipLayout.setOnClickListener(v -> onVipClick(v));
        // 视频速配
        videoMatchingLayout.setOnClickListener(v -> onVideoMatchClick(v));
        // 查询打招呼功能是否开启
        if (selfUser != null && selfUser.getGender() == 0) {
            // Greet stays hidden until loadGreetEnabled answers through onGreetStatusChanged;
            // binding to ON_DESTROY stops delivery once the fragment is destroyed.
            greetLayout.setVisibility(View.GONE);
            MainRepository.getInstance().loadGreetEnabled()
                    .subscribeOn(SchedulerProvider.mainThread())
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(enable -> onGreetStatusChanged(enable), ServiceLocator.get(Logger.class)::error);
        }
        // Needs the tab labels and indicators bound above, because it sets their visibility and
        // the startup highlight and then builds the pager.
        loadHomeTabs();
        // tab分类选择
        tv_recommend.setOnClickListener(v -> onRecommendTabClick(v));
        tv_same_city.setOnClickListener(v -> onSameCityTabClick(v));
        tv_new_user.setOnClickListener(v -> onNewUserTabClick(v));
        tv_member_rank.setOnClickListener(v -> onMemberRankTabClick(v));

        // 游戏横幅
        MainRepository.getInstance().getHallConfigOrLoad()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(configBean -> showGameBanners(configBean), ServiceLocator.get(Logger.class)::error);
        // 点击底部任务
        tv_bottom_task_operate.setOnClickListener(v -> onBottomTaskOperateClick(v));
        // 用户任务
        if (selfUser != null && selfUser.getGender() == 0) {
            // Only users with gender value 0 get the task bar. It is filled from the cached task
            // list, and registering lets onMoLiaoTaskListChanged update it later. Both
            // hideBottomTask and onDestroyView undo the registration.
            ll_bottom_task.setVisibility(View.VISIBLE);

            iv_bottom_task_close.setOnClickListener(v -> onBottomTaskClose(v));
            updateBottomTask(MainRepository.getInstance().getUserTaskList());
            // 延迟初始化，需要手动注册事件
            MainRepository.getInstance().getClient().register(this);
        } else {
            // Users with other gender values never register, so no task events reach them.
            ll_bottom_task.setVisibility(View.GONE);
        }
    }
    void onRankPageClick(View view) {
        AppNavigator.getInstance().toRankList(requireActivity(), 0);
    }
    void onTaskCenterClick(View view) {
        AppNavigator.getInstance().toUserTask(requireActivity());
    }
    void onBottomTaskOperateClick(View view) {
        AppNavigator.getInstance().toUserTask(requireActivity());
    }

    void onBottomTaskClose(View view) {
        hideBottomTask();
    }

    private void onSearchClick(View view) {
        // Request code 100 is the only case onActivityResult handles, so the chosen filter comes
        // back there.
        AppNavigator.getInstance().toRoomUserScreen(requireActivity(), 100, filter);
    }

    void onVipClick(View view) {
        AppNavigator.getInstance().toMyVip(requireActivity());
    }

    void onVideoMatchClick(View view) {
        AppNavigator.getInstance().toVideoMatch(requireActivity(), true);
    }

    /**
     * Both branches keep greetLayout hidden. When the feature is off, the title's top margin
     * shrinks by 99 dp to pull the title up. When it is on, an AutoGreetHolder is built around
     * greetLayout.
     */
    private void onGreetStatusChanged(Boolean enable) throws Exception {
        if (Boolean.FALSE.equals(enable)) {
            greetLayout.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.topMargin -= DensityUtils.dpToPx(99);
            titleLayout.setLayoutParams(layoutParams);
        }
        else {
            greetLayout.setVisibility(View.GONE);
            new AutoGreetHolder(HomeFragment.this, greetLayout);
        }
    }
    /**
     * Each tab handler passes the id that showTab and the pager share: recommend 0, new user 1,
     * same city 2, member rank 3.
     */
    void onRecommendTabClick(View view) {
        currentPosition = 0;
        showTab(0);

    }
    void onSameCityTabClick(View view) {
        currentPosition = 2;
        showTab(2);

    }

    void onMemberRankTabClick(View view) {
        currentPosition = 3;
        showTab(3);

    }

    void onNewUserTabClick(View view) {
        currentPosition = 1;
        showTab(1);

    }

    /**
     * Registered on the scroll view each time the header is measured. Both callbacks are empty, so
     * swipes cause no action here.
     */
    public final GestureCallback swipeListener = new GestureCallback() {
        @Override
        public void onSwipeUp() {
        }

        @Override
        public void onSwipeDown() {

        }
    };

    /**
     * Used only for the startup tab chosen in loadHomeTabs. It sets 18 dp while showTab uses 20 dp
     * for the selected label, so the size changes on the first tab click. Null is ignored.
     */
    public final void highlightTab(TextView textView) {
        if (textView != null) {
            textView.setTextColor(Color.parseColor("#7D6EF3"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        }
    }

    /**
     * Parses the comma-separated home string. For example, "0,2,3" gives {0,2,3}: the recommend,
     * same-city and rank labels show, and the new-user label and bar are gone. Blank entries are
     * skipped, and non-numeric ones print a stack trace and are dropped.
     */
    public final void loadHomeTabs() {
        ConfigBean configBean = MainRepository.getInstance().getCachedHallConfig();

        String homePages = configBean.getHome();
        if (homePages == null || homePages.isEmpty()) {
            // A missing or empty config falls back to the single recommend tab, id 0.
            homePages = "" + 0;
        }
        String[] components = homePages.split(",");
        for (String ary : components) {
            if (StringEmptyChecker.isEmpty(ary)) {
                continue;
            }
            try {
                container.add(Integer.parseInt(ary));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("pages", "pages-------->" + container.toString());
        boolean sameCityPage = container.contains(2);
        boolean newUserPage = container.contains(1);
        boolean recommendPage = container.contains(0);
        boolean rankPage = container.contains(3);
        if (sameCityPage) {
            tv_same_city.setVisibility(View.VISIBLE);
        } else {
            tv_same_city.setVisibility(View.GONE);
        }
        // The same-city indicator starts invisible in both cases; only its label follows the
        // config.
        vw_same_city.setVisibility(View.INVISIBLE);

        if (newUserPage) {
            tv_new_user.setVisibility(View.VISIBLE);
            vw_new_user.setVisibility(View.INVISIBLE);
        } else {
            tv_new_user.setVisibility(View.GONE);
            vw_new_user.setVisibility(View.GONE);
        }

        if (recommendPage) {
            tv_recommend.setVisibility(View.VISIBLE);
        } else {
            tv_recommend.setVisibility(View.GONE);
            vw_recommend.setVisibility(View.GONE);
        }
        if (rankPage) {
            tv_member_rank.setVisibility(View.VISIBLE);
        }else {
            tv_member_rank.setVisibility(View.GONE);
            vw_member_rank.setVisibility(View.GONE);
        }

        // 接口配置的首次进入Tab可用时使用它，否则使用第一个可用Tab

        if (configBean.getHomeIndex() != null){

            // A home index that names a configured tab is used as is. Otherwise the first id the
            // HashSet iterates is used, for example index 1 with tabs {0,2}. With no home index at
            // all, selectedIndex keeps 0.
            if (container.contains(configBean.getHomeIndex())){
                selectedIndex = configBean.getHomeIndex();
            }else {
                ArrayList<Integer> linearContainer = new ArrayList<>(container);
                selectedIndex = linearContainer.get(0);
            }
        }

        // 默认显示推荐tab
        TextView selectTextView = tv_recommend;
        View selectIndicator = vw_recommend;
        // Only 1 and 2 move the startup highlight; 0, 3 and any other value fall through to the
        // recommend label and bar.
        switch (selectedIndex) {
            case 1:
                selectIndicator = vw_new_user;
                selectTextView = tv_new_user;
                break;
            case 2:
                selectIndicator = vw_same_city;
                selectTextView = tv_same_city;
                break;

            default:
                break;
        }
        highlightTab(selectTextView);
        showView(selectIndicator);


        // setupPager reads container, so it must run after the parsing above.
        setupPager();

    }


    /**
     * Page order in the pager is fixed. Index 0, 1 and 2 are always the three list pages. The
     * ranking page exists only when tab 3 is configured, and then sits at index 3. showTab relies
     * on this mapping. Clearing mFragments first keeps a repeated call from stacking duplicate
     * pages.
     */
    public final void setupPager() {
        mFragments.clear();
        mFragments.add(RecommendCityFragment.newInstance(0));
        mFragments.add(RecommendCityFragment.newInstance(1));
        mFragments.add(RecommendCityFragment.newInstance(2));
        if( container.contains(3)){
            mFragments.add(RankingsFragment.newInstance(3));//魅力排行

        }
        // Pages live in the activity's fragment manager but follow this fragment's lifecycle.
        // onPause and onActivityResult find them by scanning that same manager.
        adapter = new UserPagerAdapter(getActivity().getSupportFragmentManager(), this.getLifecycle(), mFragments);
        view_pager_content.setAdapter(adapter);
        // Swiping is disabled, so pages change only through showTab.
        view_pager_content.setUserInputEnabled(false);
    }

    public final void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty banner array hides the banner view. Otherwise BannerAdapter binds the items,
     * the banner follows this fragment's lifecycle, and BannerClickListener handles taps.
     */
    private void showHomeBanner(BannersBean bean) throws Exception {
        BannersBean.BannerBean[] bannerBeans = bean.getBanners();
        if (bannerBeans != null && bannerBeans.length > 0) {
            List<BannersBean.BannerBean> list = Arrays.asList(bannerBeans);
            banner_home.setAdapter(new BannerAdapter(list))
                    .addBannerLifecycleObserver(this)
                    .setIntercept(false)
                    .setIndicatorWidth(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4))
                    .setBannerRound(30.0F)
                    .setIndicator(new CircleIndicator(getContext()));
            banner_home.setOnBannerListener(new BannerAdapter.BannerClickListener(requireActivity()));
        }else{
            banner_home.setVisibility(View.GONE);
        }
    }

    public final void loadHomeBanner() {
        // Results arrive on the main thread and stop after ON_DESTROY; errors go to the Logger.
        ConfigManager.getInstance().fetchBanners(0).observeOn(SchedulerProvider.mainThread()).as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> showHomeBanner(bean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The game banner shows only when the config exists and its smash flag is exactly TRUE; a null
     * flag hides it just as FALSE does. Items come from RoomGameBanner.buildBanners, whose order
     * decides what onBannerClick does.
     */
    private void showGameBanners(ConfigBean configBean) throws Exception {
        boolean canShow;
        if (configBean == null || !Boolean.TRUE.equals(configBean.getSmash())) {
            canShow = false;
        } else {
            canShow = true;
        }
        if (!canShow) {
            gameBanner.setVisibility(View.GONE);
        } else {
            gameBanner.setVisibility(View.VISIBLE);
            gameBanner.setAdapter(new BannerImageAdapter<RoomGameBanner>(RoomGameBanner.buildBanners()) {
                @Override
                public void onBindView(BannerImageHolder holder, RoomGameBanner data, int position, int size) {
                    // FIT_CENTER keeps the whole image visible inside the holder.
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader.getInstance()
                            .display(holder.imageView.getContext(), data.getImageRes(),
                                    holder.imageView, null);
                }
            }, true)
                    .addBannerLifecycleObserver(this)
                    .setOrientation(Banner.HORIZONTAL)
                    .setIndicator(circleIndicator, false)
                    .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                    .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                    .setIndicatorWidth(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4));
            gameBanner.setOnBannerListener((data, position) -> onBannerClick(data, position));
        }
    }

    private void onBannerClick(RoomGameBanner data, int position) {
        // Clicks are handled by position, so this depends on the order of
        // RoomGameBanner.buildBanners(). Position 0 opens the smash game, 1 opens the box dialog,
        // and anything else is ignored.
        switch (position) {
            case 0:
                AppNavigator.getInstance().toRoomGoldenEggDefault(requireActivity(), false);
                break;
            case 1:
                showBoxDialog();
                break;
            default:
                // Ignore
                break;
        }
    }

    public static HomeFragment newInstance(GestureCallback callback) {
        HomeFragment fragment = new HomeFragment();
        // The callback is stored before the fragment is attached, so it is in place before any
        // lifecycle method runs.
        fragment.setCallback(callback);
        return fragment;
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Unregistering matters here: updateBottomTask makes the bar visible again, so a later task
     * event would bring back a bar the user closed.
     */
    public final void hideBottomTask() {
        ll_bottom_task.setVisibility(View.GONE);
        MainRepository.getInstance().getClient().unregister(this);
    }

    /**
     * Chooses one of three messages, and one-time tasks come first. Otherwise the daily text shows
     * when allDaily is false and it is either a weekday or allCash is true. The weekly text shows
     * when allCash is false. If neither applies, the bar hides.
     */
    public final void updateBottomTask(UserTaskList task) {
        ll_bottom_task.setVisibility(View.VISIBLE);
        if (!task.getOnceTasks().isEmpty()) {
            tv_bottom_task.setText(R.string.app_home_bottom_task_content_once);
            tv_bottom_task_operate.setText(R.string.app_home_bottom_task_operate_receive);
        } else {
            boolean allDaily = WithdrawUtils.isAllStatusTwo(task);
            boolean allCash = WithdrawUtils.isAllCashStatusTwo(task);
            boolean weekday;
            // 判断当前是否为工作日
            Calendar startDay = Calendar.getInstance();
            // Server time is used so the weekday test does not depend on the device clock;
            // Calendar still applies the device time zone.
            startDay.setTimeInMillis(ConfigManager.getInstance().getServerTime());
            int dayOfWeek = startDay.get(Calendar.DAY_OF_WEEK);
            weekday = dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
            // Worked case: on a Saturday with allDaily and allCash both false, weekday is false
            // and allCash is false, so the daily branch is skipped and the weekly one runs. The
            // same Saturday with allCash true shows the daily text.
            if (!allDaily && (weekday || allCash)) {
                // Daily task
                Pair<Double, Double> dailyProgress = WithdrawUtils.computeWithdrawTotals(task);
                // The first total is truncated to an int, so 3.7 shows as 3; the second is
                // formatted to 2 decimals.
                tv_bottom_task.setText(StringFormatter.format(
                        getString(R.string.app_home_bottom_task_content_daily),
                        (int) ((double) dailyProgress.first),
                        NumberFormatUtil.format((double) dailyProgress.second, 2)));
                tv_bottom_task_operate.setText(R.string.app_home_bottom_task_operate_receive);
            } else if (!allCash) {
                // Weekly task
                double boostRatio = WithdrawUtils.computeCashWithdrawTotal(task);
                int numerator;
                int denominator;
                // With several weekly tasks, the message counts the tasks not at status 2 against
                // the total; statuses 2, 1, 0 give 2 and 3. With one task, its progress and total
                // are truncated to int. The format receives denominator before numerator.
                if (task.getWeeklyTasks().size() > 1) {
                    numerator = task.getWeeklyTasks().size();
                    denominator = 0;
                    for (UserTaskList.UserTask item : task.getWeeklyTasks()) {
                        if (item.getStatus() != 2) {
                            denominator++;
                        }
                    }
                } else {
                    UserTaskList.UserTask cash = task.getWeeklyTasks().get(0);
                    numerator = (int) cash.getTotal();
                    denominator = (int) cash.getProgress();
                }
                tv_bottom_task.setText(StringFormatter.format(
                        getString(R.string.app_home_bottom_task_content_weekly),
                        (int) boostRatio, denominator, numerator));
                tv_bottom_task_operate.setText(R.string.app_home_bottom_task_operate_detail);
            } else {
                ll_bottom_task.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBoxLocked() {
        // A locked box and insufficient coins both open the recharge flow with a null argument.
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onBoxCreated() {
        // Looks up the open box dialog by tag so it reloads after a box is created; if the dialog
        // is gone, nothing happens.
        RoomBoxDialog dialog = (RoomBoxDialog) requireActivity()
                .getSupportFragmentManager().findFragmentByTag(BOX_TAG);
        if (dialog != null) {
            dialog.reload();
        }
    }

    @Override
    public void onInsufficientCoins() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onEncapsulate() {
        showCreateBox();
    }

    @Override
    public void onUserPicked(RankTip user) {
        showBoxRecord(user);
    }

    @Override
    public void onExplainRequested() {
        showBoxNotice();
    }

    /**
     * The tag check works with showNow, which commits at once, so a quick second tap finds the tag
     * and adds no second dialog.
     */
    public final void showCreateBox() {
        if (requireActivity().getSupportFragmentManager().findFragmentByTag(BOX_CREATE_TAG) == null) {
            GiftBoxDialog.newInstance(false)
                    .showNow(requireActivity().getSupportFragmentManager(), BOX_CREATE_TAG);
        }
    }

    /**
     * Same single-copy guard, keyed by BOX_TAG; onBoxCreated uses this tag to reach the dialog.
     */
    public final void showBoxDialog() {
        if (requireActivity().getSupportFragmentManager().findFragmentByTag(BOX_TAG) == null) {
            RoomBoxDialog.newInstance(false)
                    .showNow(requireActivity().getSupportFragmentManager(), BOX_TAG);
        }
    }

    /**
     * Both explain callbacks land here, so the tag guard keeps one notice open even if both fire.
     */
    public final void showBoxNotice() {
        if (requireActivity().getSupportFragmentManager().findFragmentByTag(BOX_NOTICE_TAG) == null) {
            BoxNoticeDialog.newInstance()
                    .showNow(requireActivity().getSupportFragmentManager(), BOX_NOTICE_TAG);
        }
    }

    public final void showBoxRecord(RankTip user) {
        // The record dialog is built for the picked user; while one is open, picks of other users
        // are ignored.
        if (requireActivity().getSupportFragmentManager().findFragmentByTag(BOX_RECORD_TAG) == null) {
            TreasureBoxRecordDialog.newInstance(user)
                    .showNow(requireActivity().getSupportFragmentManager(), BOX_RECORD_TAG);
        }
    }

    @Override
    public void onExplainClicked() {
        showBoxNotice();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the previous filter stays in force.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // 用户筛选
                if (data != null) {
                    FilterParams filter = data.getParcelableExtra(RoomUserScreenActivity.KEY_USER_SCREEN);
                    if (filter != null) {
                        // 通知列表更新筛选条件
                        for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
                            // A page the pager passed over but never showed has no list yet (it
                            // builds it on its first resume), so it cannot take a filter.
                            if (fragment instanceof RecommendCityFragment && ((RecommendCityFragment) fragment).initialized) {
                                // The field changes only when at least one initialized list page
                                // takes the filter, so the next search opens with the applied
                                // filter.
                                this.filter = filter;
                                ((RecommendCityFragment) fragment).onFilterChanged(filter);
                            }
                        }
                    }
                }
                break;
            default:
                // Ignore
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes the next onResume rebuild the views through initViews.
        // Unregistering stops task events from reaching views of the destroyed layout.
        initialized = false;
        MainRepository.getInstance().getClient().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoTaskListChanged(TaskListEvent event) {
        // The annotation delivers this on the main thread, so it may update views directly.
        updateBottomTask(event.getTaskList());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止公告播放
        sacvNotice.detach();
        acvNotice.detach();
        // Recorded so onResume can tell a real absence from a brief one.
        lastPauseTime = System.currentTimeMillis();
        for (Fragment fragment : requireActivity().getSupportFragmentManager().getFragments()) {
            // Every list page in the activity's fragment manager gets onPause called directly from
            // here.
            if (fragment instanceof RecommendCityFragment) {
                ((RecommendCityFragment) fragment).onPause();
            }
        }
    }

    /**
     * Makes the SelfRepository window call in showTab(2) run only on the first same-city showing
     * per fragment instance.
     */
    public boolean firstShow = true;

    @Override
    public void onResume() {
        // 延迟初始化View
        if (!initialized) {
            initialized = true;
            // initViews runs before super.onResume and before the notice attach below, because
            // sacvNotice and acvNotice are bound only in initViews.
            initViews();
        }
        super.onResume();
        // 重新启动公告播放
        sacvNotice.attach();
        acvNotice.attach();
        // 离开超过100ms则刷新当前列表
        if (lastPauseTime > 0 && System.currentTimeMillis() - lastPauseTime > 100) {
            // lastPauseTime goes back to 0 only after a refresh. A resume within 100 ms leaves it
            // set, and the next onPause overwrites it.
            refreshCurrentTab();
            lastPauseTime = 0;
        }
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binds the layouts that initViews later attaches listeners and margins to. The greet,
        // video-match and VIP entries stay hidden here.
        super.onViewCreated(view, savedInstanceState);

        videoMatchingLayout = findView(R.id.cl_video_matching);
        vipLayout = findView(R.id.cl_vip);
        greetLayout = findView(R.id.cl_greet);
        homePl = findView(R.id.home_pl);
        titleLayout =findView(R.id.cl_title);

        cl_date_title = findView(R.id.cl_date_title);

        banner_home = findView(R.id.home_banner);
        greetLayout.setVisibility(View.GONE);
        videoMatchingLayout.setVisibility(View.GONE);
        vipLayout.setVisibility(View.GONE);

        // The greet GIF is stopped and rewound to frame 0 so it rests on a still first frame.
        ImageView givGreet = (GifImageView) findView(R.id.giv_greet);

        // 处理ic_greet动画
        if (givGreet.getDrawable() instanceof GifDrawable) {
            ((GifDrawable) givGreet.getDrawable()).stop();

            ((GifDrawable) givGreet.getDrawable()).seekToFrame(0);
        }
    }

    /**
     * state is a tab id from 0 to 3 and is also the pager index, following setupPager's fixed
     * order. The rank tab hides the header extras and uses vm_back1 as the sticky boundary; other
     * tabs restore the banner and notices and use vm_back. Any other state changes only the header
     * and currentPosition.
     */
    public final void showTab(int state) {

        if (state == 3){
            vipLayout.setVisibility(View.GONE);
            greetLayout.setVisibility(View.GONE);
            videoMatchingLayout.setVisibility(View.GONE);
            banner_home.setVisibility(View.GONE);
            sacv_notice.setVisibility(View.GONE);
            vm_back1.setVisibility(View.VISIBLE);
            vm_back.setVisibility(View.GONE);
            // A new one-shot listener is added on each call and removes itself after measuring.
            // For example, a 1600 px scroll view with an 80 px vm_back1 gives a 1520 px pager.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollView.setHeaderHeight(vm_back1.getTop());
                    ViewUtil.setHeight(findView(R.id.view_pager_content), scrollView.getHeight() - vm_back1.getHeight());
                }
            });
            scrollView.setOnSwipeListener(swipeListener);
        }else {
            vm_back1.setVisibility(View.GONE);
            banner_home.setVisibility(View.VISIBLE);
            videoMatchingLayout.setVisibility(View.GONE);
            vipLayout.setVisibility(View.GONE);
            sacv_notice.setVisibility(View.VISIBLE);
            vm_back.setVisibility(View.VISIBLE);
            // Same measurement against vm_back, whose position depends on the banner and notices
            // made visible just above.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollView.setHeaderHeight(vm_back.getTop());
                    ViewUtil.setHeight(findView(R.id.view_pager_content), scrollView.getHeight() - vm_back.getHeight());
                }
            });
            scrollView.setOnSwipeListener(swipeListener);
        }
        Log.e("HomeFragment", "showTable: vmBack--height--after------>" + vm_back.getHeight()+"-----mBanner.getVisibility()--"+banner_home.getVisibility());

        Log.e("HomeFragment", "showTable: state-->"+state);
        Log.e("HomeFragment", "showTable: currentPosition-->"+currentPosition);
        Log.e("HomeFragment", "showTable: viewPagerContent.getHeight()-->"+view_pager_content.getHeight());

        // Pager mapping: each state goes to the page of the same index.
        switch (state) {
            case 0:

                tv_recommend.setTextColor(Color.parseColor("#7D6EF3"));
                tv_recommend.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                vw_recommend.setVisibility(View.VISIBLE);
                tv_same_city.setTextColor(0xffb1b7c8);
                tv_same_city.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_same_city.setVisibility(View.INVISIBLE);
                tv_new_user.setTextColor(0xffb1b7c8);
                tv_new_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

                vw_new_user.setVisibility(View.INVISIBLE);
                tv_member_rank.setTextColor(0xffb1b7c8);
                tv_member_rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

                vw_member_rank.setVisibility(View.INVISIBLE);
                view_pager_content.setCurrentItem(0);

                break;

            case 1:

                tv_recommend.setTextColor(0xffb1b7c8);
                tv_recommend.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_recommend.setVisibility(View.INVISIBLE);
                tv_same_city.setTextColor(0xffb1b7c8);
                tv_same_city.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_same_city.setVisibility(View.INVISIBLE);
                tv_new_user.setTextColor(0xff7d6ef3);
                tv_new_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);


                tv_member_rank.setTextColor(0xffb1b7c8);
                tv_member_rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

                vw_member_rank.setVisibility(View.INVISIBLE);
                vw_new_user.setVisibility(View.VISIBLE);
                view_pager_content.setCurrentItem(1);


                break;

            case 2:

                tv_recommend.setTextColor(0xffb1b7c8);
                tv_recommend.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_recommend.setVisibility(View.INVISIBLE);
                tv_same_city.setTextColor(Color.parseColor("#7D6EF3"));       //同城
                tv_same_city.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                vw_same_city.setVisibility(View.VISIBLE);
                tv_new_user.setTextColor(0xffb1b7c8);
                tv_new_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_new_user.setVisibility(View.INVISIBLE);
                tv_member_rank.setTextColor(0xffb1b7c8);
                tv_member_rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

                vw_member_rank.setVisibility(View.INVISIBLE);
                // Guarded by firstShow so the window call happens only once per fragment instance.
                if (firstShow) {

                    SelfRepository.getInstance().showLantaRenWindow(requireActivity());
                    firstShow = false;

                }
                view_pager_content.setCurrentItem(2);



                break;
            case 3://魅力排行
                Log.e("HomeFragment", "showTable: \u70b9\u51fb\u6392\u884c \u76f8\u5173ui\u5904\u7406--");

                tv_recommend.setTextColor(0xffb1b7c8);
                tv_recommend.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_recommend.setVisibility(View.INVISIBLE);
                tv_same_city.setTextColor(0xffb1b7c8);       //同城
                tv_same_city.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_same_city.setVisibility(View.INVISIBLE);
                tv_new_user.setTextColor(0xffb1b7c8);
                tv_new_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                vw_new_user.setVisibility(View.INVISIBLE);


                tv_member_rank.setTextColor(Color.parseColor("#7D6EF3"));
                tv_member_rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);

                vw_member_rank.setVisibility(View.VISIBLE);

                view_pager_content.setCurrentItem(3);


                break;

            default:
                break;
        }
        // Stored so that refreshCurrentTab later refreshes this page.
        currentPosition = state;

    }

}
