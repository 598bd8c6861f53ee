/*
 * Builds the message screen: a title bar with tab titles, a greet area, a self online-status
 * indicator, a shaking customer-service icon and a ViewPager2 with the conversation list and, in
 * some cases, an intimacy page. The views are set up once, on the first onResume, guarded by
 * initialized; before that, setPendingPage only stores the page that initViews applies at its end.
 * The hall config sets messageStorageEnabled, which decides the page count, whether the intimacy
 * tab shows and what the clear icon opens. Online state comes from zipping fetchOnlineStates with
 * getSettingInfo and is shown through setOnlineStatus. Every subscription is bound with
 * AutoDispose to the fragment or activity lifecycle.
 */
package app.message.ui;

import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.online.common.beans.StateBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans.InfoBean;
import com.evdarex.sliao.ui.message.IntimacyMessageFragment;
import com.evdarex.sliao.ui.message.ConversationListFragment;
import com.evdarex.sliao.ui.widget.MsgRmOptPopup;
import com.evdarex.sliao.util.UserSession;
import com.xiayueapp.love.R;

import app.api.Logger;
import base.BaseFragment;
import app.chat.ChatRepository;
import app.util.CollectionUtils;
import app.defaults.Defaults;
import app.dialog.OnlineStateDialog;
import dispose.AutoDisposeHelper;
import functions.Consumers;
import app.gesture.GestureCallback;
import app.home.AutoGreetHolder;
import app.inject.ServiceLocator;
import media.VideoModule;
import app.model2.ChatMessage;
import app.navigation.AppNavigator;
import app.online.UserInfoApi;
import io.reactivex.Single;
import schedulers.SchedulerProvider;
import app.user2.MainRepository;
import app.user2.NotifyManager;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.DensityUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageFragment extends BaseFragment {
    /**
     * Page asked for before the views exist; initViews applies it right after the adapter and page
     * callback are installed.
     */
    public int pendingPage;
    public TextView intimacyTitleView;
    public RelativeLayout greetLayout;
    public ViewPager2 messageViewPager;
    public ImageView kefuImageView;
    public TextView onlineStatusView;
    public View onlineDotView;
    public LinearLayout kefuRightLayout;
    public ConstraintLayout titleLayout;
    public TextView messageTitleView;
    /**
     * Stays null until initViews looks it up, so methods that touch it need initViews to have run.
     */
    public ImageView clearNoticeIcon = null;
    /**
     * Starts true, so the pager has a single page until the hall config arrives and
     * updateClearNoticeVisibility may turn it false.
     */
    public boolean messageStorageEnabled = true;
    /**
     * Built once by playShakeAnimation and reused on each later start.
     */
    public Animation shakeAnimation = null;
    /**
     * Maps page index to its title view so selectTab can style every tab; key 0 is added in
     * initViews, key 1 only when the config turns the intimacy tab on.
     */
    public final Map<Integer, TextView> tabViews = new HashMap<>(8);

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_message;
    }

    @Override
    public View getStatusBarView() {
        return findView(R.id.vw_status);
    }

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    // Entry points used by the click listener classes.
    public static void forwardNotificationsClick(MessageFragment fragment, View view) {
        fragment.openNotifications(view);
    }

    public static void forwardFriendRequestsClick(MessageFragment fragment, View view) {
        fragment.openFriendRequests(view);
    }

    public static void forwardStatusClick(MessageFragment fragment, TUser user, View view) {
        fragment.loadAndShowStatus(user, view);
    }

    public static void forwardUserProfileClick(MessageFragment fragment, TUser user, View view) {
        fragment.openUserProfile(user, view);
    }

    private void openNotifications(View view) {
        // Same call as openFriendRequests: both open toFansFollow with index 0, and the clicked
        // view is not used.
        AppNavigator.getInstance().toFansFollow(requireActivity(), 0);
    }

    private void openFriendRequests(View view) {
        AppNavigator.getInstance().toFansFollow(requireActivity(), 0);
    }

    /**
     * Runs on the main thread with the hall config loaded in initViews. A null config or a
     * getMessageStorage that is not TRUE (null included) counts as disabled. Example: storage off
     * and gender 1 shows the intimacy tab and a clear icon that opens the clear-message popup;
     * every other case hides both and points the icon at NotificationClickListener.
     */
    private void updateClearNoticeVisibility(TUser user, ConfigBean config) throws Exception {
        this.messageStorageEnabled = config != null && Boolean.TRUE.equals(config.getMessageStorage());
        if (!this.messageStorageEnabled && user != null && user.getGender() == 1) {
            this.intimacyTitleView.setVisibility(View.VISIBLE);
            // Registering key 1 lets selectTab restyle the intimacy title along with the message
            // title.
            this.tabViews.put(1, this.intimacyTitleView);
            this.clearNoticeIcon.setVisibility(View.VISIBLE);
            this.clearNoticeIcon.setImageResource(R.mipmap.app_clear_notice_message_black);
            this.clearNoticeIcon.setOnClickListener(new ClearMessagePopupClickListener(this));
        } else {
            this.intimacyTitleView.setVisibility(View.GONE);
            this.clearNoticeIcon.setVisibility(View.GONE);
            this.clearNoticeIcon.setImageResource(R.drawable.app_mine_user_icon);
            this.clearNoticeIcon.setOnClickListener(new NotificationClickListener(this));
        }
        // getItemCount reads messageStorageEnabled, so the adapter is told its data changed after
        // the flag is set; the null check skips this while no adapter is attached.
        if (this.messageViewPager.getAdapter() != null) {
            this.messageViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Gets the result of loadOpenFlag; only an explicit FALSE hides the greet area, while TRUE or
     * null shows it.
     */
    private void updateGreetVisibility(Boolean open) throws Exception {
        if (Boolean.FALSE.equals(open)) {
            this.greetLayout.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) this.titleLayout.getLayoutParams();
            // The margin is lowered relative to its current value, not set to a fixed one, so each
            // FALSE result moves the title bar up another 99 dp.
            lp.topMargin -= DensityUtils.dpToPx(99.0f);
            this.titleLayout.setLayoutParams(lp);
            return;
        }
        this.greetLayout.setVisibility(View.VISIBLE);
        // The holder is not kept; it is given this fragment and greetLayout, and nothing here
        // refers to it again.
        new AutoGreetHolder(this, this.greetLayout);
    }

    private void openUserProfile(TUser user, View view) {
        // Hands the user to UserSession.openCustomerService; the clicked view is not used.
        UserSession.getInstance().openCustomerService(requireActivity(), user);
    }

    /**
     * Does nothing for a null user. Otherwise the user's online state and the notify setting info
     * are zipped so both arrive together as a two-element array, then shown in a dialog on the
     * main thread; any error goes to the Logger.
     */
    private void loadAndShowStatus(TUser user, View view) {
        if (user != null) {
            Single.zip(UserInfoApi.fetchOnlineStates(Collections.singletonList(user.getUserId())), NotifyManager.getInstance().getSettingInfo(), (stateBean, infoBean) -> combineStatusResult(stateBean, infoBean))
                    .subscribeOn(SchedulerProvider.mainThread()).observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(result -> showOnlineStatusDialog(result), ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Packs the pair as [StateBean, InfoBean]; the reader casts them back by these positions.
     */
    public static Object[] combineStatusResult(StateBean stateBean, InfoBean infoBean) throws Exception {
        return new Object[]{stateBean, infoBean};
    }

    private void showOnlineStatusDialog(Object[] result) throws Exception {
        InfoBean infoBean;
        StateBean stateBean = (StateBean) result[0];
        // Returns with no dialog when the state, its onlines array or the setting info is missing,
        // or when the array is empty; only the first online entry is read.
        if (stateBean == null || stateBean.getOnlines() == null || stateBean.getOnlines().length == 0 || (infoBean = (InfoBean) result[1]) == null) {
            return;
        }
        // Source 1 only if opposite-sex recommend is on and the first entry is online; for example
        // recommend on but offline gives 2.
        int source = (!infoBean.isOppositeSexRecommend() || !stateBean.getOnlines()[0].getOnline()) ? 2 : 1;
        OnlineStateDialog dialog = OnlineStateDialog.newInstance(source);
        // Each choice first updates the vibrate setting, and the indicator changes only after that
        // update emits: online sends true and then shows state 1, do-not-disturb sends false and
        // then shows state 2.
        dialog.setListener(new OnlineStateDialog.OnStateSelectListener() {
            private void onOnlineUpdated(Boolean result) throws Exception {
                MessageFragment.this.setOnlineStatus(1);
            }

            private void onDoNotDisturbUpdated(Boolean result) throws Exception {
                MessageFragment.this.setOnlineStatus(2);
            }

            @Override
            public void onOnlineSelected(OnlineStateDialog stateDialog, int state) {
                // Bound to the host activity's lifecycle, not the fragment's.
                NotifyManager.getInstance().updateVibrateEnabled(true).observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(MessageFragment.this.requireActivity())))
                        .subscribe(updated -> onOnlineUpdated(updated), ServiceLocator.get(Logger.class)::error);
            }

            @Override
            public void onWuraoSelected(OnlineStateDialog stateDialog, int state) {
                NotifyManager.getInstance().updateVibrateEnabled(false).observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(MessageFragment.this.requireActivity())))
                        .subscribe(updated -> onDoNotDisturbUpdated(updated), ServiceLocator.get(Logger.class)::error);
            }
        });
        // showNow commits the dialog to the child fragment manager at once instead of queueing the
        // transaction.
        dialog.showNow(getChildFragmentManager(), "FRAGMENT_TAG_REAL_PSERSON1");
    }

    /**
     * 1 shows the online dot and text; every other value, 2 included, shows the do-not-disturb dot
     * and text.
     */
    public final void setOnlineStatus(int state) {
        if (state == 1) {
            this.onlineDotView.setBackgroundResource(R.drawable.app_online_dot);
            this.onlineStatusView.setText("在线 ");
        } else {
            this.onlineDotView.setBackgroundResource(R.drawable.app_wurao_dot);
            this.onlineStatusView.setText("勿扰 ");
        }
    }

    /**
     * The matching title gets 20sp opaque white and every other gets 16sp white at 0x99 alpha,
     * about 60%; an index with no entry leaves all titles in the unselected style.
     */
    public final void selectTab(int index) {
        for (Map.Entry<Integer, TextView> entry : this.tabViews.entrySet()) {
            if (entry.getKey().intValue() == index) {
                TextView view = entry.getValue();
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                view.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                TextView view = entry.getValue();
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                view.setTextColor(Color.parseColor("#99FFFFFF"));
            }
        }
    }

    public void showClearMessagePopup(View view) {
        MsgRmOptPopup popup = new MsgRmOptPopup(getContext());
        popup.setListener(new MsgRmOptPopup.OnMsgRmOptListener() {
            @Override
            public void onDeleteClick() {
                // Deletes all chat data, then also each conversation whose sender has a user, by
                // that user's id. None of these calls waits for another, and the popup closes at
                // once without waiting for them to finish.
                ChatRepository.getInstance().deleteAll().observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(MessageFragment.this.requireActivity())))
                        .subscribe(Consumers.ignore(), ServiceLocator.get(Logger.class)::error);
                List<ChatMessage> list = MainRepository.getInstance().getConversations();
                // An empty list skips the loop; entries without a sender or sender user are passed
                // over.
                if (!CollectionUtils.isEmpty(list)) {
                    for (ChatMessage message : list) {
                        if (message != null && message.getSender() != null && message.getSender().getUser() != null) {
                            MainRepository.getInstance().deleteConversation(message.getSender().getUser().getUserId())
                                    .observeOn(SchedulerProvider.mainThread())
                                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(MessageFragment.this.requireActivity(), Lifecycle.Event.ON_DESTROY)))
                                    .subscribe(Consumers.ignore(), ServiceLocator.get(Logger.class)::error);
                        }
                    }
                }
                popup.dismiss();
            }

            @Override
            public void onTopClick() {
                MainRepository.getInstance().markAllRead();
                popup.dismiss();
            }

            @Override
            public void onCancel() {
                popup.dismiss();
            }
        });
        // getLocationInWindow fills [x, y]; the popup opens 20 px below the view's top-left
        // corner, and a null view falls back to the popup's default position.
        int[] location = new int[2];
        if (view != null) {
            view.getLocationInWindow(location);
            popup.showPopupWindow(location[0], location[1] + 20);
        } else {
            popup.showPopupWindow();
        }
    }

    /**
     * Runs once, from the first onResume. The order matters: views are looked up before any
     * listener uses them, the config subscription starts before the adapter exists, and
     * pendingPage is applied only after the adapter is set.
     */
    public final void initViews() {
        setImmersionEnabled(true);
        // A single-use executor runs the media resource log off the main thread; shutdown lets the
        // queued task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> logResourceState());
        executor.shutdown();
        this.clearNoticeIcon = (ImageView) findView(R.id.iv_clear_message);
        this.greetLayout = (RelativeLayout) findView(R.id.cl_greet);
        this.titleLayout = (ConstraintLayout) findView(R.id.cl_title);
        this.messageTitleView = (TextView) findView(R.id.tv_message_title);
        this.intimacyTitleView = (TextView) findView(R.id.tv_intimacy_title);
        this.messageViewPager = (ViewPager2) findView(R.id.vp_message);
        this.onlineStatusView = (TextView) findView(R.id.onlne_tv);
        this.onlineDotView = findView(R.id.vw_online);
        final TUser selfUser = SelfRepository.getInstance().getSelfUser();
        Log.e("selfInfo--", "selfInfo-------->" + selfUser.toString());
        // This early visibility is overwritten at the end of initViews, where the greet area is
        // hidden in every case and only loadOpenFlag can show it again.
        if (selfUser.getGender() == 0) {
            this.greetLayout.setVisibility(View.VISIBLE);
        } else {
            this.greetLayout.setVisibility(View.GONE);
        }
        this.kefuRightLayout = (LinearLayout) findView(R.id.ll_kefu_right);
        this.kefuRightLayout.setOnClickListener(new UserProfileClickListener(this, selfUser));
        this.kefuImageView = (ImageView) findView(R.id.ll_kefu_img);
        // kefuImageView has to be found before this call, because playShakeAnimation starts the
        // animation on it.
        playShakeAnimation();
        this.onlineStatusView.setOnClickListener(new UserClickListener(this, selfUser));
        this.tabViews.put(0, this.messageTitleView);
        // This listener holds only until the hall config arrives; updateClearNoticeVisibility
        // replaces it in both of its branches.
        this.clearNoticeIcon.setOnClickListener(new FriendRequestClickListener(this));
        // Config load errors go to ignoreConfigError and are dropped, which leaves
        // messageStorageEnabled true: one page and no intimacy tab.
        MainRepository.getInstance().getHallConfigOrLoad().observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(config -> updateClearNoticeVisibility(selfUser, config), throwable -> ignoreConfigError(throwable));
        this.onlineDotView.setVisibility(View.GONE);
        // The indicator shows only for gender 0, which also starts the first state load; other
        // genders never load it here.
        if (selfUser.getGender() == 0) {
            this.onlineStatusView.setVisibility(View.VISIBLE);
            this.onlineDotView.setVisibility(View.VISIBLE);
            loadUserState(selfUser.getUserId());
        } else {
            this.onlineStatusView.setVisibility(View.GONE);
            this.onlineDotView.setVisibility(View.GONE);
        }
        this.intimacyTitleView.setVisibility(View.GONE);
        this.messageTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("message", "click--->0");
                MessageFragment.this.selectTab(0);
                MessageFragment.this.messageViewPager.setCurrentItem(0, false);
            }
        });
        this.intimacyTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageFragment.this.selectTab(1);
                Log.e("message", "click--->1");
                MessageFragment.this.messageViewPager.setCurrentItem(1, false);
            }
        });
        // Swiping starts off; onPageSelected turns it on at the first page selection.
        this.messageViewPager.setUserInputEnabled(false);
        this.messageViewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // 0 gives the conversation list with the no-op callbacks; 1 gives the intimacy
                // page only while storage is off; any other position gives an empty Fragment.
                if (position == 0) {
                    return ConversationListFragment.newInstance(MessageFragment.this.placeholderListener);
                }
                if (position != 1 || MessageFragment.this.messageStorageEnabled) {
                    return new Fragment();
                }
                return IntimacyMessageFragment.newInstance();
            }

            @Override
            public int getItemCount() {
                // Storage on gives 1 page. Storage off gives 2 unless the self user has gender 0;
                // for example gender 1 gives 2 and gender 0 gives 1.
                if (MessageFragment.this.messageStorageEnabled) {
                    return 1;
                }
                return (selfUser == null || selfUser.getGender() != 0) ? 2 : 1;
            }
        });
        this.messageViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Every selection turns swiping on and keeps the tab styling in step with the
                // visible page.
                MessageFragment.this.messageViewPager.setUserInputEnabled(true);
                MessageFragment.this.messageViewPager.getAdapter();
                super.onPageSelected(position);
                MessageFragment.this.selectTab(position);
            }
        });
        // ViewPager2 clamps the stored index to the current item count, so a page beyond it lands
        // on the last page.
        this.messageViewPager.setCurrentItem(this.pendingPage, false);
        // Only a gender-0, real-person, certified user can see the greet area, and then only once
        // loadOpenFlag answers; everyone else has it hidden.
        if (selfUser.getGender() == 0 && selfUser.getIsRealPerson() && selfUser.getIsCertified()) {
            this.greetLayout.setVisibility(View.GONE);
            MainRepository.getInstance().loadOpenFlag().subscribeOn(SchedulerProvider.mainThread()).observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(open -> updateGreetVisibility(open), ServiceLocator.get(Logger.class)::error);
            return;
        }
        this.greetLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the executor thread. Nothing is logged when no VideoModule is registered, and any
     * exception is printed instead of thrown.
     */
    public static void logResourceState() {
        try {
            VideoModule videoModule = ServiceLocator.get(VideoModule.class);
            if (videoModule != null) {
                Log.d("TAG", "音频检查资源是否初始化了: " + videoModule.isAudioResourceReady());
                Log.d("TAG", "视频检查资源是否初始化了: " + videoModule.isVideoResourceReady());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty so that a failed config load leaves the default layout in place.
     */
    public static void ignoreConfigError(Throwable throwable) throws Exception {
    }

    /**
     * Same zip as loadAndShowStatus, but subscribed on the io scheduler, and the result updates
     * the title-bar indicator instead of opening a dialog.
     */
    public final void loadUserState(final long userId) {
        Single.zip(UserInfoApi.fetchOnlineStates(Collections.singletonList(userId)), NotifyManager.getInstance().getSettingInfo(), (stateBean, infoBean) -> combineUserStateResult(stateBean, infoBean))
                .subscribeOn(SchedulerProvider.io()).observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> handleUserState(userId, result), ServiceLocator.get(Logger.class)::error);
    }

    public static Object[] combineUserStateResult(StateBean stateBean, InfoBean infoBean) throws Exception {
        return new Object[]{stateBean, infoBean};
    }

    /**
     * The missing-data checks match showOnlineStatusDialog: without a state, its first entry or
     * the setting info, the indicator is left as it is.
     */
    private void handleUserState(long userId, Object[] result) throws Exception {
        InfoBean infoBean;
        StateBean stateBean = (StateBean) result[0];
        if (stateBean == null || stateBean.getOnlines() == null || stateBean.getOnlines().length == 0 || (infoBean = (InfoBean) result[1]) == null) {
            return;
        }
        // When offline, the indicator shows the offline dot and text, and loadStateAsync queues
        // another state load.
        if (!stateBean.getOnlines()[0].getOnline()) {
            this.onlineDotView.setBackgroundResource(R.drawable.app_offline_dot);
            this.onlineStatusView.setText("离线 ");
            loadStateAsync(userId);
            return;
        }
        // The entry is known to be online here, so source is 1 exactly when isOppositeSexRecommend
        // is true, and 2 otherwise.
        int source = (!infoBean.isOppositeSexRecommend() || !stateBean.getOnlines()[0].getOnline()) ? 2 : 1;
        setOnlineStatus(source);
    }

    /**
     * doAfterTerminate calls loadUserState again whether fetchNothing succeeds or fails, so each
     * offline answer starts another round. This repeats until the state comes back online or the
     * subscription is disposed with the fragment's lifecycle.
     */
    public final void loadStateAsync(final long userId) {
        UserInfoRepository.getInstance().fetchNothing().doAfterTerminate(() -> reloadUserState(userId))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> ignoreResult(result), ServiceLocator.get(Logger.class)::error);
    }

    private void reloadUserState(long userId) throws Exception {
        loadUserState(userId);
    }

    public static void ignoreResult(Object obj) throws Exception {
    }

    /**
     * Moves the icon 15 px along x, with CycleInterpolator(5) over 1500 ms, which gives five
     * back-and-forth swings. kefuImageView must already be set, so this is only valid after
     * initViews.
     */
    public final void playShakeAnimation() {
        if (this.shakeAnimation == null) {
            this.shakeAnimation = new TranslateAnimation(0.0f, 15.0f, 0.0f, 0.0f);
            this.shakeAnimation.setDuration(1500L);
            this.shakeAnimation.setInterpolator(new CycleInterpolator(5.0f));
        }
        this.kefuImageView.startAnimation(this.shakeAnimation);
    }

    /**
     * Before initialization only the index is stored; afterwards the pager jumps to it directly
     * without smooth scrolling.
     */
    public void setPendingPage(int position) {
        if (!this.initialized) {
            this.pendingPage = position;
        } else {
            this.messageViewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void onResume() {
        // Views are built on the first resume, not when the view is created; every later resume
        // skips this.
        if (!this.initialized) {
            this.initialized = true;
            initViews();
        }
        if (this.initialized) {
            if (Defaults.defaultId != null) {
                // Defaults.defaultId is cleared again on each resume.
                Defaults.defaultId = null;
            }
            TUser selfUser = SelfRepository.getInstance().getSelfUser();
            if (selfUser != null) {
                // Refresh the online state at most every 30 seconds.
                if (this.lastRefreshTime == 0 || System.currentTimeMillis() - this.lastRefreshTime > 30000) {
                    loadUserState(selfUser.getUserId());
                }
                this.lastRefreshTime = System.currentTimeMillis();
            }
        }
        super.onResume();
        // Restarts the shake on every resume; on the first one, initViews has already started it
        // once.
        playShakeAnimation();
    }

    /**
     * No-op callbacks handed to the conversation list page in createFragment.
     */
    public MessageCallbacks placeholderListener = new MessageCallbacks() {
        @Override
        public void onVisible() {
        }

        @Override
        public void onHidden() {
        }
    };
    /**
     * Set to true just before initViews runs, and never reset here.
     */
    public boolean initialized = false;
    /**
     * 0 means no refresh has been done yet, which makes onResume load the state.
     */
    public long lastRefreshTime = 0;
    public final GestureCallback emptyListener = new GestureCallback() {
        @Override
        public void onGestureStart() {
        }

        @Override
        public void onGestureEnd() {
        }
    };
}
