/*
 * Shows the signed-in user's own page: id, avatar, nickname, online state, level icons, diamond
 * and income numbers, fan and follow counts, a VIP tag, and rows that each open another screen or
 * dialog. onResume runs initViews once per view and then calls subscribeData on every resume,
 * which fetches fresh data and writes it to the views on the main thread. Profile, visitor and VIP
 * changes arrive through the @Subscribe handlers, which are registered in initViews and
 * unregistered in onDestroyView. The online icon is kept by loadUserInfo and updateOnlineStatus,
 * which share lastRefreshTime and onlineRetried to skip a resume reload within 30 seconds of the
 * last one and to retry only once after an offline answer. Most rows route their clicks to
 * onThrottleClick, which dispatches on the view id.
 */
package app.mine.click;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import app.api.Logger;
import base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import functions.Consumers;
import app.gesture.GestureCallback;
import app.gesture.GestureHandler;
import app.holder.NewVisitorEvent;
import app.holder.SelfUserInfoChangedEvent;
import app.holder.VipChangedEvent;
import app.inject.ServiceLocator;
import app.model.bean.PairParcel;
import app.navigation.AppNavigator;
import app.online.UserInfoApi;
import permission.MessageService;
import permission.PermissionRequest;
import schedulers.SchedulerProvider;
import dispose.AutoDisposeHelper;
import app.task.TipInfo;
import text.StringFormatter;
import app.provider.LevelProvider;
import toast.ToastUtil;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.ImageLoader;
import app.util.ThrottleClickListener;
import media.VideoModule;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusInfoBean;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagDialog;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagSuccessDialog;
import com.evdarex.sliao.ui.mine.widget.HeaderEditTipDialog;
import com.evdarex.sliao.util.IconResources;
import com.evdarex.sliao.util.UserSession;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.ThreadMode;

import startup.AppInitializer;

import java.util.Collections;

/**
 * 我的Fragment
 */
public class MineFragment extends BaseFragment implements ThrottleClickListener {

    /**
     * Must be cleared along with the view: if it stayed true after onDestroyView, a recreated view
     * would never be bound and every view field would still point at the old views.
     */
    public boolean initialized = false;
    public boolean isDataLoaded = false;
    //上次刷新在线状态的时间
    public long lastRefreshTime = 0;
    //离线后是否已自动刷新过一次
    private boolean onlineRetried = false;

    public TextView tvUserId;
    public FrameLayout flUserInfo;
    public View vwVisitorPot;
    public ImageView ivAvatar;
    public TextView tvNickname;
    public ImageView ivWealthLevel;
    public ImageView ivCharmLevel;
    public ImageView ivOnlineStatus;

    public TextView tvDiamond;
    public TextView tvFansNum;
    public TextView tvFocusNum;
    public TextView tvTaskRedPacket;
    public TextView tvIncome;

    public ConstraintLayout clVip;
    public ConstraintLayout clMyDiamond;
    public ConstraintLayout clMyIncome;
    public ConstraintLayout clOnlineCustomer;
    public View vwRedDot;
    public ImageView ivVipTag;
    public TextView tvVipTag;

    public LinearLayout llVisitor;
    public LinearLayout llMatchRecord;
    public LinearLayout llCustomer;
    public LinearLayout llSetting;
    public LinearLayout llInviteMyFriend;
    public LinearLayout llAuthentication;
    public LinearLayout llShareApp;
    public LinearLayout llMyTask;
    public LinearLayout llMyMelnoLin;
    public LinearLayout llMyGuard;
    public LinearLayout llMyKnapsack;
    public LinearLayout llMyGrade;
    public TextView tvExchange;

    public GestureCallback callback;

    //开启礼物兑换弹框
    public final void showExchangeCardDialog() {
        // Each call builds a new dialog. After an exchange of type 0 by a self user whose gender
        // is 0, only a short message is shown; any other type, or a missing self user, opens the
        // result dialog through showExchangeSuccess.
        ExchangeCardGiftBagDialog cardGiftBagDialog = new ExchangeCardGiftBagDialog(requireActivity());
        cardGiftBagDialog.setCallback(new ExchangeCardGiftBagDialog.ExchangeCardGiftBagCallback() {
            @Override
            public void onExchanged(int type, String cdkey) {
                //礼物兑换成功后，弹出详细礼物信息
                TUser user = SelfRepository.getInstance().getSelfUser();
                if ( (type == 0) && user != null && user.getGender() == 0) {
                    ServiceLocator.get(Logger.class).showShort(R.string.app_mine_task_female_new_user);
                }else {
                    showExchangeSuccess(MineFragment.this,type, cdkey);
                }
            }

            @Override
            public void onDismiss() {

            }

        });
        cardGiftBagDialog.show();
    }

