/*
 * Hosts the square group chat for one square id, which comes from the launch extras or, after
 * recreation, from saved state. initWindow builds the ChatInfo and configures the ChatLayout: a
 * transparent message area over a loaded background, a rule button in the title bar, and custom
 * album, camera, gift and emoji buttons in place of the built-in panels. It also calls enterSquare
 * and registers with MessageProviderRegistry and the IM event listeners, and onViewDestroyed
 * removes both registrations. The gift flow runs through tagged dialogs: the send-gift dialog, a
 * count input shown when that dialog reports a dismiss, and recipients returned by a user-picker
 * screen through onActivityResult. Most other registry callbacks open a screen through
 * AppNavigator.
 */
package com.evdarex.sliao.ui.message.square;

import com.previewlibrary.GPreviewBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import app.chat.input.GiftButtonView;
import app.chat.input.GiftDetailDialog;
import app.chat.input.GiftNumInputDialog;
import app.chat.input.ImageButtonFactory;

import com.blankj.utilcode.util.Utils;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.user.CustomGPreviewActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.RoomGiftDialog;
import com.evdarex.sliao.ui.widget.announcement.ChatAnnouncementView;
import com.evdarex.sliao.util.ImSendErrorHandler;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import display.BackgroundProvider;
import keyboard.KeyboardUtils;

import app.image.StarImageLoader;

import app.model2.GiftPriceInfo;

import com.tencent.qcloud.tim.uikit.TUIKit;

import app.util.ViewUtil;

import listener.ImListenerAdapter;

import app.inject.ServiceLocator;

import app.api.Logger;

import app.bean.MediaItem;

import app.im.message.MessageProviderRegistry;

import app.navigation.AppNavigator;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import app.ui2.CustomImagePhotoFragment;

import app.rank.data.RankUserInfo;

import app.notify.RechargeManager;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserRepository;
import app.user2.UserInfoRepository;

import schedulers.SchedulerProvider;

import squareui.SquareChatRuleDialog;

