package com.evdarex.sliao.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardSuccessfulDialog;
import com.evdarex.sliao.ui.widget.MsgRmOptPopup;
import com.xiayueapp.love.R;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import base.BaseFragment;
import org.greenrobot.eventbus.Subscribe;
import app.util.CollectionUtils;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.NotifyManager;
import app.user2.SelfRepository;
import io.reactivex.disposables.Disposable;
import dispose.AutoDisposeHelper;
import app.holder.BannerChangedEvent;
import app.holder.MessageTasksChangedEvent;
import app.holder.NewVisitorEvent;
import app.holder.SystemNotifyUnreadNumChangedEvent;
import functions.Consumers;
import app.html.HtmlTextParser;
import app.inject.ServiceLocator;
import app.message.ui.MessageCallbacks;
import app.api.Logger;
import app.model2.ChatMessage;
import app.model2.TimedNameRecord;
import app.navigation.AppNavigator;
import app.notify.NotificationHelper;
import result.ApiResult;
import schedulers.SchedulerProvider;
import dispatch.ImTaskDispatcher;
import text.StringFormatter;
import app.util.DensityUtils;
import app.util.PermissionSettingsHelper;
import app.util.ViewUtil;
import widget.BannerAdapter;
import app.chat.input.MessageTipDialog;
import talrivex.TalriVexManager;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class ConversationListFragment extends BaseFragment implements TalriVexManager.MessageListener {
    public LinearLayout taskItemContainer;
    public ImageView closeButton;
    public LinearLayout femaleTaskContainer;
    public ConstraintLayout notificationLayout;
    public TextView notificationOpenText;
    public ConstraintLayout familyLayout;
    public ConstraintLayout squareLayout;
    public ConstraintLayout noticeLayout;
    public ConstraintLayout visitorLayout;
    public ConstraintLayout greetMsgLayout;
    public ConstraintLayout greetLayout;

    public View noticePot;
    public View visitorPot;
    public TextView squareTipText;
    public TextView noticeContentText;
    public TextView chumUnreadText;
    public Disposable rewardStatusDisposable;
    public Disposable unreadDisposable;
    public MessageCallbacks tipCallback;
    public boolean initialized = false;
    public Banner bannerView;

    // Items with getType() >= 1 come first, then by id descending (null ids last), then by text.
    public static Comparator<ChatMessage> TASK_COMPARATOR = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage lhs, ChatMessage rhs) {
            int lhTask = lhs.getType() >= 1 ? 1 : 0;
            int rhTask = rhs.getType() >= 1 ? 1 : 0;
            if (lhTask == rhTask) {
                // Equal ids, including two null ids, fall back to text order. A null text throws
                // here, and sortConversations catches that.
                if (Objects.equals(rhs.getId(), lhs.getId())) {
                    return lhs.getText().compareTo(rhs.getText());
                }
                if (lhs.getId() == null) {
                    return 1;
                }
                if (rhs.getId() == null) {
                    return -1;
                }
                // Ids are boxed here, which is why equality goes through Objects.equals first. The
                // two-way result is safe only because equal ids never reach this line. For
                // example, ids 9 and 4 give -1, so 9 sorts first.
                return lhs.getId() < rhs.getId() ? 1 : -1;
            }
            // Items with type 1 or more rank as 1 and are placed before type 0 or negative items,
            // because the larger rank returns -1.
            return lhTask < rhTask ? 1 : -1;
        }
    };

    /**
     * The callback is kept in a field, not in arguments. A fragment the system recreates has none,
     * which is why updateVisitorCount checks for null.
     */
    public static ConversationListFragment newInstance(MessageCallbacks tipCallback) {
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setCallback(tipCallback);
        return fragment;
    }

    public void setCallback(MessageCallbacks tipCallback) {
        this.tipCallback = tipCallback;
    }

    public final void showMessageTip() {
        // The tag check keeps the dialog from stacking. showNow commits synchronously, so a second
        // call right after already finds the tag.
        if (getChildFragmentManager().findFragmentByTag("message_tip") == null) {
            MessageTipDialog.newInstance().showNow(getChildFragmentManager(), "message_tip");
        }
    }

    public static List<ChatMessage> sortConversations(ConversationListController controller, List<ChatMessage> list) {
        if (list.isEmpty()) {
            return list;
        }
        try {
            // The list is sorted in place and the same instance is returned. A comparison that
            // throws is only printed, so the list then has no guaranteed order.
            Collections.sort(list, TASK_COMPARATOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void onNotificationOpenClick(View view) {
        PermissionSettingsHelper.openNotificationSettings();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {
        setEventBusEnabled(true);
        taskItemContainer = (LinearLayout) findView(R.id.ll_item_task);
        notificationLayout = (ConstraintLayout) findView(R.id.cl_notification);
        notificationOpenText = notificationLayout.findViewById(R.id.tv_notification_open);
        femaleTaskContainer = (LinearLayout) findView(R.id.ll_female_user_task);
        closeButton = (ImageView) findView(R.id.iv_user_task_close);
        final SmartRefreshLayout layRefresh = (SmartRefreshLayout) findView(R.id.srl_refresh);
        RecyclerView rvConversation = layRefresh.findViewById(R.id.rv_conversation);
        notificationOpenText.setOnClickListener(ConversationListFragment::onNotificationOpenClick);

        final View headerView = View.inflate(getContext(), R.layout.app_item_header_message_converstaion, null);
        familyLayout = (ConstraintLayout) headerView.findViewById(R.id.cl_family);
        squareLayout = (ConstraintLayout) headerView.findViewById(R.id.cl_square);
        bannerView = headerView.findViewById(R.id.video_view_banner);
        loadBanners();
        squareTipText = squareLayout.findViewById(R.id.tv_square_tip);

        noticeLayout = (ConstraintLayout) headerView.findViewById(R.id.cl_notice);
        noticeContentText = headerView.findViewById(R.id.tv_notice_content);
        noticePot = noticeLayout.findViewById(R.id.vw_notice_pot);
        chumUnreadText = noticeLayout.findViewById(R.id.chum_unread);
        visitorLayout = (ConstraintLayout) headerView.findViewById(R.id.cl_visitor);
        visitorPot = visitorLayout.findViewById(R.id.vw_visitor_pot);
        greetLayout = (ConstraintLayout) headerView.findViewById(R.id.cl_greet);
        greetMsgLayout = (ConstraintLayout) headerView.findViewById(R.id.cl_greet_msg);
        TUser cacheSelfUserInfo = SelfRepository.getInstance().getSelfUser();
        new ConversationListController(
                getActivity(),
                this,
                layRefresh,
                rvConversation,
                3,
                controller -> refreshAfterTaskChange(controller),
                (controller, list) -> sortConversations(controller, list)
        )
                .getAdapter()
                .addHeaderView(headerView);

        // The greet entry is shown only for a cached user with gender 0. Without a cached user,
        // both greet entries stay hidden.
        if (cacheSelfUserInfo != null && cacheSelfUserInfo.getGender() == 0) {
            greetLayout.setVisibility(View.VISIBLE);
            greetMsgLayout.setVisibility(View.GONE);
        } else {
            greetLayout.setVisibility(View.GONE);
            greetMsgLayout.setVisibility(View.GONE);
            greetMsgLayout.setOnClickListener(this::openMessageHelp);

        }
        noticeLayout.setOnClickListener(this::openMessageNotice);
        familyLayout.setOnClickListener(this::openFamilyPage);
        squareLayout.setOnClickListener(this::openSquareChat);
        visitorLayout.setOnClickListener(this::openVisitorList);
        greetLayout.setOnClickListener(this::openGreetConversations);
        closeButton.setOnClickListener(this::dismissTaskBar);


        // These calls seed the header from the repositories' current values. After this, only
        // events and listener callbacks update it.
        updateSquareTip(TalriVexManager.getInstance().getMessage());
        refreshRewardStatus();
        updateNoticeDot(NotifyManager.getInstance().getNotifyCursor());
        updateVisitorCount(MainRepository.getInstance().getNewVisitorCount());
        renderTaskList(MainRepository.getInstance().getUserTasks());

        // Listeners and buses are registered only after every view field is assigned and seeded,
        // so an early callback never touches an unassigned view. onDestroyView undoes exactly
        // these three.
        TalriVexManager.getInstance().setListener(this);
        NotifyManager.getInstance().getClient().register(this);
        MainRepository.getInstance().getClient().register(this);
    }

    /**
     * Errors are only logged, so the banner keeps its previous state. The subscription is disposed
     * at ON_DESTROY.
     */
    public final void loadBanners() {
        ConfigManager.getInstance()
                .fetchBanners(3)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showBanners, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onMessageChanged(CharSequence text) {
        updateSquareTip(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_item_message;
    }

    @Override
    public View getStatusBarView() {
        return findView(R.id.vw_status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBannerChangedEvent(BannerChangedEvent event) {
        loadBanners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This mirrors the registrations at the end of initView.
        TalriVexManager.getInstance().setListener(null);
        NotifyManager.getInstance().getClient().unregister(this);
        MainRepository.getInstance().getClient().unregister(this);
        initialized = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMessageTasksChangedEvent(MessageTasksChangedEvent event) {
        renderTaskList(event.getTasks());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVisitorNumChanged(NewVisitorEvent event) {
        updateVisitorCount(event.getNum());
    }

    @Override
    public void onResume() {
        // initView is built lazily on the first resume, before super.onResume, so the views used
        // below it exist. initialized is reset in onDestroyView, so initView runs once per
        // created view.
        if (!initialized) {
            initialized = true;
            initView();
        }
        super.onResume();
        // The prompt to enable notifications is shown only while they are disabled, and it is
        // rechecked on every resume.
        notificationLayout.setVisibility(NotificationHelper.getInstance().isEnabled() ? View.GONE : View.VISIBLE);
        if (MainRepository.getInstance().consumeRefreshFlag()) {
            showMessageTip();
        }
        refreshUnreadStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotifyUnreadNumChanged(SystemNotifyUnreadNumChangedEvent event) {
        refreshRewardStatus();
        updateNoticeDot(event.getNum());
    }


    private void refreshAfterTaskChange(ConversationListController controller) {
        refreshRewardStatus();
        refreshUnreadStatus();
    }

    /** Opens the family page, as the family entry does. */
    public static void onFamilyClick(ConversationListFragment fragment, View view) {
        fragment.openFamilyPage(view);
    }

    /** Opens the greeting conversations, as the greet entry does. */
    public static void forwardGreetClick(ConversationListFragment fragment, View view) {
        fragment.openGreetConversations(view);
    }

    /** Hides the task bar, as its close button does. */
    public static void forwardDismissTaskBar(ConversationListFragment fragment, View view) {
        fragment.dismissTaskBar(view);
    }

    /** Opens the message help page, as the greet message entry does. */
    public static void forwardMessageHelpClick(ConversationListFragment fragment, View view) {
        fragment.openMessageHelp(view);
    }

    /** Opens the visitor list, as the visitor entry does. */
    public static void forwardVisitorClick(ConversationListFragment fragment, View view) {
        fragment.openVisitorList(view);
    }

    /** Opens the invite-friends (share) page. */
    public static void forwardInviteClick(ConversationListFragment fragment, View view) {
        AppNavigator.getInstance().toUserShare(fragment.requireActivity());
    }

    /** Opens the square chat of the view's screen once the room id is known. */
    public static void forwardSquareClick(View view) {
        android.app.Activity activity = com.blankj.utilcode.util.ActivityUtils.getActivityByContext(view.getContext());
        if (activity == null) {
            return;
        }
        im.talrivex.TalriVexManager.getInstance().getTalriVexRoomId()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(id -> AppNavigator.getInstance().toSquareChat(activity, id),
                        ServiceLocator.get(Logger.class)::error);
    }

    /** Opens the feedback page. */
    public static void forwardFeedbackClick(ConversationListFragment fragment, View view) {
        AppNavigator.getInstance().toFeedback(fragment.requireActivity());
    }

    /** The register task (type 0): only a claimable task reacts. */
    public static void forwardRegisterTaskClick(ConversationListFragment fragment, ImTaskDispatcher task, View target, View view) {
        fragment.onTaskClickDefault(task, target, view);
    }

    /** The basic information task (type 19). */
    public static void forwardBaseInfoTaskClick(ConversationListFragment fragment, ImTaskDispatcher task, View target, View view) {
        fragment.onBaseInfoTaskClick(task, target, view);
    }

    /** The real-name certification task (type 27). */
    public static void forwardRealNameTaskClick(ConversationListFragment fragment, ImTaskDispatcher task, View target, View view) {
        fragment.onRealNameTaskClick(task, target, view);
    }

    /** The real-person (voice identify) task (type 16). */
    public static void forwardRealPersonTaskClick(ConversationListFragment fragment, ImTaskDispatcher task, View target, View view) {
        fragment.onVoiceIdentifyTaskClick(task, target, view);
    }

    /** The album photo task (type 17). */
    public static void forwardPhotoTaskClick(ConversationListFragment fragment, ImTaskDispatcher task, View target, View view) {
        fragment.onPhotoTaskClick(task, target, view);
    }

    /** The avatar (profile) task (type 30). */
    public static void forwardProfileTaskClick(ConversationListFragment fragment, ImTaskDispatcher task, View target, View view) {
        fragment.onAvatarTaskClick(task, target, view);
    }

    public void dismissTaskBar(View view) {
        // The task strip stays hidden until the next non-empty renderTaskList call shows it again.
        MainRepository.getInstance().flushLocalQueue();
        femaleTaskContainer.setVisibility(View.GONE);
    }

    public void openMessageHelp(View view) {
        AppNavigator.getInstance().toMessageHelp(requireActivity());
    }

    public void openMessageNotice(View view) {
        AppNavigator.getInstance().toMessageNotice(getActivity());
    }

    public void openFamilyPage(View view) {
        AppNavigator.getInstance().toHomeFamily(requireActivity());
    }

    private void openSquareChatRoom(String roomId) throws Exception {
        AppNavigator.getInstance().toSquareChat(requireActivity(), roomId);
    }

    public static void forwardSquareEntryClick(ConversationListFragment fragment, View view) {
        fragment.openSquareChat(view);
    }

    private void openSquareChat(View view) {
        // The world chat room id arrives asynchronously, and the square chat opens only once it is
        // known. A failure is only logged.
        im.talrivex.TalriVexManager.getInstance().getTalriVexRoomId()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                ))
                .subscribe(
                        this::openSquareChatRoom,
                        ServiceLocator.get(Logger.class)::error
                );

    }

    public void openVisitorList(View view) {
        AppNavigator.getInstance().toMyVisitorList(requireActivity());
        // Navigation happens first, and the new-visitor reset runs independently. Its result is
        // ignored and errors are logged.
        MainRepository.getInstance().resetNewVisitors()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
                ))
                .subscribe(
                        Consumers.empty(),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    public void openGreetConversations(View view) {
        AppNavigator.getInstance().toGreetConversations(requireActivity());

    }

    private void showBanners(BannersBean bean) throws Exception {
        BannersBean.BannerBean[] data = bean.getBanners();
        // A null or empty banner array hides the banner instead of showing an empty carousel.
        if (data == null || data.length <= 0) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);

            // The adapter and click listener are replaced on every load, so a BannerChangedEvent
            // rebuilds the carousel from the new data.
            List<BannersBean.BannerBean> bannerBeans = Arrays.asList(data);
            BannerAdapter adapter = new BannerAdapter(bannerBeans);
            bannerView.setAdapter(adapter)
                    .addBannerLifecycleObserver(this) // 添加生命周期观察者
                    .setIntercept(false)
                    .setIndicatorWidth(DensityUtils.dpToPx(4), DensityUtils.dpToPx(4))
                    .setBannerRound(30f)
                    .setIndicator(new CircleIndicator(getContext()));

            bannerView.setOnBannerListener(new BannerAdapter.BannerClickListener(requireActivity()));
        }
    }

    public void onPhotoTaskClick(ImTaskDispatcher task, View view, View ignore) {
        int status = task.getStatus();
        // Status 0 opens the page that completes the task, and status 1 opens the reward dialog.
        // Status 2 and any other value do nothing on click.
        switch (status) {
            case 0: {
                TUser user = SelfRepository.getInstance().getSelfUser();
                if (user != null) {
                    AppNavigator.getInstance().toUserAlbumEdit(requireActivity(), user.getUserId());
                }
                break;
            }
            case 1: {
                showRewardDialog(task, view);
                break;
            }
        }
    }

    public void onAvatarTaskClick(ImTaskDispatcher task, View view, View ignore) {
        int status = task.getStatus();
        switch (status) {
            case 0: {
                AppNavigator.getInstance().toEditInformation(requireActivity());
                break;
            }
            case 1: {
                showRewardDialog(task, view);
                break;

            }
        }
    }

    public void onRealNameTaskClick(ImTaskDispatcher task, View view, View ignore) {
        int status = task.getStatus();
        switch (status) {
            case 0: {
                AppNavigator.getInstance().toMyRealAuthentication(requireActivity());
                break;
            }
            case 1: {
                showRewardDialog(task, view);
                break;
            }
        }
    }

    public void onVoiceIdentifyTaskClick(ImTaskDispatcher task, View view, View ignore) {
        int status = task.getStatus();
        switch (status) {
            case 0: {
                AppNavigator.getInstance().toVoiceIdentify(requireActivity());
                break;
            }
            case 1: {
                showRewardDialog(task, view);
                break;
            }
        }
    }

    public void onBaseInfoTaskClick(ImTaskDispatcher task, View view, View ignore) {
        int status = task.getStatus();
        switch (status) {
            case 0: {
                AppNavigator.getInstance().toEditInformation(requireActivity());
                break;
            }
            case 1: {
                showRewardDialog(task, view);
                break;
            }
        }
    }

    private void onTaskClickDefault(ImTaskDispatcher task, View view, View ignore) {
        int status = task.getStatus();
        // Only a claimable task (status 1) reacts to a click here. No page is opened for status 0.
        switch (status) {
            case 1: {
                showRewardDialog(task, view);
                break;
            }
        }
    }

    public final void showRewardDialog(ImTaskDispatcher task, View view) {
        // The second argument is true only for task type 0.
        final UserTaskObtainRewardDialog dialog = new UserTaskObtainRewardDialog(
                requireActivity(),
                task.getType() == 0,
                task.getObtainType(),
                task.getObtainNum(),
                task.getTaskId()
        );
        dialog.setRewardCallback((dialog1, prevReward, totalReward) -> {
            onRewardObtained(task, view, dialog1, prevReward, totalReward);
        });
        dialog.show();
    }

    public final void showRewardSuccessDialog(Activity activity, int prev, double total) {
        new UserTaskObtainRewardSuccessfulDialog(
                activity,
                prev,
                total
        ).show();
    }

    public final void refreshUnreadStatus() {
        if (unreadDisposable != null) {
            unreadDisposable.dispose();
        }
        // Disposing the previous request first keeps at most one unread fetch tracked. doFinally
        // clears the field on success, error or dispose. With no explicit event, AutoDispose ends
        // the scope at the matching lifecycle event, for example ON_PAUSE when started from
        // onResume.
        unreadDisposable = MainRepository.getInstance()
                .observeNewVisitorCount()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> clearUnreadStatus())
                .as(AutoDisposeHelper.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)
                ))
                .subscribe(
                        Consumers.empty(),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    public final void updateVisitorCount(int value) {
        // Any count above zero shows the dot. A positive count calls onHidden, and zero or below
        // calls onVisible. The callback is optional.
        visitorPot.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
        if (tipCallback != null) {
            if (value > 0) {
                tipCallback.onHidden();
            } else {
                tipCallback.onVisible();
            }
        }
    }

    public final void updateNoticeDot(int value) {
        noticePot.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
    }

    public final void updateSquareTip(CharSequence text) {
        // Only null hides the tip. An empty text keeps it visible with nothing in it.
        if (text == null) {
            squareTipText.setVisibility(View.GONE);
        } else {
            squareTipText.setVisibility(View.VISIBLE);
            squareTipText.setText(text);
        }
    }

    public final void refreshRewardStatus() {
        if (rewardStatusDisposable != null) {
            rewardStatusDisposable.dispose();
        }
        // doFinally clears the field however the request ends. The scope has no explicit event, so
        // it ends at the event matching the state at subscription time.
        rewardStatusDisposable = NotifyManager.getInstance()
                .loadNotifyPage()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> clearRewardStatus())
                .as(AutoDisposeHelper.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this)
                ))
                .subscribe(
                        result -> showRewardNotice(result),
                        ServiceLocator.get(Logger.class)::error
                );
    }

    public final void renderTaskList(List<ImTaskDispatcher> list) {
        // An empty list only hides the container, so any old item views stay inside it. A null
        // list throws.
        if (list.isEmpty()) {
            femaleTaskContainer.setVisibility(View.GONE);
            ViewUtil.setSpacing(notificationLayout, 0F);
        } else {
            // Old items are removed before adding, so repeated events never duplicate task cards.
            taskItemContainer.removeAllViews();
            for (ImTaskDispatcher task : list) {
                View itemView = createTaskItemView(task);
                taskItemContainer.addView(itemView);
            }
            femaleTaskContainer.setVisibility(View.VISIBLE);
            // The notification bar gets 7 of spacing only while the task strip is shown, and 0
            // otherwise.
            ViewUtil.setSpacing(notificationLayout, 7F);
        }
    }

    public final View createTaskItemView(ImTaskDispatcher task) {
        View itemView = View.inflate(requireContext(), R.layout.app_item_message_female_user_task, null);
        // Each task card has a fixed width of 54dp with wrap-content height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dpToPx(54), ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        bindTaskView(itemView, task);
        return itemView;
    }

    public final void bindTaskView(View itemView, ImTaskDispatcher task) {
        ImageView taskBg = itemView.findViewById(R.id.iv_task_bg);
        TextView rewardNum = itemView.findViewById(R.id.tv_reward_num);
        GifImageView icTask = itemView.findViewById(R.id.iv_red_packet);
        ImageView icFinish = itemView.findViewById(R.id.iv_is_finish);
        ImageView icText = itemView.findViewById(R.id.iv_txt);

        // Status 0 shows the reward amount and is not yet done. Status 1 is claimable, and status
        // 2 is claimed. Any other status leaves the views as they were inflated or last bound.
        switch (task.getStatus()) {
            case 0: {
                taskBg.setImageResource(R.mipmap.app_message_item_female_user_task_bg2);
                icTask.setImageResource(R.mipmap.app_message_item_female_user_task_red_packet_icon);
                icFinish.setVisibility(View.GONE);
                rewardNum.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg);
                rewardNum.setTextColor(Color.parseColor("#FF4124"));

                // Types 2 and 1 are cast to long so they show as whole numbers. Type 0 passes the
                // raw value to the format. Unknown reward types leave the text unset.
                switch (task.getRewardType()) {
                    case 2: {
                        rewardNum.setText(StringFormatter.format(
                                getString(R.string.app_message_item_task_liao),
                                (long) task.getRewardNum()
                        ));
                        break;
                    }
                    case 1: {
                        rewardNum.setText(StringFormatter.format(
                                getString(R.string.app_message_item_task_diamond),
                                (long) task.getRewardNum()
                        ));
                        break;
                    }
                    case 0: {
                        rewardNum.setText(StringFormatter.format(
                                getString(R.string.app_message_item_task_rmb),
                                task.getRewardNum()
                        ));
                        break;
                    }
                }
                break;
            }
            case 1: {
                taskBg.setImageResource(R.mipmap.app_message_item_female_user_task_bg);
                icTask.setImageResource(R.drawable.app_message_item_female_user_task_red_packet_icon);
                icFinish.setVisibility(View.GONE);
                rewardNum.setText(getString(R.string.app_room_user_task__ok));
                rewardNum.setTextColor(Color.WHITE);
                // This padding is not reset by the other status branches. A view rebound from
                // status 1 to 2 by onRewardObtained keeps it.
                rewardNum.setPadding(DensityUtils.dpToPx(4), DensityUtils.dpToPx(1.5F), 0, 0);
                rewardNum.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg2);

                Drawable drawable = icTask.getDrawable();
                if (drawable instanceof GifDrawable) {
                    ((GifDrawable) drawable).start();
                }

                break;
            }
            case 2: {
                taskBg.setImageResource(R.mipmap.app_message_item_female_user_task_bg);
                icTask.setImageResource(R.mipmap.app_message_item_female_user_task_red_packet_icon2);
                icFinish.setVisibility(View.VISIBLE);
                rewardNum.setTextColor(Color.WHITE);
                rewardNum.setBackgroundResource(R.mipmap.app_message_item_female_user_task_price_bg);
                rewardNum.setTextColor(Color.parseColor("#8A6C07"));
                rewardNum.setText(getString(R.string.app_room_dialog_anchor_to_get_ok));
                break;
            }
        }


        // Each type picks its label image by whether the status is 2. The click listener passes
        // itemView so the same view can be rebound after a reward. A type not listed here gets no
        // click listener.
        switch (task.getType()) {
            case 0: {
                icText.setImageResource(task.getStatus() == 2 ? R.mipmap.app_message_item_female_user_task_register_txt2 : R.mipmap.app_message_item_female_user_task_register_txt1);
                itemView.setOnClickListener(v -> onTaskClickDefault(task, itemView, v));
                break;
            }
            case 19: {
                icText.setImageResource(task.getStatus() == 2 ? R.mipmap.app_message_item_female_user_task_base_info1 : R.mipmap.app_message_item_female_user_task_base_info2);
                itemView.setOnClickListener(v -> onBaseInfoTaskClick(task, itemView, v));
                break;
            }
            case 27: {
                icText.setImageResource(task.getStatus() == 2 ? R.mipmap.app_message_item_female_user_task_real_person1 : R.mipmap.app_message_item_female_user_task_real_person2);
                itemView.setOnClickListener(v -> onRealNameTaskClick(task, itemView, v));
                break;
            }
            case 30: {
                icText.setImageResource(task.getStatus() == 2 ? R.mipmap.app_message_item_female_user_task_upload_avatar1 : R.mipmap.app_message_item_female_user_task_upload_avatar2);
                itemView.setOnClickListener(v -> onAvatarTaskClick(task, itemView, v));
                break;
            }
            case 16: {
                icText.setImageResource(task.getStatus() == 2 ? R.mipmap.app_message_item_female_user_task_record_voice1 : R.mipmap.app_message_item_female_user_task_record_voice2);
                itemView.setOnClickListener(v -> onVoiceIdentifyTaskClick(task, itemView, v));
                break;
            }
            case 17: {
                icText.setImageResource(task.getStatus() == 2 ? R.mipmap.app_message_item_female_user_task_photo1 : R.mipmap.app_message_item_female_user_task_photo2);
                itemView.setOnClickListener(v -> onPhotoTaskClick(task, itemView, v));
                break;
            }
        }
    }

    private void clearUnreadStatus() throws Exception {
        unreadDisposable = null;
    }

    private void clearRewardStatus() throws Exception {
        rewardStatusDisposable = null;
    }

    private void showRewardNotice(ApiResult result) throws Exception {
        // On success the data is cast to TimedNameRecord and its name is parsed as HTML. Any other
        // result shows the fallback notice text.
        if (result.isSuccess()) {
            final TimedNameRecord record = (TimedNameRecord) result.getData();
            noticeContentText.setText(HtmlTextParser.parse(record.getName()).getText());
        } else {
            noticeContentText.setText(R.string.app_message_notice_content2);
        }
    }

    private void onRewardObtained(ImTaskDispatcher task, View view, UserTaskObtainRewardDialog dialog, int prev, double total) {
        // The task is marked claimed locally and its own view rebound, so the card updates without
        // reloading the list. The reward dialog is dismissed before the success dialog opens.
        task.setStatus(2);
        bindTaskView(view, task);
        dialog.dismiss();
        showRewardSuccessDialog(requireActivity(), prev, total);
    }

    public void showOptionsPopup(View anchorView) {
        // 创建PopupWindow
        if (anchorView == null) {
            return;
        }
        MsgRmOptPopup rmOptPopup = new MsgRmOptPopup(anchorView.getContext());
        rmOptPopup.setListener(new MsgRmOptPopup.OnMsgRmOptListener() {
            @Override
            public void onTopClick() {
                // Both the join and the checks below are scoped to the activity, not the fragment,
                // so they can outlive this view.
                TalriVexManager.getInstance().joinTalriVexRoomAsync()
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDisposable(
                                AndroidLifecycleScopeProvider.from(requireActivity())
                        ))
                        .subscribe(
                                Consumers.empty(),
                                ServiceLocator.get(Logger.class)::error
                        );

                List<ChatMessage> messageList = MainRepository.getInstance().getLocalMessages();
                // The popup is dismissed on every path, including an empty local list.
                if (CollectionUtils.isEmpty(messageList)) {
                    rmOptPopup.dismiss();
                    return;
                }
                for (ChatMessage message : messageList) {
                    // Messages with no sender or sender user are skipped. Each remaining message
                    // starts its own online check.
                    if (message == null || message.getSender() == null || message.getSender().getUser() == null) {
                        continue;
                    }
                    MainRepository.getInstance().checkOnline(message.getSender().getUser().getUserId())
                            .observeOn(SchedulerProvider.mainThread())
                            .as(AutoDisposeHelper.autoDisposable(
                                    AndroidLifecycleScopeProvider.from(requireActivity(), Lifecycle.Event.ON_DESTROY)
                            ))
                            .subscribe(
                                    Consumers.empty(),
                                    ServiceLocator.get(Logger.class)::error
                            );
                }

                rmOptPopup.dismiss();
            }

            @Override
            public void onDeleteClick() {
                MainRepository.getInstance().refreshChatState();
                rmOptPopup.dismiss();

            }

            @Override
            public void onCancel() {
                rmOptPopup.dismiss();
            }
        });

        // 获取anchorView在窗口中的位置
        int[] location = new int[2];
        // The position is in window pixels. The 20 added below is raw pixels, not converted from
        // dp.
        anchorView.getLocationInWindow(location);

        // 将PopupWindow显示在指定位置
        rmOptPopup.showPopupWindow(location[0], location[1] + 20);
    }
}