    //显示兑换成功详细信息
    public final void showExchangeResultDialog(int type, String cdkey) {
        // Type 0 gets the novice title and every other type gets the welfare title. The cdkey is
        // passed to the dialog unchanged.
        String title;
        if (type == 0) {
            title = getString(R.string.app_exchange_novice);
        }else {
            title = getString(R.string.app_exchange_welfare);
        }
        ExchangeCardGiftBagSuccessDialog exchangeCardGiftBagSuccessDialog = new ExchangeCardGiftBagSuccessDialog(requireActivity(),title, cdkey);
        exchangeCardGiftBagSuccessDialog.show();
    }

    //显示头像完善提示
    public final void showHeaderEditTip(PairParcel recallPairParcel) {
        // The dialog receives the pair as given; its callback opens the edit-information screen
        // through openDiamondCenter.
        HeaderEditTipDialog headerEditTipDialog = new HeaderEditTipDialog(requireActivity(),recallPairParcel);
        headerEditTipDialog.setCallback(()->{
            openDiamondCenter();
        });
        headerEditTipDialog.show();
    }

    //新增未读数量变化
    public final void updateVisitorNum(int count) {
        // Zero and negative counts both hide the dot. The method serves the stored count in
        // initViews as well as NewVisitorEvent updates.
        if (count > 0) {
            vwVisitorPot.setVisibility(View.VISIBLE);
        } else {
            vwVisitorPot.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    /**
     * Binds every view field and routes most clicks to onThrottleClick. It fills the views from
     * the stored self user, the visitor count and the VIP info before any network data arrives,
     * and registers this fragment with both repository clients.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        // initViews runs once per view because onResume guards it with initialized, which
        // onDestroyView clears. All view fields stay null until then.
        setStatusBarEnabled(true);

        //让整个ScrollView都有Gesture效果
        final GestureDetector gestureDetector = new GestureDetector(requireContext(), new GestureHandler(new GestureCallback() {
            @Override
            public void onSwipeLeft() {
                // no need
            }

            @Override
            public void onSwipeRight() {
            }
        }));
        // When the detector returns true, the touch counts as consumed and the scroll view's own
        // touch handling is skipped for that event.
        findView(R.id.ssl_scroll).setOnTouchListener((view, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));

        tvUserId = (TextView) findView(R.id.tv_user_id);
        tvDiamond = (TextView) findView(R.id.tv_diamond);
        tvIncome = (TextView) findView(R.id.tv_income);
        flUserInfo = (FrameLayout) findView(R.id.fl_user_info);
        llShareApp = (LinearLayout) findView(R.id.ll_share_app);
        clMyDiamond = (ConstraintLayout) findView(R.id.cl_my_diamond);
        llMyKnapsack = (LinearLayout) findView(R.id.ll_my_knapsack);
        clMyIncome = (ConstraintLayout) findView(R.id.cl_my_income);
        llInviteMyFriend = (LinearLayout) findView(R.id.ll_invite_my_friend);
        llInviteMyFriend.setOnClickListener(this);
        llMyTask = (LinearLayout) findView(R.id.ll_my_task);
        llMyGrade = (LinearLayout) findView(R.id.ll_my_grade);
        llAuthentication = (LinearLayout) findView(R.id.ll_authentication);
        clVip = (ConstraintLayout) findView(R.id.cl_vip);
        ivVipTag = (ImageView) findView(R.id.iv_vip_tag);
        tvVipTag = (TextView) findView(R.id.tv_vip_tag);
        llSetting = (LinearLayout) findView(R.id.ll_setting);
        //访客入口
        llVisitor = (LinearLayout) findView(R.id.ll_visitor);
        tvExchange = (TextView) findView(R.id.tv_duihuane);
        // The visitor-count reset is scoped to the activity's ON_DESTROY rather than to this
        // fragment, so opening the visitor list does not cancel it.
        llVisitor.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                AppNavigator.getInstance().toMyVisitorList(requireActivity());
                //重置新访客数
                MainRepository.getInstance().resetNewVisitors()
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);

            }
        });
        vwVisitorPot = findView(R.id.vw_visitor_pot);

        //头像及用户信息
        ivAvatar = (ImageView) findView(R.id.iv_avatar);
        tvNickname = (TextView) findView(R.id.tv_nickname);
        ivOnlineStatus = (ImageView) findView(R.id.tv_online_status);
        ivWealthLevel = (ImageView) findView(R.id.iv_wealth_level);
        ivCharmLevel = (ImageView) findView(R.id.iv_charmc_level);
        tvFansNum = (TextView) findView(R.id.tv_fans_num);
        tvFocusNum = (TextView) findView(R.id.tv_focus_num);
        llMatchRecord = (LinearLayout) findView(R.id.ll_match_record);
        llCustomer = (LinearLayout) findView(R.id.ll_customer);
        llMyMelnoLin = (LinearLayout) findView(R.id.ll_my_gift_exchange);
        llMyGuard = (LinearLayout) findView(R.id.ll_my_guard);
        tvTaskRedPacket = (TextView) findView(R.id.tv_task_red_packet);
        clOnlineCustomer = (ConstraintLayout) findView(R.id.cl_online_customer);
        vwRedDot = findView(R.id.vw_red_dot);

        // Each of these is told apart by id in onThrottleClick; llInviteMyFriend, set above, joins
        // them.
        flUserInfo.setOnClickListener(this);
        tvFansNum.setOnClickListener(this);
        tvFocusNum.setOnClickListener(this);
        clMyDiamond.setOnClickListener(this);
        clMyIncome.setOnClickListener(this);
        llMyKnapsack.setOnClickListener(this);
        llMyGrade.setOnClickListener(this);
        llAuthentication.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        llMatchRecord.setOnClickListener(this);
        llCustomer.setOnClickListener(this);
        llMyTask.setOnClickListener(this);
        clVip.setOnClickListener(this);
        llMyMelnoLin.setOnClickListener(this);
        clOnlineCustomer.setOnClickListener(this);
        llMyGuard.setOnClickListener(this);
        ivWealthLevel.setOnClickListener(this);
        ivCharmLevel.setOnClickListener(this);
        llShareApp.setOnClickListener(this);
        ivOnlineStatus.setOnClickListener(this);
        tvExchange.setOnClickListener(this);

        // Read once for the recharge row below; the update calls that follow read the repository
        // themselves.
        TUser user = SelfRepository.getInstance().getSelfUser();

        //设置访客数、个人信息和vip
        updateVisitorNum(MainRepository.getInstance().getNewVisitorCount());
        updateUserProfile(SelfRepository.getInstance().getSelfUser());
        updateVipTag(SelfRepository.getInstance().getVipInfo());
        // Paired with the unregister in onDestroyView, so the @Subscribe handlers only act while
        // these views exist.
        SelfRepository.getInstance().getClient().register(this);
        //充值入口
        if (user != null && user.getGender() == 0 && user.getIsRealPerson()) {
            findView(R.id.ll_recharge).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_recharge).setVisibility(View.GONE);
        }
        // This repeats the visibility rule in updateUserProfile so the row is hidden when no self
        // user is stored, a case where updateUserProfile returns early and leaves the row as it
        // is.
        findView(R.id.ll_recharge).setOnClickListener(this::onRechargeClick);

        // The ll_my row starts the video flow in onMyVideoClick.
        findView(R.id.ll_my).setOnClickListener(this::onMyVideoClick);
        //注册事件
        MainRepository.getInstance().getClient().register(this);
    }

    /**
     * The recharge row opens the greet setting screen, not the recharge screen used by the diamond
     * card.
     */
    private void onRechargeClick(View view) {
        AppNavigator.getInstance().toGreetSetting(getActivity());
    }

    private void onMyVideoClick(View view) {
        // Stops with a short message when the video module is not ready. Otherwise it asks for
        // camera, storage and microphone together and goes on only if the result is true; the
        // request lasts until this fragment's ON_DESTROY.
        if (!ServiceLocator.get(VideoModule.class).isInitialized()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_video_module_not_init);
            return;
        }
        ServiceLocator.get(MessageService.class)
                .requestPermissions("CAMERA", "STORAGE", "MICROPHONE")
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onCameraPermission, ServiceLocator.get(Logger.class)::error);
    }

