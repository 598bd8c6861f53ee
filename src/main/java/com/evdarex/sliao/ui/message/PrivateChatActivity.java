/*
 * Runs a one-to-one chat screen with a single peer. It builds the chat panel and its custom input
 * bar, shows the peer's blurred portrait, the intimacy-gated video prompt and the task and
 * complaint banners, and starts voice or video calls, gift dialogs and box dialogs. initBeforeView
 * reads the peer id. initWindow then wires the views and starts several asynchronous loads
 * (blacklist, peer info bundle, coupon, hall config, price hint, sms settings), whose main-thread
 * callbacks fill the shared fields userType, intimacy, heartValue, heartState, hasCoupon and
 * priceBean. Those fields gate startVideoCall and startVoiceCall: nothing happens until userType
 * is known, and the intimacy threshold decides between a call and a price dialog. Registrations
 * made in initWindow are released in onViewDestroyed, and the Rx subscriptions are bound to the
 * activity lifecycle through AutoDispose.
 */
package com.evdarex.sliao.ui.message;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.uber.autodispose.AutoDispose;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import org.greenrobot.eventbus.Subscribe;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import app.chat.input.CallPermissionState;
import app.chat.input.CallTypeDialog;
import app.chat.input.GiftButtonView;
import app.chat.input.GiftDetailDialog;
import app.chat.input.GiftNumInputDialog;
import app.chat.input.ImageButtonFactory;
import app.chat.input.UserOftenWordDialog;
import app.chat.input.WechatInputButton;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.base.common.beans.SmsTzBean;
import com.evdarex.datacenter.http.modules.base.user.friend.beans.InFriendBlacklists;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.IntimacyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.PriceBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ResetPriceConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.CouponInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.MyChatPrice;
import com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans.TypeBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BanStateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.HaveBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.ViewBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.message.widget.HeartTitleHelper;
import com.evdarex.sliao.ui.mine.widget.WechatCertifyDialog;
import com.evdarex.sliao.ui.room.games.box.RoomBoxDialog;
import com.evdarex.sliao.ui.user.CustomGPreviewActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.SendGiftDialog;
import com.evdarex.sliao.ui.widget.announcement.ChatAnnouncementView;
import com.evdarex.sliao.util.CallHelper;
import com.evdarex.sliao.util.CoinUnitUtils;
import com.evdarex.sliao.util.ImSendErrorHandler;
import com.evdarex.sliao.util.PermissionUtils;
import com.evdarex.sliao.util.ScreenshotHelper;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import util.CommonUtil;
import text.StringFormatter;

import app.util.CollectionUtils;
import keyboard.KeyboardUtils;
import screen.ScreenUtil;

import app.defaults.Defaults;

import app.holder.MoLiaoTaskChangedEvent;
import app.holder.UserInfoMemoryCacheChangedEvent;

import friend.FriendBlacklistApi;

import app.gamebox.GiftBoxDialog;
import app.gamebox.BoxNoticeDialog;
import app.gamebox.TreasureBoxRecordDialog;

import app.rank.data.RankTip;
import app.rank.data.RankUserInfo;
import app.rank.data.RoomGameBanner;

import app.gift.effect.GiftEffectPlayer;

import app.im.message.MessageProviderRegistry;

import app.common.CacheKeys;

import app.inject.ServiceLocator;

import app.bean.MediaItem;

import model.ChatPriceSetting;
import app.model2.ChatMessage;
import app.model2.GiftPriceInfo;
import app.model2.IntRangeItem;

import app.navigation.AppNavigator;

import app.notice.NoticeQueue;

import org.greenrobot.eventbus.ThreadMode;

import app.ui2.CustomImagePhotoFragment;

import picker.PricePickerItem;

import app.image.StarImageLoader;

import app.notify.RechargeManager;

import app.user2.ConfigManager;
import app.user2.UserInfoRepository;
import app.user2.MainRepository;
import app.user2.MatchCallManager;
import app.user2.SelfRepository;
import app.user2.UserRepository;

import app.api.Logger;
import app.api.StartStopCallback;

import app.ui.usertask.UserSignHelper;

import bean.StatsBean;

import task.TaskBean;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ThrottleClickListener;
import app.util.ViewUtil;

import app.upload.FileUploader;

import app.ui.WechatDialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Serves as the listener for the gift, gift-number, box, message-provider, effect-position,
 * call-type, often-word and input-icon callbacks; most of those callbacks, near the end of the
 * class, only open one screen or dialog each.
 */