import app.ui.usertask.UserSignHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SquareChatActivity
        extends BaseActivity
        implements RoomGiftDialog.RoomGiftListener,
        GiftNumInputDialog.GiftNumInputListener,
        MessageProviderRegistry.MessageListener {

    /**
     * Prefixed with the class name; newArgs, initBeforeView and onSaveInstanceState all use this
     * same key.
     */
    public static final String squareIdKey = SquareChatActivity.class.getName() + ".square_id";
    /**
     * Null if neither the extras nor the saved state hold the key.
     */
    public String squareId;

    public ChatLayout chatLayout;
    public LinearLayout gamesLayout;
    public ImageView backgroundView;
    public CommonWhiteDialog ruleDialog;

    /**
     * The same instance is added in initWindow and removed in onViewDestroyed, so the removal
     * matches the registration.
     */
    public final ImListenerAdapter chatCallback = new ImSendErrorHandler(this, null);

    /**
     * The returned bundle is meant to become the launch extras that initBeforeView reads.
     */
    public static Bundle newArgs(String squareId) {
        Bundle args = new Bundle();
        args.putString(squareIdKey, squareId);
        return args;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // After recreation the saved state holds the id written by onSaveInstanceState. On a first
        // launch the intent extras are used instead.
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        this.squareId = args.getString(squareIdKey);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_square_chat;
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        MessageProviderRegistry.getInstance().removeListener(this);
        TUIKit.removeIMEventListener(chatCallback);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        // Runs before the chat layout is set up, at the top of the window setup.
        KeyboardUtils.init(this);

        chatLayout = findViewById(R.id.cl_chat);
        backgroundView = findViewById(R.id.iv_message_bg);
        ViewUtil.loadBackground(backgroundView, BackgroundProvider.getChatBackground());

        gamesLayout = findViewById(R.id.ll_games);
        // The games row is always hidden on this screen.
        gamesLayout.setVisibility(View.GONE);

        // The chat id is the square id. The chat name is a fixed string resource rather than
        // anything loaded for the square.
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setId(this.squareId);
        chatInfo.setChatName(getString(R.string.app_activity_square_chat));
        chatInfo.setType(2);

        chatLayout.setChatInfo(chatInfo, this);
        chatLayout.initDefault();
        // The message list and divider are made transparent so the image loaded into
        // backgroundView shows behind them.
        chatLayout.getMessageLayout().setBackgroundColor(Color.TRANSPARENT);
        chatLayout.getViewLine().setBackgroundColor(Color.TRANSPARENT);

        // The right title is turned into a text entry for the chat rules, and its icon is hidden.
        // A click opens the rule dialog.
        chatLayout.getTitleBar().getRightTitle().setText(getString(R.string.app_world_chat_rule));
        chatLayout.getTitleBar().getRightTitle().setTextColor(Color.WHITE);
        chatLayout.getTitleBar().getRightIcon().setVisibility(View.GONE);
        chatLayout.getTitleBar().setLeftIcon(R.mipmap.app_icon_left_return_white);
        chatLayout.getTitleBar().getMiddleTitle().setTextColor(Color.WHITE);
        chatLayout.getTitleBar().setOnRightClickListener(v -> onRuleClick(v));
        chatLayout.getTitleBar().setBackgroundColor(Color.TRANSPARENT);

        // The built-in more and emoji panels are disabled and replaced by four custom buttons,
        // added in this order: album, camera, gift and emoji.
        chatLayout.getInputLayout().disableMoreInput(true);
        chatLayout.getInputLayout().disableEmojiInput(true);
        chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_album, v -> onAlbumClick(v)));
        chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_camera, v -> onCameraClick(v)));
        chatLayout.getInputLayout().addCustomView(new GiftButtonView(this, this::onGiftClick).getContainer());
        chatLayout.getInputLayout().addCustomView(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_emoji, v -> onEmojiClick(v)));

        // One listener instance serves every message item. It calls back into this activity for
        // menus, dialogs and the input box.
        chatLayout.getMessageLayout().setOnItemClickListener(new MessageItemClickListener(this));

        // The success result of enterSquare is ignored; only errors are logged. The call is
        // disposed at ON_DESTROY.
        MainRepository.getInstance().enterSquare()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        r -> {
                        },
                        e -> ServiceLocator.get(Logger.class).error(e)
                );

        // The announcement text comes from the hall config already cached in memory; no request is
        // made here.
        ConfigBean bean = MainRepository.getInstance().getCachedHallConfig();
        ((ChatAnnouncementView) findViewById(R.id.cav_announcement)).setContent(bean.getChatTips());

        // These registrations are undone in onViewDestroyed.
        MessageProviderRegistry.getInstance().addListener(this);
        TUIKit.addIMEventListener(chatCallback);
    }

    /**
     * Registry callbacks with empty bodies are ignored on this screen. Most of the others open a
     * screen through AppNavigator and pass on any id or value they receive.
     */
    @Override
    public void onCallAnswered(long userId) {
    }

    @Override
    public void onSeqChanged(long giftId) {

    }

    @Override
    public void onProgress(long giftId, int sendCount, int userCount, boolean isFromList) {
        // The gift is looked up by its single id. Only the first element of the returned list is
        // shown, and sendCount is passed as the dialog's sendType.
        UserRepository.getInstance().getGifts(Collections.singletonList(giftId))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        gift -> {
                            showGiftDetailDialog(sendCount, userCount, gift.get(0), isFromList);
                        },
                        e -> {
                            ServiceLocator.get(Logger.class).error(e);
                        }
                );
    }

    /**
     * 拉取用户后弹出送礼弹窗
     */
    @Override
    public void onRangeChanged(long userId, long giftNum, int userCount, boolean isSenderFromList) {
        // Only userId is used here; giftNum, userCount and the list flag are ignored. The user is
        // loaded and then opened in the send-gift dialog.
        UserInfoRepository.getInstance().getUser(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        user -> {
                            onUserSelected(user);
                        },
                        e -> {
                            ServiceLocator.get(Logger.class).error(e);
                        }
                );
    }

    /**
     * Wraps the single user in a list of one, because the send-gift dialog takes a list.
     */
    private void onUserSelected(TUser u) throws Exception {
        ArrayList<TUser> list = new ArrayList<TUser>(1);
        list.add(u);
        this.showSendGiftDialog(list);
    }

    /**
     * The tag check stops repeated taps from stacking dialogs. showNow commits at once, so the
     * next call already finds the tag. onProgress passes its sendCount as sendType.
     */
    public final void showGiftDetailDialog(int sendType, int userCount,
                                           GiftPriceInfo gift, boolean isFromList) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("show_gift_detail_dialog") == null) {
            GiftDetailDialog.newInstance(sendType, userCount, gift, 0L, isFromList, true)
                    .showNow(fm, "show_gift_detail_dialog");
        }
    }

    /**
     * A null users list, as passed by the gift button, opens the dialog with no preset recipients.
     * The tag check keeps a second dialog from opening while one is already shown.
     */
    public final void showSendGiftDialog(ArrayList<TUser> users) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("send_gift") == null) {
            RoomGiftDialog.newInstance(1, null, null, users)
                    .showNow(fm, "send_gift");
        }
    }

    /**
     * The count dialog answers through onGiftNumSubmitted, because this activity implements its
     * listener.
     */
    public final void showGiftNumDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("send_gift_num_input") == null) {
            GiftNumInputDialog.newInstance()
                    .showNow(fm, "send_gift_num_input");
        }
    }

    @Override
    public void onDialogDismiss() {
        // Each time this callback fires, the count input is offered, unless one is already open
        // under its tag.
        showGiftNumDialog();
    }

    @Override
    public void onGiftNumSubmitted(GiftNumInputDialog dialog, int sendCount) {
        // The count is forwarded only to a send-gift dialog that is still present. If that dialog
        // is gone, the count is dropped.
        FragmentManager fm = getSupportFragmentManager();
        Fragment giftFragment = fm.findFragmentByTag("send_gift");
        if (giftFragment != null) {
            ((RoomGiftDialog) giftFragment).updateSendCount(sendCount);
        }
    }

    /**
     * 选人页返回的用户列表交给送礼弹窗
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result, including a picker that finished without setting a result,
        // changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The recipient list is read under the same "user_list_data" key that
        // SquareUserListActivity uses when it confirms.
        if (requestCode == 1000 && data != null) {
            ArrayList<TUser> users = data.getParcelableArrayListExtra("user_list_data");
            Fragment giftFragment = getSupportFragmentManager().findFragmentByTag("send_gift");
            if (giftFragment != null) {
                ((RoomGiftDialog) giftFragment).updateSendUsers(users);
            }
        }
    }

    @Override
    public void onGiftNotEnough() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onSyncDone(long messageSeq) {

    }

    @Override
    public void onGiftSelected(RankUserInfo user) {
    }

    @Override
    public void onCallRinging(long userId, String operation) {

    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onCallRejected() {
        AppNavigator.getInstance().toMyRealAuthentication(this);
    }

    @Override
    public void onCallEnd() {
        // With no cached self user, nothing opens.
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            return;
        }
        // The sign editor is opened with the user's current sign as its starting text.
        AppNavigator.getInstance().toModifyCommonInfo(this, 1, Utils.getApp().getString(R.string.app_mine_modify_sign_title), self.getSign());
    }

    @Override
    public void onDisconnected() {
        // Nothing opens if the self info is not cached.
        SelfInfo.SelfInfoData info = SelfRepository.getInstance().getSelfInfo();
        if (info != null) {
            AppNavigator.getInstance().toUserAlbumEdit(this, info.getUserId());
        }
    }

    @Override
    public void onReadReceipt(long userId) {
        AppNavigator.getInstance().toUserAlbumEdit(this, userId);
    }

    @Override
    public void onCallBusy() {
    }

    public final void showChatRuleDialog() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("square_chat_rule") == null) {
            SquareChatRuleDialog.newInstance()
                    .showNow(fm, "square_chat_rule");
        }
    }

    /**
     * Static entry point that runs the same private rule-click handler as the title bar.
     */
    public static void invokeShowChatRule(SquareChatActivity activity, View view) {
        activity.onRuleClick(view);
    }

    private void onRuleClick(View v) {
        showChatRuleDialog();
    }

    public static void invokeSendPhoto(SquareChatActivity activity, View view) {
        activity.onAlbumClick(view);
    }

    /**
     * Photo picking and sending are handled by the chat input layout.
     */
    private void onAlbumClick(View v) {
        chatLayout.getInputLayout().startSendPhoto();
    }

    public static void invokeStartCapture(SquareChatActivity activity, View view) {
        activity.onCameraClick(view);
    }

    private void onCameraClick(View v) {
        chatLayout.getInputLayout().startCapture();
    }

    /**
     * Opens the gift dialog with no preset recipient, unlike the avatar menu, which presets the
     * sender.
     */
    private void onGiftClick(View v) {
        showSendGiftDialog(null);
    }

    public static void invokeToggleFaceInput(SquareChatActivity activity, View view) {
        activity.onEmojiClick(view);
    }

    private void onEmojiClick(View v) {
        chatLayout.getInputLayout().toggleFaceInput();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The chat is exited only when the activity is really going away, not on an ordinary pause
        // such as another screen opening on top.
        if (isFinishing() || isDestroyed()) {
            chatLayout.exitChat();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initBeforeView restore the square id after the activity is recreated.
        outState.putString(squareIdKey, squareId);
    }

    @Override
    public void onRefresh() {
        AppNavigator.getInstance().toMyAuthentication(this);
    }

    @Override
    public void onCallTimeout() {
        AppNavigator.getInstance().toMainTab(this, 0);
    }

    @Override
    public void onAudioLevel(long dynamicId) {
        AppNavigator.getInstance().toDynamicDetail(this, dynamicId, false);
    }

    @Override
    public void onResume2() {
        AppNavigator.getInstance().toUserTask(this);
    }

    @Override
    public void onTimeUpdate(long userId) {
        AppNavigator.getInstance().openUserHome(this, userId);
    }

    @Override
    public void onCallStart() {
        AppNavigator.getInstance().toMyVisitorList(this);
    }

    @Override
    public void onAudioStart() {
        AppNavigator.getInstance().toVoiceMatch(this, false);
    }

    @Override
    public void onVideoStop() {
        AppNavigator.getInstance().toVideoMatch(this, false);
    }

    @Override
    public void onStart2() {
        AppNavigator.getInstance().toMyIncome(this);
    }

    @Override
    public void onStop2() {
        AppNavigator.getInstance().toUserShare(this);
    }

    @Override
    public void onMute() {
        AppNavigator.getInstance().toVoiceIdentify(this);
    }

    /**
     * 消息重发确认
     */
    public final void showResendDialog(MessageInfo payload) {
        // The ruleDialog field is reused here for the resend confirmation. It is created only
        // once, with a fixed title and content.
        if (this.ruleDialog == null) {
            this.ruleDialog = new CommonWhiteDialog(this);
            this.ruleDialog.setTitleText(getString(R.string.app_common_dialog_title));
            this.ruleDialog.setContentText(getString(R.string.app_dialog_retry_send_message));
        }
        // The listener is replaced on every call, so Confirm always resends the payload from the
        // latest call, not the first one.
        this.ruleDialog.setListener(
                new CommonWhiteDialog.WhiteListener() {
                    @Override
                    public void onConfirm(CommonWhiteDialog dialog) {
                        dialog.dismiss();
                        // The message is sent again through the chat layout only after the dialog
                        // is dismissed.
                        chatLayout.sendMessage(payload, true);
                    }

                    @Override
                    public void onCancel(CommonWhiteDialog dialog) {
                        dialog.dismiss();
                    }
                }
        );
        this.ruleDialog.show();
    }

    @Override
    public void onModeChanged(int taskId) {
        // The task id is passed unchanged to UserSignHelper, which decides what action to take.
        UserSignHelper.getInstance().handleTaskAction(this, taskId);
    }

    @Override
    public void onUserLeft() {
        AppNavigator.getInstance().toMyLevel(this, 1);
    }

    @Override
    public void onUnmute() {
        AppNavigator.getInstance().toMyLevel(this,0);
    }

    @Override
    public void onUserJoined(long dynamicId) {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onVideoFrame(long userId) {
    }

    @Override
    public void onConnected() {
        AppNavigator.getInstance().toDynamicRelease(this);
    }

    @Override
    public void onTextChanged(String url) {
        AppNavigator.getInstance().openUrl(this, url);
    }

    @Override
    public void onTick2(Long needCoin) {
        AppNavigator.getInstance().toRecharge(this, needCoin);
    }

    @Override
    public void onPairUpdated(String url, String title) {
        AppNavigator.getInstance().toWebWithTitle(this, url, title);
    }

    @Override
    public void onVideoStart() {
        AppNavigator.getInstance().toHomeFamily(this);
    }

    @Override
    public void onMemberChanged(long userId) {
    }

    @Override
    public void onAckReceived(long userId) {
        AppNavigator.getInstance().toPrivateChat(this, userId, false);
    }

    @Override
    public void onAudioStop() {
        AppNavigator.getInstance().toMyVip(this);
    }

    @Override
    public void onRewardsUpdated(List<MediaItem> list, long userId, int position) {
        // Without a cached self user, no preview opens.
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            return;
        }
        // An empty list opens nothing, so currentIndex always refers to an existing item.
        if (!list.isEmpty()) {
            // The preview arguments carry the owner id, whether there is more than one item, and
            // whether the owner is someone other than the current user. The preview starts at
            // position and disables drag.
            GPreviewBuilder.from(this)
                    .to(CustomGPreviewActivity.class, CustomGPreviewActivity.newArguments(userId, list.size() > 1,
                            user.getUserId()!=userId))
                    .setData(list)
                    .setUserFragment(CustomImagePhotoFragment.class)
                    .setCurrentIndex(position)
                    .setSingleFling(true)
                    .setDrag(false)
                    .setFullscreen(false)
                    .start(StarImageLoader.getInstance());
        }
    }
}