    private void onCameraPermission(Boolean granted) throws Exception {
        // A denied request does nothing further.
        if (!granted) return;
        AppNavigator.getInstance().toBeautyChatEntry(getActivity());
    }

    /**
     * Called on every onResume, so each return to the page fetches again. Subscriptions scoped
     * with from(this) end at the lifecycle event matching the one they began in (pause for a
     * resume), and only the diamond number ends at ON_STOP. The observeOn before doOnSuccess puts
     * refreshIfStale on the main thread, which it needs because loadUserInfo writes tvUserId.
     */
    public final void subscribeData() {
        // The VIP info is saved onto the stored self user, so it is asked for once the refreshed user is stored.
        SelfRepository.getInstance().fetchSelfUser()
                .observeOn(SchedulerProvider.mainThread())
                .doOnSuccess(this::refreshIfStale)
                .flatMap(user -> SelfRepository.getInstance().fetchVipInfo())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumers.empty(),
                        ServiceLocator.get(Logger.class)::error);
        // The counts are written only on success; on error the previous text stays.
        SelfRepository.getInstance().fetchFocusInfo()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::updateFollowCounts,
                        ServiceLocator.get(Logger.class)::error);

        MainRepository.getInstance().observeNewVisitorCount()
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumers.empty(),
                        ServiceLocator.get(Logger.class)::error);

        MainRepository.getInstance().hasLocalRooms()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(MineFragment::onHasLocalRooms,
                        ServiceLocator.get(Logger.class)::error);

        // Argument 1 feeds the diamond text and argument 2, below, feeds the income text.
        SelfRepository.getInstance().fetchCoinNum(1)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_STOP)))
                .subscribe(this::updateDiamond,
                        ServiceLocator.get(Logger.class)::error);

        //订阅收益变化
        SelfRepository.getInstance().fetchCoinNum(2)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::updateIncome,
                        ServiceLocator.get(Logger.class)::error);
    }

    //粉丝数和关注数
    private void updateFollowCounts(FocusInfoBean focusInfoBean) throws Exception {
        // Both counts are written as plain decimal numbers.
        tvFansNum.setText(String.valueOf(focusInfoBean.getFansNum()));
        tvFocusNum.setText(String.valueOf(focusInfoBean.getFocusNum()));
    }

    //钻石
    private void updateDiamond(CoinNumBean coinNumBean) throws Exception {
        tvDiamond.setText(String.valueOf(coinNumBean.getNum()));
    }

    //收益
    private void updateIncome(CoinNumBean coinNumBean) throws Exception {
        // Income is the raw number divided by the cached hall config's withdraw ratio and
        // formatted with two decimals. For example, 1050 with a ratio of 100 gives 10.5, shown as
        // 10.50. With no cached config the text is left as it was.
        long num = coinNumBean.getNum();
        ConfigBean configBean = MainRepository.getInstance().getCachedHallConfig();
        if (configBean != null) {
            double ra = configBean.getWithdrawRatio();
            tvIncome.setText(StringFormatter.format("%.2f", num * 1.0 / ra));
        }
    }

    //刷新个人信息
    private void reloadSelfInfo() throws Exception {
        // Reloads using the stored self user's id with the dialog flag set; nothing happens when
        // no self user is stored.
        loadUserInfo(null, true);
    }

    //刷新在线状态
    public final void refreshOnlineStatus() {
        // The fetch's own result is ignored. doFinally runs reloadSelfInfo after success, error or
        // disposal alike, so the state query follows either way. This is reached from the status
        // icon click and from the first offline answer in updateOnlineStatus.
        UserInfoRepository.getInstance().fetchNothing()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::reloadSelfInfo)
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    //判定是否有本地的房间
    public static void onHasLocalRooms(Boolean has) throws Exception {
    }

    //距上次刷新超过30秒时重新加载
    private void refreshIfStale(TUser tUser) throws Exception {
        // Skips the reload within 30 seconds of the last one. With the last load at 100000 ms, a
        // resume at 120000 ms does nothing and one at 131000 ms reloads. Zero means nothing has
        // been loaded yet.
        if (lastRefreshTime == 0 || System.currentTimeMillis() - lastRefreshTime > 30000) {
            loadUserInfo(tUser.getUserId(), false);
        }
    }

    private void onDataFetched(boolean showDialog) throws Exception {
        // Runs from doFinally, so the time is stamped, and onStart is paired with the onStop in
        // loadUserInfo, even when the state request fails.
        lastRefreshTime = System.currentTimeMillis();
        if (showDialog) {
            LevelProvider.getInstance().onStart();
        }
    }

    private void updateOnlineStatus(Long userId, StateBean stateBean) throws Exception {
        // Only entries whose user id equals the requested one take effect; with no matching entry
        // the icon is unchanged. equals compares the boxed Long values rather than references.
        for (StateBean.OnlineBean online : stateBean.getOnlines()) {
            if (!userId.equals(online.getUserId())) continue;
            if (online.getOnline()) {
                // Clearing the flag on an online answer lets a later offline answer trigger one
                // more retry.
                onlineRetried = false;
                ivOnlineStatus.setImageResource(R.mipmap.app_ic_online);
            } else {
                ivOnlineStatus.setImageResource(R.mipmap.app_ic_offline);
                // The first offline answer starts one more refresh, which shows the loading dialog
                // and queries the state again; later ones do not until the user is seen online.
                if (!onlineRetried) {
                    onlineRetried = true;
                    refreshOnlineStatus();
                }
            }
        }
    }

    /**
     * A null id falls back to the stored self user, and the call does nothing when none is stored.
     * The id label is set before the request. The id is copied to a final local because userId is
     * reassigned and the lambdas need an effectively final variable.
     */
    public final void loadUserInfo(Long userId, boolean showDialog) {
        if (userId == null) {
            TUser user = SelfRepository.getInstance().getSelfUser();
            if (user == null) {
                return;
            }
            userId = user.getUserId();
        }
        if (showDialog) {
            LevelProvider.getInstance().onStop();
        }
        tvUserId.setText("ID:" + userId);
        Long finalUserId = userId;
        UserInfoApi.fetchOnlineStates(Collections.singletonList(userId))
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> this.onDataFetched(showDialog))
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(user -> this.updateOnlineStatus(finalUserId, user), ServiceLocator.get(Logger.class)::error);
    }

    //设置初始信息信息
    public final void updateUserProfile(TUser user) {
        // A null user leaves every view as it was. Gender 0 hides the VIP card and shows the
        // invite row; any other gender does the reverse.
        if (user == null) return;
        if (user.getGender() == 0 && user.getIsRealPerson()) {
            findView(R.id.ll_recharge).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.ll_recharge).setVisibility(View.GONE);
        }
        if (user.getGender() == 0) {
            //vip
            clVip.setVisibility(View.GONE);
            //分享按钮
            llInviteMyFriend.setVisibility(View.VISIBLE);
        } else {
            clVip.setVisibility(View.VISIBLE);
            //分享按钮
            llInviteMyFriend.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().loadAvatar(requireContext(), user.getPortrait(), ivAvatar, null);
        tvNickname.setText(user.getNickName());
        // The wealth icon comes from the user's level through getVipIcon, and the charm icon comes
        // from the charm level.
        ImageLoader.getInstance().loadResource(requireContext(), IconResources.getInstance().getVipIcon(user.getLevel()), ivWealthLevel, null);
        ImageLoader.getInstance().loadResource(requireContext(), IconResources.getInstance().getCharmIcon(user.getCharmLvl()), ivCharmLevel, null);
    }

    //设置VIP显示信息
    public final void updateVipTag(InfoBean stayUpdateVipInfo) {
        // Does nothing without a self user or for gender 0, matching the VIP card that
        // updateUserProfile hides for that gender. The tag takes one of three looks from the time
        // left, which is the expire time minus the server time. Missing info, a vip value of 0, or
        // zero or negative time left gives the no-VIP tag.
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null || user.getGender() == 0) {
            return;
        }
        if (stayUpdateVipInfo == null || stayUpdateVipInfo.getVip() == 0 || (stayUpdateVipInfo.getExpireTime() - ConfigManager.getInstance().getServerTime()) <= 0) {
            ImageLoader.getInstance().loadResource(requireActivity(), R.mipmap.app_mine_vip_tag_bg_01, ivVipTag, null);
            tvVipTag.setTextColor(0xfff8e9b3);
            tvVipTag.setText(R.string.app_mine_vip_tag_no_vip);
        } else if ((stayUpdateVipInfo.getExpireTime() - ConfigManager.getInstance().getServerTime()) <= 604800000L) {//7 * 24 * 3600 * 1000 = 604800000
            ImageLoader.getInstance().loadResource(requireActivity(), R.mipmap.app_mine_vip_tag_bg_00, ivVipTag, null);
            tvVipTag.setTextColor(0xffbe7b36);
            tvVipTag.setText(R.string.app_mine_vip_tag_will_expire);
        } else {
            ImageLoader.getInstance().loadResource(requireActivity(), R.mipmap.app_mine_vip_tag_bg_01, ivVipTag, null);
            tvVipTag.setTextColor(0xfff8e9b3);
            tvVipTag.setText(R.string.app_mine_vip_tag_discount);
        }
    }

    @Override
    public View getStatusBarView() {
        return findView(R.id.vw_status);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering from both clients balances the two registrations in initViews, which runs
        // again for the next view.
        SelfRepository.getInstance().getClient().unregister(this);
        MainRepository.getInstance().getClient().unregister(this);
        initialized = false;
    }

    //用户信息变更
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        // Delivered on the main thread, so views are updated directly; a null user in the event is
        // ignored by updateUserProfile.
        updateUserProfile(event.getUser());
    }

    //新增未读数量变化
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVisitorNumChanged(NewVisitorEvent event) {
        updateVisitorNum(event.getCount());
    }

    //VIP变动
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipChanged(VipChangedEvent event) {
        // A null VIP info in the event gives the no-VIP tag to users whose gender is not 0.
        updateVipTag(event.getVipInfo());
    }

    public void setCallback (GestureCallback callback){
        this.callback = callback;
    }

    /**
     * Opens the edit-information screen and is the action behind the header tip dialog's callback.
     */
    private void openDiamondCenter() {
        AppNavigator.getInstance().toEditInformation(requireActivity());
    }

    /**
     * initViews must run before subscribeData because the data callbacks, the tip dialog and the
     * red dot all use view fields. When a floating task is present, its tip is shown on every
     * resume. The red dot is visible exactly when voice is not enabled.
     */
    @Override
    public void onResume() {
        if (! initialized) {
            initialized = true;
            initViews();
        }
        super.onResume();
        subscribeData();
        TipInfo tipInfo = MainRepository.getInstance().getFloatingTask();
        if (tipInfo != null) {
            PairParcel simplePayInfo = new PairParcel();
            simplePayInfo.setFirst(tipInfo.getTitle());
            simplePayInfo.setSecond(tipInfo.getRewardText());
            showHeaderEditTip(simplePayInfo);
        }
        vwRedDot.setVisibility(MainRepository.getInstance().isVoiceEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the callback on the new fragment before it is attached.
     */
    public static MineFragment newInstance(GestureCallback callback) {
        MineFragment mineFragment = new MineFragment();
        mineFragment.setCallback(callback);
        return mineFragment;
    }

    /**
     * Dispatches on the clicked view's id. The user info and match record rows return silently
     * when no self user is stored, and so does the income card. Fans opens the list with 1 and
     * follow with 0; the grade row and charm icon pass 1 to toMyLevel, and the wealth icon passes
     * 0.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onThrottleClick(View view) {
        if (view.getId() == R.id.fl_user_info) {
            //个人资料
            TUser user = SelfRepository.getInstance().getSelfUser();
            if (user == null) return;
            AppNavigator.getInstance().openUserHome(getActivity(), user.getUserId());
        } else if (view.getId() == R.id.tv_fans_num) {
            //粉丝列表
            AppNavigator.getInstance().toFansFollow(getActivity(), 1);
        } else if (view.getId() == R.id.tv_focus_num) {
            //关注
            AppNavigator.getInstance().toFansFollow(getActivity(), 0);
        } else if (view.getId() == R.id.ll_match_record) {
            //匹配记录
            TUser user = SelfRepository.getInstance().getSelfUser();
            if (user == null) return;
            AppNavigator.getInstance().toMatchRecord(getActivity(), user.getGender());
        } else if (view.getId() == R.id.cl_my_income) {
            TUser user = SelfRepository.getInstance().getSelfUser();
            if (user == null) return;
            // Certified users see their income; others go to the coin exchange screen, the same
            // target as the exchange text.
            if (user.getIsCertified()){
                //我的收益
                AppNavigator.getInstance().toMyIncome(getActivity());
            }else {
                //未认证时跳转到兑换页面
                AppNavigator.getInstance().toCoinExchange(requireActivity());
            }
        } else if (view.getId() == R.id.ll_my_knapsack) {
            //背包
            AppNavigator.getInstance().toMyBackpack(getActivity());
        } else if (view.getId() == R.id.ll_my_task) {
            //任务中心
            AppNavigator.getInstance().toUserTask(requireActivity());
        } else if (view.getId() == R.id.ll_my_grade) {
            //我的等级
            AppNavigator.getInstance().toMyLevel(getActivity(), 1);
        } else if (view.getId() == R.id.ll_authentication) {
            ServiceLocator.get(MessageService.class).requestPermission(new PermissionRequest("PHONE", false, false)).observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onAuthPermissionResult, Throwable::printStackTrace);
        } else if (view.getId() == R.id.ll_customer) {
            TUser user = SelfRepository.getInstance().getSelfUser();
            // Passes the stored self user even if it is null, while the online customer card
            // passes null outright.
            UserSession.getInstance().openCustomerService(requireActivity(),user);
        } else if (view.getId() == R.id.ll_setting) {
            //设置
            AppNavigator.getInstance().toSetting(getActivity());
        } else if (view.getId() == R.id.cl_vip) {
            // Vip
            AppNavigator.getInstance().toMyVip(requireActivity());
        } else if (view.getId() == R.id.ll_my_gift_exchange) {
            //礼物兑换
            showExchangeCardDialog();
        } else if (view.getId() == R.id.cl_online_customer) {
            UserSession.getInstance().openCustomerService(requireActivity(),null);
        } else if (view.getId() == R.id.cl_my_diamond) {
            //钻石充值
            AppNavigator.getInstance().toRecharge(requireActivity(), null);
        } else if (view.getId() == R.id.iv_wealth_level) {
            //财富等级
            AppNavigator.getInstance().toMyLevel(getActivity(), 0);
        } else if (view.getId() == R.id.iv_charmc_level) {
            //魅力等级
            AppNavigator.getInstance().toMyLevel(getActivity(), 1);
        } else if ((view.getId() == R.id.ll_share_app) || (view.getId() == R.id.ll_invite_my_friend)) {
            //分享
            AppNavigator.getInstance().toUserShare(requireActivity());
        } else if (view.getId() == R.id.ll_my_guard) {
            //守护
            AppNavigator.getInstance().toGuardian(requireActivity());
        } else if (view.getId() == R.id.tv_online_status) {
            //刷新在线状态
            refreshOnlineStatus();
        } else if (view.getId() == R.id.tv_duihuane) {
            //兑换页面
            AppNavigator.getInstance().toCoinExchange(requireActivity());
        }
    }

    //认证权限请求结果
    private void onAuthPermissionResult(Boolean aBoolean) throws Exception {
        // Third-party setup runs only after the phone permission is granted, and before the
        // authentication screen opens; a denial shows a toast asking for the permission.
        if (aBoolean) {
            AppInitializer.getInstance().initThirdParty();
            AppNavigator.getInstance().toMyAuthentication(requireActivity());
        } else {
            ToastUtil.getInstance().showToast("请赋予权限才可继续操作哦~");
        }
    }

    //显示兑换成功弹框
    public static void showExchangeSuccess(MineFragment mineFragment, int type, String cdkey) {
        // Static forwarder that lets the anonymous dialog callback reach showExchangeResultDialog
        // on the given fragment.
        mineFragment.showExchangeResultDialog(type,cdkey);
    }
}