public class PrivateChatActivity extends BaseActivity implements SendGiftDialog.SendGiftListener,
        GiftNumInputDialog.GiftNumInputListener, RoomBoxDialog.RoomBoxDialogListener, GiftBoxDialog.Listener,
        MessageProviderRegistry.MessageListener, GiftEffectPlayer.PositionProvider, CallTypeDialog.CallTypeListener,
        UserOftenWordDialog.OnWordSelectedListener, InputLayout.OnIconAndVoiceClickListener {
    /**
     * Keys are prefixed with the class name. createBundle and onSaveInstanceState write the same
     * keys, so initBeforeView can read a restored state and the launching extras in the same way.
     */
    public static final String EXTRA_CHAT_USER_ID = PrivateChatActivity.class.getName() + ".chat_user_id";
    public static final String EXTRA_IS_SHOW_SEND_GIFT = PrivateChatActivity.class.getName() + ".is_show_send_gift";

    /**
     * Threshold that heartValue must reach before a call starts directly. It holds 3.0 until
     * onUserInfoLoaded replaces it with the server value, and it is null if that value is null,
     * which makes onCallButtonClick return early.
     */
    public Double intimacy = 3.0;
    /**
     * Latest value reported by HeartTitleHelper, compared with intimacy in updateVideoButton,
     * onCallButtonClick and both call starters. Example: heartValue 2.5 with intimacy 3.0 leads to
     * the price dialog instead of a call.
     */
    public double heartValue = 0.0;
    /**
     * Cleared when the video prompt is closed here or when the server reports the tip as closed;
     * updateVideoButton keeps the prompt hidden while this is false.
     */
    public boolean canCallVideo = true;
    /**
     * Null until onUserInfoLoaded reads the peer's type. Both call starters and onCallButtonClick
     * return early while it is null, and only the values 0 and 1 lead to a call.
     */
    public Integer userType;

    public LinearLayout toVideoLayout;
    /**
     * Peer user id, taken from restored state or the launch extras; every load in this class is
     * keyed on it.
     */
    public long userId;
    public ChatLayout chatLayout;    // 聊天面板

    public ImageView closeVideoButton;
    public TextView videoContextText;
    public ImageView messageBgView;

    /**
     * Collects the peer, the follow-state score as threshold and the have and view flags; its
     * getCallPermission() result is the chat type passed to updateChatType.
     */
    public final CallPermissionState heartState = new CallPermissionState();

    /**
     * Peer as last read from the user cache. It may be null while the cache has no entry, and
     * onUserInfoMemoryCacheChanged replaces it when the cache updates.
     */
    public TUser peerUser;
    public boolean isShowSendGift;

    /**
     * Created on first use and reused; showRetrySendDialog sets a fresh listener on each show.
     */
    public CommonWhiteDialog retryDialog;

    /**
     * Peer call prices, loaded at most once by loadPeerPrice. Null means not loaded yet, which
     * showCallTypeDialog passes on as -1 prices.
     */
    public PriceBean priceBean;
    /**
     * Set to false once the complaint tip is hidden, either by the five-second timer or by its
     * close button.
     */
    public boolean isActive = true;

    /**
     * Cached result of loadSmsTzConfig; while it is null, the sms button loads the config before
     * showing the dialog.
     */
    public SmsTzBean smsTzConfig = null;

    public ChatPriceSetting voicePriceSettings;
    public ChatPriceSetting videoPriceSettings;
    public OptionsPickerView<PricePickerItem> voicePricePicker;
    public OptionsPickerView<PricePickerItem> videoPricePicker;

    // 隐藏控制相关字段
    public ScheduledFuture<?> hideTaskFuture = null;

    public ConstraintLayout taskLayout, complaintLayout;
    public TextView taskNameText, rewardText; // 任务名
    public Button confirmButton; // 确定
    public ImageView closeTaskButton;

    // 缓存相关字段
    public int lastChatType = -1; // 缓存上次聊天类型

    public Banner<RoomGameBanner, BannerImageAdapter<RoomGameBanner>> gamesBanner;
    public CircleIndicator circleIndicator;
    public ImageButton nextMsgButton;
    public ImageButton smsTzButton;

    // 添加缓存字段
    public Boolean hasCoupon = null; // 是否拥有优惠券

    // 私有价格配置项列表
    public List<ChatPriceSetting.PriceItem> videoPriceItems = new ArrayList<>();
    /**
     * Rows the voice picker currently shows after the minimum-price filter in updatePricePicker.
     * onVoicePriceSelected indexes this list with the picker position, so it must stay in step
     * with the picker content; videoPriceItems does the same for video.
     */
    public List<ChatPriceSetting.PriceItem> voicePriceItems = new ArrayList<>();

    // 私有通话价格格式化字符串
    public String voicePriceText = null;
    /**
     * Picker titles built in onChatPriceConfigLoaded with a "当前:" prefix; the cached branch of
     * loadChatSettingInfo reapplies them.
     */
    public String videoPriceText = null;

    public Boolean chatEnabled = null; // 聊天开关状态：null-未检查，true-可选择价格，false-直接通话

    // 待处理用户ID
    public Long pendingUserId = null;

    //最低视频价格
    public Long minVideoPrice = 0L;
    //最低语音价格
    public Long minVoicePrice = 0L;
    //当前选择的语音价格
    public Long currentVoicePrice = 0L;
    //当前选择的视频价格
    public Long currentVideoPrice = 0L;

    // 价格信息缓存相关字段
    public boolean priceLoaded = false;
    /**
     * Time of the last successful price config load, in milliseconds. Together with
     * priceCacheDuration it takes part in the fetch decision of loadChatSettingInfo only while
     * priceLoaded is still false.
     */
    public Long priceLoadTime = null;
    public Long priceCacheDuration = 60000L; //缓存1分钟

    /**
     * Current screenshot upload; uploadScreenshot disposes it before starting the next one, so
     * only the latest upload can report.
     */
    public Disposable uploadDisposable;
    /**
     * Created in initScreenshotHelper during initWindow; onStop stops its listening and onRestart
     * resumes it.
     */
    public ScreenshotHelper screenshotHelper;
    /**
     * Bound to this peer in initBeforeView and registered with the IM kit between initWindow and
     * onViewDestroyed.
     */
    public ImSendErrorHandler chatHelper;

    /**
     * Builds the launch extras; initBeforeView reads them back with the same keys and defaults the
     * gift flag to false.
     */
    public static Bundle createBundle(long userId, boolean isShowSendGift) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CHAT_USER_ID, userId);
        bundle.putBoolean(EXTRA_IS_SHOW_SEND_GIFT, isShowSendGift);
        return bundle;
    }

    /**
     * If the gift flag was true, initWindow shows the gift dialog again after recreation, unless a
     * restored dialog with the "send_gift" tag already exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_CHAT_USER_ID, userId);
        outState.putBoolean(EXTRA_IS_SHOW_SEND_GIFT, isShowSendGift);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_private_chat;
    }

    /**
     * Returns the R.id of the status view rather than a color value.
     */
    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    /**
     * Reads the peer id and the gift flag before the layout exists. A saved-state bundle takes
     * priority over the intent extras.
     */
    @Override
    public void initBeforeView(Bundle bundle) {
        super.initBeforeView(bundle);
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        // A missing key yields 0 from getLong.
        userId = bundle.getLong(EXTRA_CHAT_USER_ID);
        isShowSendGift = bundle.getBoolean(EXTRA_IS_SHOW_SEND_GIFT, false);
        // The send error handler is bound to this peer here, before initWindow registers it with
        // the kit.
        chatHelper = new ImSendErrorHandler(this, userId);
        // Starts the coupon lookup early so hasCoupon may already be cached when initWindow first calls
        // updateChatType.
        loadCouponInfo(null);
    }

    /**
     * Wires every view and starts the screen's loads. chatLayout.initDefault() must come before
     * the title bar and input-layout calls. updateChatType(0) runs before the peer is loaded, so
     * the input bar has buttons at once.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initWindow(Bundle bundle) {
        super.initWindow(bundle);
        KeyboardUtils.init(this);
        chatLayout = findViewById(R.id.cl_chat);
        messageBgView = findViewById(R.id.iv_message_bg);
        taskLayout = findViewById(R.id.cl_task);
        complaintLayout = findViewById(R.id.tousu);
        initComplaintLayout();
        taskNameText = findViewById(R.id.tv_task_name);
        rewardText = findViewById(R.id.tv_reward);
        confirmButton = findViewById(R.id.btn_confirm);
        closeTaskButton = findViewById(R.id.iv_close_task);
        gamesBanner = chatLayout.findViewById(R.id.bn_games);
        nextMsgButton = chatLayout.findViewById(R.id.next_msg);
        smsTzButton = chatLayout.findViewById(R.id.sms_tz);
        // Shows the sms dialog at once when the config is cached. Otherwise it loads the config
        // and shows the dialog only after a non-null answer.
        smsTzButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                if (smsTzConfig != null) {
                    showSmsTzDialog();
                } else {
                    loadSmsTzConfig(() -> showSmsTzDialog());
                }
            }
        });
        // Clears any earlier config and preloads it with no follow-up action, so the button
        // becomes visible when the config says it is open.
        smsTzConfig = null;
        loadSmsTzConfig(null);
        // Opens the first conversation with unread messages from someone other than the current
        // peer, then finishes this screen so chats do not pile up. Example: conversations [peer
        // with 3 unread, A with 0, B with 2] while the peer is userId give B. With no match, a
        // short notice is passed to Logger.info.
        nextMsgButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                List<ChatMessage> list = MainRepository.getInstance().getConversations();
                // 查找下一个有未读消息的会话用户
                Long nextUserId = null;
                if (!CollectionUtils.isEmpty(list)) {
                    for (ChatMessage item : list) {
                        if (item.getSender() != null && item.getSender().getUser() != null && item.getUnreadCount() > 0
                                && userId != item.getSender().getUser().getUserId()) {
                            nextUserId = item.getSender().getUser().getUserId();
                            break;
                        }
                    }
                }
                // An id of 0 or below counts as no match.
                if (nextUserId != null && nextUserId > 0L) {
                    AppNavigator.getInstance().toPrivateChat(PrivateChatActivity.this, nextUserId, false);
                    PrivateChatActivity.this.finish();
                } else {
                    ServiceLocator.get(Logger.class).info("暂无未读消息~~");
                }
            }
        });
        circleIndicator = chatLayout.findViewById(R.id.circle_indicator);
        toVideoLayout = chatLayout.findViewById(R.id.ll_to_video);
        videoContextText = chatLayout.findViewById(R.id.tv_video_context);
        closeVideoButton = chatLayout.findViewById(R.id.iv_close_video);
        // Sizes the background view to the full screen height so the blurred portrait fills it.
        ViewUtil.setHeight(messageBgView, ScreenUtil.getScreenHeight());
        chatLayout.initDefault();
        // Clears the kit's own backgrounds so messageBgView shows through behind messages and
        // title bar.
        chatLayout.getMessageLayout().setBackgroundColor(0);
        chatLayout.getViewLine().setBackgroundColor(0);
        chatLayout.getTitleBar().setBackgroundColor(0);
        chatLayout.getTitleBar().getRightIcon().setVisibility(View.GONE);
        chatLayout.getTitleBar().setLeftIcon(R.mipmap.app_icon_left_return_white);
        chatLayout.getTitleBar().getMiddleTitle().setVisibility(View.GONE);
        chatLayout.getTitleBar().getMiddleGroup().setVisibility(View.VISIBLE);
        // Both branches open the home page of userId.
        chatLayout.getTitleBar().setOnRightClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                if (userId == SelfRepository.getInstance().getSelfUser().getUserId()) {
                    AppNavigator.getInstance().openUserHome(PrivateChatActivity.this, userId);
                } else {
                    AppNavigator.getInstance().openUserHome(PrivateChatActivity.this, userId);
                }
            }
        });
        // The helper reports heart value changes to onHeartValueChanged, which also refreshes the
        // video prompt.
        new HeartTitleHelper(this, userId, chatLayout.getTitleBar().getMiddleGroup(),
                (helper, value) -> onHeartValueChanged(helper, value));
        TUser user = SelfRepository.getInstance().getSelfUser();
        // Typed messages go through onSendMessage; user is the self user captured here, not looked
        // up again on each send.
        chatLayout.getInputLayout().setMessageHandler(message -> onSendMessage(user, message));
        // Draws a default input bar before the peer is known. onUserInfoLoaded and refreshPeerUser
        // later switch it to heartState.getCallPermission().
        updateChatType(0);
        // Long press opens the item menu, the resend icon asks before resending, and the avatar
        // opens the sender's home page; avatar long press is ignored.
        chatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo message) {
                chatLayout.getMessageLayout().showItemPopMenu(position, message, view);
            }

            @Override
            public void onUserIconLongClick(View view, int position, MessageInfo message) {}

            @Override
            public void onResendClick(View view, int position, MessageInfo message) {
                showRetrySendDialog(message);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo message) {
                if (CacheKeys.parseIdFromKey(message.getFromUser()) == SelfRepository.getInstance().getSelfUser().getUserId()) {
                    AppNavigator.getInstance().openUserHome(PrivateChatActivity.this, SelfRepository.getInstance().getSelfUser().getUserId());
                } else {
                    AppNavigator.getInstance().openUserHome(PrivateChatActivity.this, CacheKeys.parseIdFromKey(message.getFromUser()));
                }
            }
        });
        TUser self = SelfRepository.getInstance().getSelfUser();
        // For a gender 1 self user, the user's own chat price is loaded, and its msg becomes the
        // input hint; onSendMessage refreshes it after each send for the same gender.
        if (self != null && self.getGender() == 1) {
            loadMyChatPrice();
        }
        // Shows the games banner when the hall config allows it; the subscription ends at
        // onDestroy.
        MainRepository.getInstance().getHallConfigOrLoad().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(hallConfig -> onHallConfigLoaded(hallConfig), ServiceLocator.get(Logger.class)::error);
        // Reads the cached hall config right away for the announcement text, without waiting for
        // the load above.
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        ((ChatAnnouncementView) findViewById(R.id.cav_announcement)).setContent(config.getChatTips());
        if (isShowSendGift) {
            showSendGift();
        }
        // The blacklist and peer info loads run in parallel, and each sets up only its own part of
        // the screen when its answer arrives.
        loadBlacklistAndUser();
        loadUserInfo(userId);
        // A gender 0 self user sees the current chat task and subscribes to task changes; other
        // self users get the banner hidden. Without a self user the banner stays as laid out.
        if (user != null) {
            if (user.getGender() == 0) {
                updateTaskLayout(MainRepository.getInstance().getChatTask());
                MainRepository.getInstance().getClient().register(this);
            } else {
                updateTaskLayout(null);
            }
        }
        closeVideoButton.setOnClickListener(view -> onCloseVideoClick(view));
        toVideoLayout.setOnClickListener(view -> onToVideoClick(view));
        // These registrations are undone one-for-one in onViewDestroyed.
        TUIKit.addIMEventListener(chatHelper);
        MessageProviderRegistry.getInstance().addListener(this);
        SelfRepository.getInstance().getClient().register(this);
        UserInfoRepository.getInstance().getClient().register(this);
        // Screenshot listening starts only if the storage permission is already granted.
        initScreenshotHelper();
    }

    /**
     * Undoes the kit, provider and bus registrations made in initWindow, so none of them keeps
     * calling into a destroyed screen.
     */
    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        TUIKit.removeIMEventListener(chatHelper);
        MessageProviderRegistry.getInstance().removeListener(this);
        MainRepository.getInstance().getClient().unregister(this);
        SelfRepository.getInstance().getClient().unregister(this);
        UserInfoRepository.getInstance().getClient().unregister(this);
        // Stops a complaint auto-hide that is still pending so it does not run against a destroyed
        // screen. Each bus registration made in initWindow is undone here.
        Future<?> future = hideTaskFuture;
        if (future != null && !future.isCancelled()) {
            hideTaskFuture.cancel(true);
        }
    }

    public static void forwardVideoButton(PrivateChatActivity activity, View view) {
        activity.onToVideoClick(view);
    }

    /**
     * Starts a video call with no chosen price; startVideoCall decides between calling and the
     * price dialog.
     */
    public void onToVideoClick(View view) {
        startVideoCall(userId, null);
    }

    /**
     * Hides the video prompt for this screen and reports the closing through
     * MainRepository.closeVideoTip. A failure is only logged, and the prompt stays hidden either
     * way.
     */
    public void onCloseVideoClick(View view) {
        toVideoLayout.setVisibility(View.GONE);
        canCallVideo = false;
        MainRepository.getInstance().closeVideoTip(userId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Stores the new heart value and re-evaluates the video prompt. Example: the value rising from
     * 2.9 to 3.0 with intimacy 3.0 shows the prompt.
     */
    private void onHeartValueChanged(HeartTitleHelper helper, double value) {
        this.heartValue = value;
        updateVideoButton();
    }

    /**
     * Sends through the chat layout without the resend flag, then refreshes the price hint for a
     * gender 1 sender.
     */
    private void onSendMessage(TUser user, MessageInfo message) {
        chatLayout.sendMessage(message, false);
        if (user != null && user.getGender() == 1) {
            loadMyChatPrice();
        }
    }

    /**
     * Fills and shows the games banner only when config.getSmash() is TRUE; a null config or a
     * false or null flag hides it. addBannerLifecycleObserver ties the banner's auto-play to the
     * activity lifecycle.
     */
    private void onHallConfigLoaded(ConfigBean config) throws Exception {
        if (config == null || !Boolean.TRUE.equals(config.getSmash())) {
            gamesBanner.setVisibility(View.GONE);
            return;
        }
        gamesBanner.setVisibility(View.VISIBLE);
        gamesBanner.setAdapter(new BannerImageAdapter<RoomGameBanner>(RoomGameBanner.buildBanners()) {
            @Override
            public void onBindView(BannerImageHolder holder, RoomGameBanner data, int position, int size) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().load(PrivateChatActivity.this, data.getImageRes(), holder.imageView, null);
            }
        }, true).addBannerLifecycleObserver(this).setOrientation(Banner.HORIZONTAL).setIndicator(circleIndicator, false)
                .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                .setIndicatorWidth(DensityUtils.dpToPx(4.0F), DensityUtils.dpToPx(4.0F));
        gamesBanner.setOnBannerListener((data, position) -> onBannerClick(data, position));
    }

    /**
     * Position 0 opens the golden egg room and position 1 the box dialog; any other position does
     * nothing.
     */
    private void onBannerClick(RoomGameBanner banner, int position) {
        if (position == 0) {
            AppNavigator.getInstance().toRoomGoldenEggDefault(this, false);
        } else if (position == 1) {
            showBox();
        }
    }

    /**********************************************************  COMPLAINT HELPER  **********************************************************/
    public final void initComplaintLayout() {
        // Confirm opens the report screen, close hides the banner, and a task on the shared
        // scheduled executor hides the banner after five seconds.
        findViewById(R.id.btn_confirm1).setOnClickListener(view -> onComplaintConfirmClick(view));
        // 5 秒后自动隐藏投诉提示
        hideTaskFuture = CommonUtil.getScheduledExecutor().schedule(() -> hideComplaintLater(), 5L, TimeUnit.SECONDS);
        findViewById(R.id.iv_close_task1).setOnClickListener(view -> onCloseComplaintClick(view));
    }

    /**
     * Runs on the executor thread, so the visibility change is posted to the UI thread; isActive
     * is then cleared.
     */
    private void hideComplaintLater() {
        try {
            runOnUiThread(() -> complaintLayout.setVisibility(View.GONE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        isActive = false;
        Future<?> future = hideTaskFuture;
        if (future != null && !future.isCancelled()) {
            hideTaskFuture.cancel(false);
        }
    }

    /**
     * Hides the banner at once and cancels the pending auto-hide so it does not run later;
     * cancel(false) does not interrupt a task that is already running.
     */
    private void onCloseComplaintClick(View view) {
        isActive = false;
        runOnUiThread(() -> complaintLayout.setVisibility(View.GONE));
        Future<?> future = hideTaskFuture;
        if (future != null && !future.isCancelled()) {
            hideTaskFuture.cancel(false);
        }
    }

    /**
     * Opens the report screen for the peer.
     */
    public void onComplaintConfirmClick(View view) {
        AppNavigator.getInstance().toReportDefault(this, userId);
    }

    /**********************************************************  INPUT HELPER  **********************************************************/
    public final void updateChatType(int chatType) {
        // While the coupon state is unknown, the buttons are drawn at once with the paid call
        // icon. They are redrawn with force=true when the coupon answer arrives, because force is
        // needed to get past the lastChatType check when the type has not changed. The redraw takes
        // the latest chat type, as the answers of two loads may come in either order.
        Boolean coupon = hasCoupon;
        if (coupon == null) {
            setupInputButtons(chatType, false, false);
            loadCouponInfo(result -> setupInputButtons(lastChatType, result, true));
        } else {
            // With a known coupon state the bar is always redrawn (force=true). Example: hasCoupon
            // TRUE with chatType 2 shows the free call icon even if type 2 was already on screen.
            setupInputButtons(chatType, coupon, true);
        }
    }

    /**
     * Opens the kit's photo picker for the given activity.
     */
    public static void forwardUploadClick(PrivateChatActivity activity, View view) {
        activity.chatLayout.getInputLayout().startSendPhoto();
    }

    /**
     * Toggles the kit's emoji panel for the given activity.
     */
    public static void forwardEmojiInput(PrivateChatActivity activity, View view) {
        activity.chatLayout.getInputLayout().toggleFaceInput();
    }

    /**
     * Rebuilds the custom input bar for a chat type. Unless force is set, a type equal to
     * lastChatType is skipped; lastChatType starts at -1, so the first call always draws. Each
     * branch turns off the kit's own more and emoji inputs, then adds album, call, gift, emoji
     * and, when quick words are enabled, a quick-word button. Types 1 and 2 also add a
     * WechatInputButton, with its flag true for type 1 and false for type 2.
     */
    public void setupInputButtons(int chatType, boolean isFreeCall, boolean force) {
        if (lastChatType == chatType && !force) {
            return;
        }
        lastChatType = chatType;
        // Without this clear, each redraw would append a second set of buttons.
        chatLayout.getInputLayout().clearCustomViews();
        chatLayout.getInputLayout().setIconAndVoiceClickListener(this);
        if (chatType == 1) {
            chatLayout.getInputLayout().disableMoreInput(true);
            chatLayout.getInputLayout().disableEmojiInput(true);
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_album,
                    view -> chatLayout.getInputLayout().startSendPhoto()));
            chatLayout.getInputLayout().addCustomView(new WechatInputButton(this, true,
                    view -> WechatDialogs.requestWechatInfo(this, userId)).getContainer());
            addCallInput(isFreeCall);
            chatLayout.getInputLayout().addCustomView(new GiftButtonView(this, view -> showSendGift()).getContainer());
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_emoji,
                    view -> chatLayout.getInputLayout().toggleFaceInput()));
            if (MainRepository.getInstance().isQuickWordEnabled()) {
                chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_quick,
                        view -> showQuickWord()));
            }
        } else if (chatType == 2) {
            chatLayout.getInputLayout().disableMoreInput(true);
            chatLayout.getInputLayout().disableEmojiInput(true);
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_album,
                    view -> chatLayout.getInputLayout().startSendPhoto()));
            chatLayout.getInputLayout().addCustomView(new WechatInputButton(this, false,
                    view -> WechatDialogs.requestWechatInfo(this, userId)).getContainer());
            addCallInput(isFreeCall);
            chatLayout.getInputLayout().addCustomView(new GiftButtonView(this, view -> showSendGift()).getContainer());
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_emoji,
                    view -> chatLayout.getInputLayout().toggleFaceInput()));
            if (MainRepository.getInstance().isQuickWordEnabled()) {
                chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_quick,
                        view -> showQuickWord()));
            }
        } else {
            chatLayout.getInputLayout().disableMoreInput(true);
            chatLayout.getInputLayout().disableEmojiInput(true);
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_album,
                    view -> chatLayout.getInputLayout().startSendPhoto()));
            addCallInput(isFreeCall);
            chatLayout.getInputLayout().addCustomView(new GiftButtonView(this, view -> showSendGift()).getContainer());
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_emoji,
                    view -> chatLayout.getInputLayout().toggleFaceInput()));
            if (MainRepository.getInstance().isQuickWordEnabled()) {
                chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_quick,
                        view -> showQuickWord()));
            }
        }
    }

    /**
     * Adds the call button with the free icon when isFreeCall is true, which comes from hasCoupon,
     * and with the paid icon otherwise; both open the call type flow.
     */
    public final void addCallInput(boolean isFreeCall) {
        if (isFreeCall) {
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_call_free,
                    view -> onCallButtonClick(view)));
        } else {
            chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_call,
                    view -> onCallButtonClick(view)));
        }
    }

    /**
     * Forwards a call button click to the given activity.
     */
    public static void forwardCallCheck(PrivateChatActivity activity, View view) {
        activity.onCallButtonClick(view);
    }

    /**
     * Opens the call type dialog only once the peer type and intimacy are known, with
     * notEnoughIntimacy set to heartValue < intimacy. Example: heartValue 1.0 and intimacy 3.0
     * open it with true.
     */
    public void onCallButtonClick(View view) {
        if (userType == null) {
            return;
        }
        Double intimacy = this.intimacy;
        if (intimacy == null) {
            return;
        }
        showCallTypeDialog(heartValue < intimacy);
    }

    /**
     * Sends the tapped quick word as text and then hides the whole quick-word strip.
     */
    public void onQuickWordClick(String word, View view) {
        chatLayout.sendMessage(MessageInfoUtil.buildTextMessage(word), false);
        chatLayout.getQuickHSL().setVisibility(View.GONE);
    }

    /**
     * Builds one chip for the quick-word strip: 14dp text, 15dp by 6dp padding, a 6dp start
     * margin, and a click that sends the word.
     */
    public final View createQuickWordView(String word) {
        TextView view = new TextView(this);
        view.setText(word);
        view.setTextColor(Color.parseColor("#242A38"));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        view.setPadding(DensityUtils.dpToPx(15.0F), DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(15.0F),
                DensityUtils.dpToPx(6.0F));
        view.setBackgroundResource(R.drawable.app_user_first_quick_word_bg);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(DensityUtils.dpToPx(6.0F));
        view.setLayoutParams(params);
        view.setOnClickListener(v -> onQuickWordClick(word, v));
        return view;
    }

    /**********************************************************  RECEIVE PAYLOAD HELPER  **********************************************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoChatTaskChanged(MoLiaoTaskChangedEvent event) {
        // Delivered on the main thread; a null task hides the banner.
        updateTaskLayout(event.getTask());
    }

    /**
     * Takes the first user in the event whose id matches the peer and refreshes every view that
     * depends on the peer; events about other users are ignored. The raw cast expects the list to
     * hold TUser objects.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        for (TUser user : (List<TUser>) (List) event.getUsers()) {
            if (user != null && user.getUserId() == userId) {
                peerUser = user;
                refreshPeerUser();
                break;
            }
        }
    }

    /**********************************************************  LIFE  **********************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Finishes the screen when Defaults.defaultId equals this peer id; a null value keeps it
        // open.
        Long closedUserId = Defaults.defaultId;
        if (closedUserId != null && closedUserId.equals(getUserIdValue())) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // chatLayout.exitChat() runs only when the screen is leaving for good, not on an ordinary pause.
        if (isFinishing() || isDestroyed()) {
            chatLayout.exitChat();
        }
    }

    @Override
    public void onStop() {
        // Stops screenshot listening while the screen is hidden; onRestart resumes it.
        super.onStop();
        LogUtils.d("screenshotHelper--->onStop:  = PrivateChatActivity");
        screenshotHelper.stopListening();
    }

    @Override
    public void onRestart() {
        // Resumes only if the helper exists and the storage permission is still granted.
        super.onRestart();
        if (screenshotHelper != null
                && PermissionUtils.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            screenshotHelper.startListening();
        }
    }

    /**
     * Binds the kit's chat info from the cached peer right away and checks the blacklist in the
     * background. The chat name is "" when the cache has no entry, and refreshPeerUser later sets
     * the nick name once a peer is known.
     */
    public final void loadBlacklistAndUser() {
        // 加载黑名单状态，同时同步读取对方用户信息
        FriendBlacklistApi.getFriendBlacklist(userId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onBlacklistChecked(result));
        // 加载用户信息（同步读取）
        TUser user = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(userId)).get(0);
        ChatInfo info = new ChatInfo();
        info.setId(CacheKeys.buildUserCode(userId));
        if (user != null) {
            info.setChatName(user.getShowName());
        } else {
            info.setChatName("");
        }
        // Sets the kit's chat type value 1 with the id built by CacheKeys.buildUserCode before
        // binding the chat to this activity.
        info.setType(1);
        chatLayout.setChatInfo(info, this);
        chatLayout.getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
        chatLayout.getTitleBar().getRightIcon().setImageResource(R.mipmap.app_club_info_icon);
        // Stores the cached peer and redraws everything tied to it, including the input bar and
        // the peer price load.
        peerUser = user;
        refreshPeerUser();
    }

    /**
     * 处理黑名单检查结果，更新输入框可用状态
     */
    private void onBlacklistChecked(InFriendBlacklists result) throws Exception {
        // A blacklisted peer id is added to the shared NoticeQueue id set, which isBlacklisted
        // reads, so both call starters return early afterwards. Every input action is then
        // disabled and the text box is cleared and locked. A result that is not blacklisted
        // changes nothing.
        if (result.getInFriendBlacklist()) {
            NoticeQueue.getInstance().getIds().add(userId); // 加入黑名单用户集合
            ServiceLocator.get(Logger.class).debug("黑名单用户无法交流~");
            chatLayout.getInputLayout().disableSendFileAction(true);
            chatLayout.getInputLayout().disableAudioInput(true);
            chatLayout.getInputLayout().disableMoreInput(true);
            chatLayout.getInputLayout().disableCaptureAction(true);
            chatLayout.getInputLayout().disableSendPhotoAction(true);
            chatLayout.getInputLayout().disableInput(true);
            chatLayout.getInputLayout().disableVideoRecordAction(true);
            chatLayout.getInputLayout().getInputText().setText("");
            chatLayout.getInputLayout().getInputText().setEnabled(false);
            chatLayout.getInputLayout().hideSoftInput();
        }
    }

    /**
     * Fetches seven peer facts through one Single.zip, so they arrive together or not at all. A
     * single failure ends the zip; the error is only logged, userType stays null and calls stay
     * blocked. The order of the sources fixes the index of each value in the Object[] read by
     * onUserInfoLoaded.
     */
    @SuppressLint({"AutoDispose", "CheckResult"})
    public final void loadUserInfo(long targetUserId) {
        Single.zip(MainRepository.getInstance().isVideoTipClosed(targetUserId),
                MainRepository.getInstance().getUserTypes(Collections.singletonList(targetUserId)),
                MainRepository.getInstance().getBanStates(Collections.singletonList(targetUserId)),
                MainRepository.getInstance().getIntimacy(targetUserId),
                MainRepository.getInstance().getQuickWords(targetUserId, 3),
                MainRepository.getInstance().hasWechat(targetUserId),
                MainRepository.getInstance().getWechatViewState(targetUserId),
                (closed, type, banState, intimacyBean, words, have, view) ->
                        new Object[]{closed, type, banState, intimacyBean, words, have, view})
                .observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(results -> onUserInfoLoaded(results), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Applies the zipped results by index: 0 video tip closed, 1 user type, 2 ban state, 3
     * intimacy, 4 quick words, 5 have flag, 6 view state. For a banned peer the conversation is
     * deleted and finish() is requested, yet the method still runs to its end. The last step
     * redraws the input bar from heartState, which by then holds the have, view and threshold
     * values.
     */
    private void onUserInfoLoaded(Object[] results) throws Exception {
        boolean closed = (Boolean) results[0];
        canCallVideo = !closed;
        // Only the first user of each single-id answer is read.
        userType = ((TypeBean) results[1]).getUsers()[0].getType();
        BanStateBean.UserBean banState = ((BanStateBean) results[2]).getUsers()[0];
        intimacy = ((IntimacyBean) results[3]).getIntimacy();
        updateVideoButton();
        chatLayout.getInputLayout().updateIntimacy(heartValue, intimacy);
        if (banState.getBanned()) {
            MainRepository.getInstance().deleteConversation(banState.getUserId()).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
            ServiceLocator.get(Logger.class).showShort(R.string.app_message_user_is_ban);
            finish();
        }
        List words = (List) results[4];
        if (words.isEmpty()) {
            chatLayout.getQuickHSL().setVisibility(View.GONE);
        } else {
            chatLayout.getQuickHSL().setVisibility(View.VISIBLE);
            chatLayout.getQuickLL().removeAllViews();
            for (String word : (List<String>) words) {
                chatLayout.getQuickLL().addView(createQuickWordView(word));
            }
        }
        heartState.setConfirmed(((HaveBean) results[5]).isHave());
        // Only a view status of 2 counts as unlocked.
        heartState.setUnlocked(((ViewBean) results[6]).getStatus() == 2);
        // The threshold is not set while peerUser is null or has no cached follow state.
        if (peerUser != null) {
            StatsBean stats = UserInfoRepository.getInstance()
                    .getCachedFollowStates(Collections.singleton(peerUser.getUserId()), false).get(0);
            if (stats != null) {
                heartState.setThreshold(stats.getScore());
            }
        }
        updateChatType(heartState.getCallPermission());
    }

    /**
     * 加载对方的通话价格
     */
    public final void loadPeerPrice() {
        // Requests at most once: a null peer or a loaded priceBean skips the request.
        // refreshPeerUser calls this again each time the peer changes.
        if (peerUser != null && priceBean == null) {
            TUser my = SelfRepository.getInstance().getSelfUser();
            if (my == null) {
                return;
            }
            // 仅 男 -> 女 聊天需要加载对方的通话价格
            if (my.getGender() == 1 && peerUser.getGender() == 0) {
                MainRepository.getInstance().getCallPrice(peerUser.getUserId()).observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(bean -> onCallPriceLoaded(bean), ServiceLocator.get(Logger.class)::error);
            }
        }
    }

    /**
     * Keeps the prices for later dialogs and also updates the call type dialog if one is showing.
     */
    private void onCallPriceLoaded(PriceBean bean) throws Exception {
        priceBean = bean;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("common_list_selection");
        if (fragment != null) {
            ((CallTypeDialog) fragment).updatePrices(priceBean.getVideo(), priceBean.getVoice());
        }
    }

    /**
     * Redraws everything tied to the peer: the blurred background and title name when a peer is
     * set, the heartState user and threshold, the input bar, the video prompt and the peer price.
     * It also runs with a null peer, so heartState and the input bar are refreshed even then.
     */
    public final void refreshPeerUser() {
        if (peerUser != null) {
            ImageLoader.getInstance().loadBlur(this, peerUser.getPortrait(), messageBgView, 4, 8, null);
            chatLayout.getChatInfo().setChatName(peerUser.getNickName());
        }
        // 更新heartState中的用户信息
        heartState.setUser(peerUser);

        if (peerUser != null) {
            StatsBean stats = UserInfoRepository.getInstance()
                    .getCachedFollowStates(Collections.singleton(peerUser.getUserId()), false).get(0);
            if (stats != null) {
                heartState.setThreshold(stats.getScore());
            }
        }

        updateChatType(heartState.getCallPermission());
        updateVideoButton();
        loadPeerPrice();
    }

    /**
     * Peer id, used by onResume and the screenshot report.
     */
    public long getUserIdValue() {
        return userId;
    }

    /**
     * Supplies the current intimacy lazily to CallHelper, so a later change is seen when the value
     * is used.
     */
    private Double getIntimacyValue() {
        return intimacy;
    }

    /**
     * True when the id is in NoticeQueue's shared id set, which onBlacklistChecked fills.
     */
    public final boolean isBlacklisted(long targetUserId) {
        return NoticeQueue.getInstance().getIds().contains(targetUserId);
    }

    /**
     * Shows the video prompt only when intimacy is set, heartValue has reached it, the peer is
     * known and the prompt was not closed. Example: intimacy 3.0, heartValue 3.0, canCallVideo
     * true and a loaded peer show it, while heartValue 2.9 hides it. A peer gender of 0 picks the
     * _female text and _nv background; any other gender picks the male pair.
     */
    public final void updateVideoButton() {
        Double intimacy = this.intimacy;
        if (intimacy != null && heartValue >= intimacy && peerUser != null && canCallVideo) {
            toVideoLayout.setVisibility(View.VISIBLE);
            videoContextText.setText(getString(peerUser.getGender() == 0 ? R.string.app_private_call_video_tip_female
                    : R.string.app_private_call_video_tip_male));
            toVideoLayout.setBackgroundResource(peerUser.getGender() == 0
                    ? R.mipmap.app_message_chat_user_to_video_link_nv_bg
                    : R.mipmap.app_message_chat_user_to_video_link_nan_bg);
            return;
        }
        toVideoLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the task banner for a non-null task. Types 1, 16 and 17, and the group 18, 19, 20, 21,
     * 27, 30 and 34, share one reward text and differ only in where confirm leads. Any other type
     * leaves the reward text and confirm listener from an earlier task unchanged. Example: a type
     * 17 task opens the self user's info screen on confirm.
     */
    public final void updateTaskLayout(TaskBean task) {
        if (task != null) {
            taskNameText.setText(R.string.app_private_chat_user_task_title);
            switch (task.getType()) {
                case 1:
                    // Fills the task name, the reward as a Double and the currency name into the
                    // shared task text format.
                    rewardText.setText(StringFormatter.format(getString(R.string.app_private_chat_user_task_context),
                            task.getName(), Double.valueOf(task.getReward()), CoinUnitUtils.getCurrencyName(task.getCoinType())));
                    confirmButton.setOnClickListener(view -> onGoTaskListClick(view));
                    break;
                case 16:
                    rewardText.setText(StringFormatter.format(getString(R.string.app_private_chat_user_task_context),
                            task.getName(), Double.valueOf(task.getReward()), CoinUnitUtils.getCurrencyName(task.getCoinType())));
                    confirmButton.setOnClickListener(view -> onGoRechargeClick(view));
                    break;
                case 17:
                    rewardText.setText(StringFormatter.format(getString(R.string.app_private_chat_user_task_context),
                            task.getName(), Double.valueOf(task.getReward()), CoinUnitUtils.getCurrencyName(task.getCoinType())));
                    confirmButton.setOnClickListener(view -> onGoUserInfoClick(view));
                    break;
                case 18:
                case 19:
                case 20:
                case 21:
                case 27:
                case 30:
                case 34:
                    rewardText.setText(StringFormatter.format(getString(R.string.app_private_chat_user_task_context),
                            task.getName(), Double.valueOf(task.getReward()), CoinUnitUtils.getCurrencyName(task.getCoinType())));
                    confirmButton.setOnClickListener(view -> onGoIncomeClick(view));
                    break;
                default:
                    break;
            }
            closeTaskButton.setOnClickListener(view -> onCloseTaskClick(view));
            taskLayout.setVisibility(View.VISIBLE);
        } else {
            taskLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Confirm targets: task list, recharge, own user info (only when a self user exists) and
     * income.
     */
    private void onGoTaskListClick(View view) {
        AppNavigator.getInstance().toUserTask(this);
    }

    public void onGoRechargeClick(View view) {
        AppNavigator.getInstance().toRecharge(this, null);
    }

    public void onGoUserInfoClick(View view) {
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            AppNavigator.getInstance().toUserInfo(this, user.getUserId());
        }
    }

    public void onGoIncomeClick(View view) {
        AppNavigator.getInstance().toMyIncome(this);
    }

    /**
     * Dismisses the task through MainRepository before hiding the banner.
     */
    public void onCloseTaskClick(View view) {
        MainRepository.getInstance().closeChatTask();
        taskLayout.setVisibility(View.GONE);
    }

    /**********************************************************  SCREENSHOT HELPER  **********************************************************/
    public final void initScreenshotHelper() {
        // Callbacks may arrive off the main thread, so each one posts to the UI thread; only a
        // detected screenshot leads to an upload, the others only log.
        screenshotHelper = new ScreenshotHelper(this);
        screenshotHelper.setListener(new ScreenshotHelper.ScreenshotListenerAdapter() {
            @Override
            public void onError(String error) {
                PrivateChatActivity.this.runOnUiThread(() -> LogUtils.d("screenshotHelper--->错误: " + error));
            }

            @Override
            public void onScreenshotDetected(String path, String name, IntRangeItem info) {
                PrivateChatActivity.this.runOnUiThread(() -> {
                    LogUtils.d("screenshotHelper--->处理截屏检测: ");
                    uploadScreenshot(info);
                });
            }

            @Override
            public void onImageProcessed(Bitmap bitmap, String path) {
                PrivateChatActivity.this.runOnUiThread(() -> LogUtils.d("screenshotHelper--->上传成功: "));
            }

            @Override
            public void onStartListening() {
                PrivateChatActivity.this.runOnUiThread(() -> LogUtils.d("screenshotHelper--->监听中...等待截屏: "));
            }
        });
        if (PermissionUtils.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            screenshotHelper.startListening();
        }
    }

    /**
     * Disposing the previous upload first means two quick screenshots lead to a single report, for
     * the later one.
     */
    public final void uploadScreenshot(IntRangeItem info) {
        Disposable disposable = uploadDisposable;
        if (disposable != null) {
            disposable.dispose();
        }
        // Upload errors are swallowed, so a failed upload produces no report.
        uploadDisposable = ServiceLocator.get(FileUploader.class).uploadFile(info, null).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(url -> onScreenshotUploaded(url), e -> {
                });
    }

    /**
     * Reports the uploaded screenshot with the value 4, the peer id, the self id and the url, then
     * shows the server's answer in a toast.
     */
    private void onScreenshotUploaded(String url) throws Exception {
        LogUtils.d("screenshotHelper--->处理截屏上传到OSS:  = " + url);
        TUser user = SelfRepository.getInstance().getSelfUser();
        MainRepository.getInstance().reportScreenshot(4, getUserIdValue(), user.getUserId(), url).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> ToastUtils.showShort("后端后返回值" + result + "判断是否去清楚聊天记录"),
                        ServiceLocator.get(Logger.class)::error);
    }

    /**********************************************************  CALL HELPER  **********************************************************/
    public final void loadCouponInfo(CouponCallback callback) {
        // Fetches coupon info for this peer, caches the result in hasCoupon and also hands it to
        // the optional callback. AndroidLifecycleScopeProvider.from(this) ends the subscription at
        // the lifecycle event that pairs with the current one, for example onPause when it
        // subscribes while resumed.
        SelfRepository.getInstance().fetchCouponInfo(userId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(info -> onCouponInfoLoaded(callback, info), e -> onCouponInfoError(callback, e));
    }

    /**
     * hasCoupon becomes TRUE when coupon > 0, else TRUE when vipFree > 0, else FALSE; a null info
     * gives FALSE. Example: coupon 0 and vipFree 1 give TRUE, while coupon null and vipFree null
     * give FALSE.
     */
    private void onCouponInfoLoaded(CouponCallback callback, CouponInfo info) throws Exception {
        hasCoupon = Boolean.FALSE;
        if (info != null) {
            if (info.getCoupon() != null && info.getCoupon().intValue() > 0) {
                hasCoupon = Boolean.TRUE;
            } else {
                hasCoupon = info.getVipFree() != null && info.getVipFree().intValue() > 0;
            }
        }
        if (callback != null) {
            callback.onResult(hasCoupon);
        }
    }

    /**
     * On error hasCoupon keeps its earlier value, possibly null, while the callback still gets
     * FALSE, so the bar is redrawn with the paid icon.
     */
    private static void onCouponInfoError(CouponCallback callback, Throwable e) throws Exception {
        ServiceLocator.get(Logger.class).error(e);
        if (callback != null) {
            callback.onResult(Boolean.FALSE);
        }
    }

    /**
     * Loads the self user's chat price toward this peer; its msg becomes the input hint.
     */
    public final void loadMyChatPrice() {
        SelfRepository.getInstance().fetchMyChatPrice(userId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(price -> onMyChatPriceLoaded(price), e -> onMyChatPriceError(e));
    }

    /**
     * A null answer leaves the hint as it was; the null checks cover a chat layout whose input
     * parts are not yet in place.
     */
    private void onMyChatPriceLoaded(MyChatPrice price) throws Exception {
        if (price == null) {
            return;
        }
        String msg = price.getMsg();
        if (chatLayout != null && chatLayout.getInputLayout() != null
                && chatLayout.getInputLayout().getInputText() != null) {
            chatLayout.getInputLayout().getInputText().setHint(msg);
        }
    }

    /**
     * On error the hint is cleared rather than keeping an older price text.
     */
    private void onMyChatPriceError(Throwable e) throws Exception {
        ServiceLocator.get(Logger.class).error(e);
        if (chatLayout != null && chatLayout.getInputLayout() != null
                && chatLayout.getInputLayout().getInputText() != null) {
            chatLayout.getInputLayout().getInputText().setHint("");
        }
    }

    /**
     * Loads the sms settings; the runnable runs on the main thread only after a non-null answer.
     */
    public final void loadSmsTzConfig(Runnable runnable) {
        ConfigManager.getInstance().fetchSmsSettings().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> onSmsTzConfigLoaded(runnable, bean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * This method only shows the button and never hides it. The runnable runs for any non-null
     * bean, open or not, and showSmsTzDialog then handles the closed case.
     */
    private void onSmsTzConfigLoaded(Runnable runnable, SmsTzBean bean) throws Exception {
        smsTzConfig = bean;
        if (bean != null) {
            if (bean.getOpen()) {
                smsTzButton.setVisibility(View.VISIBLE);
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Needs smsTzConfig to be non-null. When the config is closed, only its content text goes to
     * Logger.debug. When it is open, confirming requests the sms template for the peer and passes
     * its content to Logger.info; cancel just closes the dialog.
     */
    public final void showSmsTzDialog() {
        if (!smsTzConfig.getOpen()) {
            ServiceLocator.get(Logger.class).debug(smsTzConfig.getContent());
            return;
        }
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setTitleText("温馨提示");
        dialog.setContentText(smsTzConfig.getContent());
        dialog.setConfirmText("确定通知");
        dialog.setCancelText("暂时不用");
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog whiteDialog) {
                whiteDialog.dismiss();
                ConfigManager.getInstance().fetchSmsTemplate(userId).observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(PrivateChatActivity.this)))
                        .subscribe(bean -> ServiceLocator.get(Logger.class).info(bean.getContent()),
                                ServiceLocator.get(Logger.class)::error);
            }

            @Override
            public void onCancel(CommonWhiteDialog whiteDialog) {
                whiteDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Type 1 means video and any other value means voice. If the chat setting is enabled, the
     * matching price picker is created on first use and shown; otherwise the call starts directly
     * with no price.
     */
    public final void showPriceOrCall(long targetUserId, int type) {
        if (type == 1) {
            loadChatSettingInfo(new ChatSettingCallback() {
                @Override
                public void onChatEnabled() {
                    // The picker is built and filled only once; later calls show the same picker,
                    // whose title the cached branch of loadChatSettingInfo refreshes.
                    if (videoPricePicker == null) {
                        initVideoPricePicker();
                        refreshVideoPricePicker();
                    }
                    videoPricePicker.show();
                }

                @Override
                public void onChatDisabled() {
                    startVideoCall(targetUserId, null);
                }
            });
            return;
        }
        loadChatSettingInfo(new ChatSettingCallback() {
            @Override
            public void onChatEnabled() {
                if (voicePricePicker == null) {
                    initVoicePricePicker();
                    refreshVoicePricePicker();
                }
                voicePricePicker.show();
            }

            @Override
            public void onChatDisabled() {
                startVoiceCall(targetUserId, null);
            }
        });
    }

    /**
     * Runs the callback from cached settings, or after fetching them when they are not loaded. The
     * fetch branch is taken only while priceLoaded is false and either no load time exists or more
     * than priceCacheDuration (60000 ms) has passed; after a successful load, later calls use the
     * cached chatEnabled and titles. A failed fetch is only logged, and the callback is not called
     * for that request.
     */
    public final void loadChatSettingInfo(ChatSettingCallback callback) {
        Log.d("TAG", "getChatSettingInfo: ");
        if (!priceLoaded && (priceLoadTime == null || System.currentTimeMillis() - priceLoadTime > priceCacheDuration)) {
            MainRepository.getInstance().getChatPriceConfig(userId).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(config -> onChatPriceConfigLoaded(config, callback), ServiceLocator.get(Logger.class)::error);
            return;
        }
        // Cached branch: reapply the stored titles, then call onChatEnabled only for TRUE, so a
        // null chatEnabled counts as disabled, and finish with onComplete.
        OptionsPickerView<PricePickerItem> videoPicker = videoPricePicker;
        if (videoPicker != null) {
            videoPicker.setTitleText(videoPriceText);
        }
        OptionsPickerView<PricePickerItem> voicePicker = voicePricePicker;
        if (voicePicker != null) {
            voicePicker.setTitleText(voicePriceText);
        }
        if (Boolean.TRUE.equals(chatEnabled)) {
            callback.onChatEnabled();
        } else {
            callback.onChatDisabled();
        }
        callback.onComplete();
    }

    /**
     * Stores the price config and derives the picker state from it. With a price list, the minimum
     * of each list becomes that picker's floor, the current prices become the preselected values,
     * and both pickers are rebuilt. Titles are written only for pickers that already exist, so on
     * a first load through showPriceOrCall they are set by the later fetch in init*PricePicker. A
     * given callback gets enabled or disabled and then onComplete.
     */
    public final void onChatPriceConfigLoaded(ResetPriceConfigBean config, ChatSettingCallback callback) {
        Log.d("TAG", "当前用户价格: " + JSON.toJSONString(config));
        com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.ConfigBean.PriceBean prices = config.getPrices();
        priceLoaded = true;
        priceLoadTime = System.currentTimeMillis();
        // A false enable flag or a missing price list both mean direct calls without a picker.
        chatEnabled = config.getEnable() && prices != null;
        long minVoice = 0L;
        if (videoPricePicker != null) {
            // A current price of 0 uses the no-price text; any other value is formatted into the
            // price text.
            videoPriceText = config.getVideo().longValue() == 0L
                    ? getString(R.string.app_activity_recharge_setting_show_input_price_null)
                    : StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_voice),
                    config.getVideo());
            videoPriceText = "当前:" + videoPriceText;
            videoPricePicker.setTitleText(videoPriceText);
        }
        if (voicePricePicker != null) {
            voicePriceText = config.getVoice().longValue() == 0L
                    ? getString(R.string.app_activity_recharge_setting_show_input_price_null)
                    : StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_voice),
                    config.getVoice());
            voicePriceText = "当前:" + voicePriceText;
            voicePricePicker.setTitleText(voicePriceText);
        }
        if (prices != null) {
            List<Long> video = prices.getVideo();
            List<Long> voice = prices.getVoice();
            // An empty list gives a floor of 0; otherwise the smallest price wins. Example: video
            // [30, 10, 50] gives minVideo 10, so updatePricePicker keeps all three rows.
            long minVideo = video.isEmpty() ? 0L : Long.MAX_VALUE;
            for (Long price : video) {
                minVideo = Math.min(minVideo, price.longValue());
            }
            minVoice = voice.isEmpty() ? 0L : Long.MAX_VALUE;
            for (Long price : voice) {
                minVoice = Math.min(minVoice, price.longValue());
            }
            minVideoPrice = minVideo;
            minVoicePrice = minVoice;
            // The current prices pick the preselected row through the indexOf match in
            // updatePricePicker.
            currentVideoPrice = config.getVideo();
            currentVoicePrice = config.getVoice();
            initVideoPriceSettings(config);
            initVoicePriceSettings(config);
            refreshVideoPricePicker();
            refreshVoicePricePicker();
        }
        // The init*PricePicker loads pass null here, so those loads only refresh state and
        // pickers.
        if (callback != null) {
            if (chatEnabled) {
                callback.onChatEnabled();
            } else {
                callback.onChatDisabled();
            }
            callback.onComplete();
        }
    }

    /**
     * Fills a picker from a setting, keeping only items priced at or above minPrice. The kept
     * items go to videoPriceItems for type 1 or voicePriceItems otherwise, so selected row indexes
     * match the picker rows. It then preselects the row of the current price, or row 0 when that
     * price is absent. Example: items [0, 10, 20], minPrice 10 and current 20 give rows [10, 20]
     * with row 1 selected. A null picker or setting does nothing.
     */
    public final void updatePricePicker(OptionsPickerView<PricePickerItem> picker, ChatPriceSetting setting, int type, long minPrice) {
        if (picker != null && setting != null) {
            List<ChatPriceSetting.PriceItem> items = setting.getItems();
            List<ChatPriceSetting.PriceItem> availableItems = new ArrayList<>();
            List<PricePickerItem> pickerItems = new ArrayList<>();
            for (ChatPriceSetting.PriceItem item : items) {
                if (item.getPrice() >= minPrice) {
                    PricePickerItem pickerItem = new PricePickerItem();
                    pickerItem.setEnabled(item.isEnabled());
                    pickerItem.setLabel(item.getLabel());
                    pickerItem.setPrice(item.getPrice());
                    pickerItems.add(pickerItem);
                    availableItems.add(item);
                }
            }
            if (type == 1) {
                videoPriceItems = availableItems;
            } else {
                voicePriceItems = availableItems;
            }
            picker.setPicker(pickerItems);
            // An error while locating the current price is printed and leaves the picker's earlier
            // selection.
            try {
                int indexOf;
                if (type == 1) {
                    indexOf = pickerItems.stream().map(ChatPriceSetting.PriceItem::getPrice)
                            .collect(Collectors.toList()).indexOf(currentVideoPrice);
                } else {
                    indexOf = pickerItems.stream().map(ChatPriceSetting.PriceItem::getPrice)
                            .collect(Collectors.toList()).indexOf(currentVoicePrice);
                }
                picker.setSelectOptions(indexOf < 0 ? 0 : indexOf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Video uses type 1 with the video floor; both refresh methods do nothing until the picker and
     * the settings exist.
     */
    public final void refreshVideoPricePicker() {
        updatePricePicker(videoPricePicker, videoPriceSettings, 1, minVideoPrice);
    }

    public final void refreshVoicePricePicker() {
        updatePricePicker(voicePricePicker, voicePriceSettings, 2, minVoicePrice);
    }

    /**
     * Turns each configured video price into an enabled item, in list order, labelled with the
     * free text for 0 and with the formatted price otherwise. Needs config.getPrices() to be
     * non-null, which onChatPriceConfigLoaded checks before calling.
     */
    public final void initVideoPriceSettings(ResetPriceConfigBean config) {
        List<Long> video = config.getPrices().getVideo();
        List<ChatPriceSetting.PriceItem> list = new ArrayList<>(video.size());
        for (Long price : video) {
            ChatPriceSetting.PriceItem item = new ChatPriceSetting.PriceItem();
            item.setPrice(price);
            item.setEnabled(true);
            item.setLabel(price.longValue() == 0L
                    ? Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_free)
                    : StringFormatter.format(Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_price), price));
            list.add(item);
        }
        ChatPriceSetting setting = new ChatPriceSetting();
        setting.setItems(list);
        videoPriceSettings = setting;
    }

    /**
     * Same as the video version but for voice prices; the built list is also logged as JSON.
     */
    public final void initVoicePriceSettings(ResetPriceConfigBean config) {
        List<Long> voice = config.getPrices().getVoice();
        List<ChatPriceSetting.PriceItem> list = new ArrayList<>(voice.size());
        for (Long price : voice) {
            ChatPriceSetting.PriceItem item = new ChatPriceSetting.PriceItem();
            item.setPrice(price);
            item.setEnabled(true);
            item.setLabel(price.longValue() == 0L
                    ? Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_free)
                    : StringFormatter.format(Utils.getApp().getString(R.string.datacenter_mo_liao_chat_price_setting_price), price));
            list.add(item);
        }
        ChatPriceSetting setting = new ChatPriceSetting();
        setting.setItems(list);
        Log.d("TAG", "initVoiceChatPriceSettingInfoBean: " + JSON.toJSONString(list));
        voicePriceSettings = setting;
    }

    /**
     * Builds the picker once, with five visible rows and row 0 selected, then fetches the price
     * config again without a callback, so the title and rows are filled now that the picker
     * exists.
     */
    public final void initVideoPricePicker() {
        if (videoPricePicker == null) {
            videoPricePicker = new OptionsPickerBuilder(this,
                    (option1, option2, option3, view) -> onVideoPriceSelected(option1, option2, option3, view))
                    .setItemVisibleCount(5).setSelectOptions(0).build();
            MainRepository.getInstance().getChatPriceConfig(userId).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(config -> onChatPriceConfigLoaded(config, null), ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Voice counterpart of initVideoPricePicker, with the same one-time build and refetch.
     */
    public final void initVoicePricePicker() {
        if (voicePricePicker == null) {
            voicePricePicker = new OptionsPickerBuilder(this,
                    (option1, option2, option3, view) -> onVoicePriceSelected(option1, option2, option3, view))
                    .setItemVisibleCount(5).setSelectOptions(0).build();
            MainRepository.getInstance().getChatPriceConfig(userId).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(config -> onChatPriceConfigLoaded(config, null), ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Maps the chosen row to videoPriceItems and does nothing until settings are loaded; a
     * disabled item shows a notice instead of calling.
     */
    private void onVideoPriceSelected(int option1, int option2, int option3, View view) {
        if (videoPriceSettings == null) {
            return;
        }
        ChatPriceSetting.PriceItem item = videoPriceItems.get(option1);
        if (!item.isEnabled()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            return;
        }
        callVideoWithPrice(item.getPrice());
    }

    /**
     * Like the video handler, but a disabled item marked out of rating gets its own notice.
     */
    private void onVoicePriceSelected(int option1, int option2, int option3, View view) {
        if (voicePriceSettings == null) {
            return;
        }
        ChatPriceSetting.PriceItem item = voicePriceItems.get(option1);
        if (!item.isEnabled()) {
            if (Boolean.TRUE.equals(item.getOutOfRating())) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out_ratting);
                return;
            }
            ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            return;
        }
        callVoiceWithPrice(item.getPrice());
    }

    /**
     * The price is narrowed to int for the call helpers.
     */
    public final void callVideoWithPrice(Long price) {
        startVideoCall(userId, price.intValue());
    }

    public final void callVoiceWithPrice(Long price) {
        startVoiceCall(userId, price.intValue());
    }

    /**
     * Starts a video call once intimacy is reached; nothing happens before userType loads or for a
     * peer in the blacklist set. Type 0 calls through CallHelper with the chosen price. Type 1
     * pauses StartStopCallback, loads the peer, runs checkCallPermission(2) and then opens the
     * video room, resuming the callback in doFinally on success or failure. Other types are logged
     * as errors. Below the threshold the price dialog opens with the current intimacy.
     */
    @SuppressLint({"AutoDispose", "CheckResult"})
    public final void startVideoCall(long targetUserId, Integer price) {
        if (userType == null) {
            return;
        }
        if (isBlacklisted(targetUserId)) {
            return;
        }
        Double intimacy = this.intimacy;
        if (intimacy != null && heartValue >= intimacy) {
            int type = userType;
            if (type != 0) {
                if (type != 1) {
                    CommonUtil.logError("Wrong user type: " + userType);
                } else {
                    ServiceLocator.get(StartStopCallback.class).onStop();
                    // On this path the chosen price is not passed on; the room opens with fixed
                    // arguments.
                    UserInfoRepository.getInstance().getUser(targetUserId).observeOn(AndroidSchedulers.mainThread())
                            .flatMap(user -> MatchCallManager.getInstance().checkCallPermission(2).map(granted -> user))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(user -> onVideoCallUserLoaded(user), e -> onVideoCallError(targetUserId, e));
                }
            } else {
                // Type 0 hands the chosen price, possibly null, to CallHelper along with a live
                // intimacy supplier.
                CallHelper.getInstance().callVideo(this, this, targetUserId, false, () -> getIntimacyValue(), price);
            }
        } else if (this.intimacy != null) {
            CallHelper.getInstance().showPriceDialog(this, targetUserId, this.intimacy);
        }
    }

    private void onVideoCallUserLoaded(TUser user) throws Exception {
        AppNavigator.getInstance().toCallVideoRoom(this, user, 1, 1, true);
    }

    /**
     * Hands the failure to CallHelper together with a live intimacy supplier.
     */
    private void onVideoCallError(long targetUserId, Throwable e) throws Exception {
        CallHelper.getInstance().handleCallError(this, targetUserId, e, () -> getIntimacyValue());
    }

    /**
     * Voice counterpart of startVideoCall: the same gates, checkCallPermission(1) for type 1, and
     * toCallLantaRen as the destination.
     */
    @SuppressLint({"AutoDispose", "CheckResult"})
    public final void startVoiceCall(long targetUserId, Integer price) {
        if (userType == null) {
            return;
        }
        if (isBlacklisted(targetUserId)) {
            return;
        }
        Double intimacy = this.intimacy;
        if (intimacy != null && heartValue >= intimacy) {
            int type = userType;
            if (type != 0) {
                if (type != 1) {
                    CommonUtil.logError("Wrong user type: " + userType);
                } else {
                    ServiceLocator.get(StartStopCallback.class).onStop();
                    UserInfoRepository.getInstance().getUser(targetUserId).observeOn(AndroidSchedulers.mainThread())
                            .flatMap(user -> MatchCallManager.getInstance().checkCallPermission(1).map(granted -> user))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(user -> onVoiceCallUserLoaded(user), e -> onVoiceCallError(targetUserId, e));
                }
            } else {
                CallHelper.getInstance().callVoice(this, this, targetUserId, false, () -> getIntimacyValue(), price);
            }
        } else if (this.intimacy != null) {
            CallHelper.getInstance().showPriceDialog(this, targetUserId, this.intimacy);
        }
    }

    private void onVoiceCallUserLoaded(TUser user) throws Exception {
        AppNavigator.getInstance().toCallLantaRen(this, user, 1, 1, true);
    }

    private void onVoiceCallError(long targetUserId, Throwable e) throws Exception {
        CallHelper.getInstance().handleCallError(this, targetUserId, e, () -> getIntimacyValue());
    }

    /**
     * A price is -1 when the peer price has not loaded yet. onCallPriceLoaded later pushes the
     * real prices into the dialog it finds under the same "common_list_selection" tag.
     */
    public void showCallTypeDialog(boolean notEnoughIntimacy) {
        // The tag check prevents a second call type dialog while one is showing.
        if (getSupportFragmentManager().findFragmentByTag("common_list_selection") == null) {
            PriceBean bean = priceBean;
            int videoPrice;
            int voicePrice;
            if (bean == null) {
                videoPrice = -1;
                voicePrice = -1;
            } else {
                videoPrice = bean.getVideo();
                voicePrice = priceBean.getVoice();
            }
            CallTypeDialog.newInstance(userId, notEnoughIntimacy, videoPrice, voicePrice)
                    .showNow(getSupportFragmentManager(), "common_list_selection");
        }
    }

    /**
     * Both certification choices open the real authentication screen; confirm only closes the
     * dialog.
     */
    public final void showWechatCertifyDialog() {
        WechatCertifyDialog dialog = new WechatCertifyDialog(this);
        dialog.setListener(new WechatCertifyDialog.CertifyListener() {
            @Override
            public void onRealPersonSelected(WechatCertifyDialog certifyDialog) {
                certifyDialog.dismiss();
                AppNavigator.getInstance().toMyRealAuthentication(PrivateChatActivity.this);
            }

            @Override
            public void onConfirmSelected(WechatCertifyDialog certifyDialog) {
                certifyDialog.dismiss();
            }

            @Override
            public void onRealNameSelected(WechatCertifyDialog certifyDialog) {
                certifyDialog.dismiss();
                AppNavigator.getInstance().toMyRealAuthentication(PrivateChatActivity.this);
            }
        });
        dialog.show();
    }

    /**
     * The listener is replaced on each call, so confirm resends the message passed this time, with
     * the resend flag true.
     */
    public final void showRetrySendDialog(MessageInfo message) {
        if (retryDialog == null) {
            retryDialog = new CommonWhiteDialog(this);
            retryDialog.setTitleText(getString(R.string.app_common_dialog_title));
            retryDialog.setContentText(getString(R.string.app_dialog_retry_send_message));
        }
        retryDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                chatLayout.sendMessage(message, true);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        retryDialog.show();
    }

    public static void forwardGiftClick(PrivateChatActivity activity, View view) {
        activity.showSendGift();
    }

    /**********************************************************  GIFT HELPER  **********************************************************/
    public void showSendGift() {
        // Each show helper in this section looks up its tag first, so a repeated tap while a
        // dialog is showing does not add a second copy.
        if (getSupportFragmentManager().findFragmentByTag("send_gift") == null) {
            SendGiftDialog.newInstance(1, null, userId).showNow(getSupportFragmentManager(), "send_gift");
        }
    }

    public static void forwardQuickWordOpen(PrivateChatActivity activity, View view) {
        activity.showQuickWord();
    }

    public void showQuickWord() {
        if (getSupportFragmentManager().findFragmentByTag("user_quick_word") == null) {
            UserOftenWordDialog.newInstance().showNow(getSupportFragmentManager(), "user_quick_word");
        }
    }

    public final void showGiftNumInput() {
        if (getSupportFragmentManager().findFragmentByTag("send_gift_num_input") == null) {
            GiftNumInputDialog.newInstance().showNow(getSupportFragmentManager(), "send_gift_num_input");
        }
    }

    public final void showGiftDetail(int type, int num, GiftPriceInfo gift, boolean checked) {
        if (getSupportFragmentManager().findFragmentByTag("show_gift_detail_dialog") == null) {
            GiftDetailDialog.newInstance(type, num, gift, userId, checked, true)
                    .showNow(getSupportFragmentManager(), "show_gift_detail_dialog");
        }
    }

    /**
     * Shows the detail dialog for the first gift returned for the requested id.
     */
    private void onGiftInfoLoaded(int type, int num, boolean checked, List gifts) throws Exception {
        showGiftDetail(type, num, (GiftPriceInfo) gifts.get(0), checked);
    }

    public final void showBoxCreate() {
        if (getSupportFragmentManager().findFragmentByTag("box_create") == null) {
            GiftBoxDialog.newInstance(true).showNow(getSupportFragmentManager(), "box_create");
        }
    }

    public final void showBox() {
        if (getSupportFragmentManager().findFragmentByTag("box") == null) {
            RoomBoxDialog.newInstance(true).showNow(getSupportFragmentManager(), "box");
        }
    }

    public final void showBoxNotice() {
        if (getSupportFragmentManager().findFragmentByTag("box_notice") == null) {
            BoxNoticeDialog.newInstance().showNow(getSupportFragmentManager(), "box_notice");
        }
    }

    public final void showBoxRecord(RankTip record) {
        if (getSupportFragmentManager().findFragmentByTag("box_record") == null) {
            TreasureBoxRecordDialog.newInstance(record).showNow(getSupportFragmentManager(), "box_record");
        }
    }

    /**********************************************************  LISTENERS  **********************************************************/
    @Override
    public void onCallStart() {
        AppNavigator.getInstance().toMyVip(this);
    }

    /**
     * Opens the sign editor prefilled with the self user's sign; nothing happens without a self
     * user.
     */
    @Override
    public void onCallEnd() {
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }
        AppNavigator.getInstance().toModifyCommonInfo(this, 1, Utils.getApp().getString(R.string.app_mine_modify_sign_title),
                user.getSign());
    }

    /**
     * Opens the setting screen when the self user is both a real person and certified; otherwise
     * the certification dialog is shown first.
     */
    @Override
    public void onCallBusy() {
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }
        if (user.getIsRealPerson() && user.getIsCertified()) {
            AppNavigator.getInstance().toWechatSetting(this);
            return;
        }
        showWechatCertifyDialog();
    }

    @Override
    public void onCallRinging(long targetUserId, String text) {}

    @Override
    public void onCallAnswered(long targetUserId) {}

    @Override
    public void onCallRejected() {
        AppNavigator.getInstance().toRecharge(this, null);
    }

    @Override
    public void onCallTimeout() {
        AppNavigator.getInstance().toCoinExchange(this);
    }

    @Override
    public void onAckReceived(long targetUserId) {
        AppNavigator.getInstance().openUserHome(this, targetUserId);
    }

    @Override
    public void onReadReceipt(long targetUserId) {
        AppNavigator.getInstance().toUserInfo(this, targetUserId);
    }

    /**
     * Opens the image preview at index for a non-empty list. multiple is set for more than one
     * item and notSelf when the owner is not the self user. An empty list or a missing self user
     * does nothing.
     */
    @Override
    public void onRewardsUpdated(List<MediaItem> list, long ownerId, int index) {
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }
        if (!list.isEmpty()) {
            GPreviewBuilder builder = GPreviewBuilder.from(this);
            boolean multiple = list.size() > 1;
            boolean notSelf = user.getUserId() != ownerId;
            builder.to(CustomGPreviewActivity.class, CustomGPreviewActivity.newArguments(ownerId, multiple, notSelf))
                    .setData(list).setUserFragment(CustomImagePhotoFragment.class).setCurrentIndex(index)
                    .setSingleFling(true).setDrag(false).setFullscreen(false).start(StarImageLoader.getInstance());
        }
    }

    @Override
    public void onInsufficientBalance() {
        // Starts the recharge flow for this peer, whereas onBoxLocked and onInsufficientCoins
        // start it with no peer.
        RechargeManager.getInstance().showRechargeFlow(userId);
    }

    /**
     * This and onSyncDone go through showPriceOrCall: type 1 (video) here and 0 (voice) there.
     */
    @Override
    public void onSeqChanged(long targetUserId) {
        showPriceOrCall(targetUserId, 1);
    }

    @Override
    public void onSyncDone(long targetUserId) {
        showPriceOrCall(targetUserId, 0);
    }

    @Override
    public void onGiftSent(RankUserInfo result) {}

    @Override
    public void onRangeChanged(long targetUserId, long giftId, int num, boolean checked) {}

    /**
     * Loads the gift by id, then shows its detail dialog with the given type, count and checked
     * flag; a load error is only logged.
     */
    @Override
    public void onProgress(long giftId, int type, int num, boolean checked) {
        UserRepository.getInstance().getGifts(Collections.singletonList(giftId)).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> onGiftInfoLoaded(type, num, checked, list), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Voice choice from the call type dialog; it passes the chat setting check before any call
     * starts.
     */
    @Override
    public void onVoiceSelected() {
        showPriceOrCall(userId, 0);
    }

    @Override
    public void onBoxLocked() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    /**
     * Reloads an open box dialog after a box is created, so the new box appears in it.
     */
    @Override
    public void onBoxCreated() {
        RoomBoxDialog dialog = (RoomBoxDialog) getSupportFragmentManager().findFragmentByTag("box");
        if (dialog != null) {
            dialog.reload();
        }
    }

    @Override
    public void onInsufficientCoins() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    /**
     * Sends the selected often-used word as a text message.
     */
    @Override
    public void onWordSelected(String text) {
        chatLayout.sendMessage(MessageInfoUtil.buildTextMessage(text), false);
    }

    @Override
    public void onStart2() {
        AppNavigator.getInstance().toMyLevel(this, 0);
    }

    /**
     * Both branches open the home page of the given user.
     */
    @Override
    public void onTimeUpdate(long targetUserId) {
        if (targetUserId == SelfRepository.getInstance().getSelfUser().getUserId()) {
            AppNavigator.getInstance().openUserHome(this, targetUserId);
        } else {
            AppNavigator.getInstance().openUserHome(this, targetUserId);
        }
    }

    @Override
    public void onStop2() {
        showSendGift();
    }

    @Override
    public void onRefresh() {
        AppNavigator.getInstance().toMyRealAuthentication(this);
    }

    @Override
    public void onResume2() {
        AppNavigator.getInstance().toSetting(this);
    }

    @Override
    public void onEncapsulate() {
        showBoxCreate();
    }

    @Override
    public void onPause2() {
        AppNavigator.getInstance().toMyIncome(this);
    }

    @Override
    public void onUserPicked(RankTip record) {
        showBoxRecord(record);
    }

    @Override
    public void onTextChanged(String url) {
        AppNavigator.getInstance().toWeb(this, url);
    }

    @Override
    public void onExplainClicked() {
        showBoxNotice();
    }

    @Override
    public void onConnected() {
        AppNavigator.getInstance().toMyBackpack(this);
    }

    /**
     * Pushes the entered count into the gift dialog if it is still showing.
     */
    @Override
    public void onGiftNumSubmitted(GiftNumInputDialog dialog, int num) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("send_gift");
        if (fragment != null) {
            ((SendGiftDialog) fragment).updateGiftNum(num);
        }
    }

    /**
     * Takes the id from getSelfInfo rather than getSelfUser and does nothing when it is null.
     */
    @Override
    public void onDisconnected() {
        SelfInfo.UserInfo info = SelfRepository.getInstance().getSelfInfo();
        if (info != null) {
            AppNavigator.getInstance().toUserInfo(this, info.getUserId());
        }
    }

    /**
     * Returns null, so no position is supplied for gift effects.
     */
    @Override
    public int[] getUserPosition(long targetUserId) {
        return null;
    }

    @Override
    public void onReconnecting() {
        WechatDialogs.requestWechatInfo(this, userId);
    }

    @Override
    public void onUserJoined(long targetUserId) {}

    /**
     * Video choice from the call type dialog; it passes the chat setting check before any call
     * starts.
     */
    @Override
    public void onVideoSelected() {
        showPriceOrCall(userId, 1);
    }

    @Override
    public void onUserLeft() {
        AppNavigator.getInstance().toMyVip(this);
    }

    /**
     * Opens the gift number input, whose result onGiftNumSubmitted forwards to the gift dialog.
     */
    @Override
    public void onPopupDismissed() {
        showGiftNumInput();
    }

    @Override
    public void onMemberChanged(long targetUserId) {}

    @Override
    public void onPairUpdated(String action, String name) {
        AppNavigator.getInstance().toWebWithTitle(this, action, name);
    }

    @Override
    public void onMute() {
        AppNavigator.getInstance().toRecharge(this, null);
    }

    @Override
    public void onUnmute() {
        AppNavigator.getInstance().toMyVip(this);
    }

    @Override
    public void onExplainRequested() {
        showBoxNotice();
    }

    /**
     * Passes the value to UserSignHelper's task action.
     */
    @Override
    public void onModeChanged(int value) {
        UserSignHelper.getInstance().handleTaskAction(this, value);
    }

    @Override
    public void onTick2(Long targetUserId) {
        AppNavigator.getInstance().openUserHome(this, targetUserId);
    }

    @Override
    public void onVideoStart() {
        AppNavigator.getInstance().toDiamondCoinDetail(this);
    }

    @Override
    public void onVideoFrame(long targetUserId) {}

    @Override
    public void onVideoStop() {
        RechargeManager.getInstance().showDiscountRecharge(null);
    }

    @Override
    public void onAudioStart() {
        AppNavigator.getInstance().toMyLevel(this, 0);
    }

    /**
     * Opens a chat with the given user without finishing this one.
     */
    @Override
    public void onAudioLevel(long targetUserId) {
        AppNavigator.getInstance().toPrivateChat(this, targetUserId, false);
    }

    @Override
    public void onAudioStop() {
        AppNavigator.getInstance().toRankList(this, 0);
    }

    /**
     * Result of loadChatSettingInfo and onChatPriceConfigLoaded: one of onChatEnabled or
     * onChatDisabled runs, then onComplete, which does nothing by default.
     */
    public interface ChatSettingCallback {
        void onChatEnabled();

        default void onComplete() {
        }

        void onChatDisabled();
    }

    /**
     * Receives the coupon state, and FALSE after a failed load.
     */
    public interface CouponCallback {
        void onResult(Boolean hasCoupon);
    }
}
