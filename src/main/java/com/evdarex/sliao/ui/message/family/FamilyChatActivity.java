/*
 * Hosts a family group chat screen built on the TUIKit ChatLayout. The family id and name come
 * from saved state or intent extras, and the chat is opened under an id derived from the family
 * id. The stock input extras are replaced with custom photo, camera, gift and emoji buttons, and
 * the title bar shows the avatar of the top member of the family's wealth rank. Message-provider,
 * IM-event and client listeners are registered in initWindow and removed in onViewDestroyed, so
 * those two methods must stay paired. Gift sending moves between RoomGiftDialog,
 * GiftNumInputDialog and GiftDetailDialog, each found by a fragment tag so that only one of each
 * is open at a time.
 */
package com.evdarex.sliao.ui.message.family;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import app.chat.input.GiftButtonView;
import app.chat.input.GiftDetailDialog;
import app.chat.input.GiftNumInputDialog;
import app.chat.input.ImageButtonFactory;

import com.blankj.utilcode.util.Utils;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.ui.user.CustomGPreviewActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.RoomGiftDialog;
import com.evdarex.sliao.ui.widget.announcement.ChatAnnouncementView;
import com.evdarex.sliao.util.ImSendErrorHandler;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.model2.GiftPriceInfo;
import app.model2.FamilyWealthRankList;

import app.holder.FamilyInfoEvent;

import app.util.ImageLoader;
import app.util.ViewUtil;

import app.common.CacheKeys;

import listener.ImListenerAdapter;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.inject.ServiceLocator;

import app.api.Logger;

import app.bean.MediaItem;

import app.im.message.MessageProviderRegistry;

import app.navigation.AppNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.image.StarImageLoader;

import app.ui2.CustomImagePhotoFragment;

import app.rank.data.RankUserInfo;

import app.notify.RechargeManager;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserRepository;
import app.user2.UserInfoRepository;

import dispose.AutoDisposeHelper;

import schedulers.SchedulerProvider;

import display.BackgroundProvider;
import keyboard.KeyboardUtils;

import app.ui.usertask.UserSignHelper;

/**
 * Implements the gift dialog, number input and message provider listener interfaces, so the
 * dialogs and the registry call back into this activity rather than into their own handlers.
 */
public class FamilyChatActivity extends BaseActivity implements RoomGiftDialog.RoomGiftListener, GiftNumInputDialog.GiftNumInputListener, MessageProviderRegistry.MessageListener {
    /**
     * Both extra keys are prefixed with the class name, so they are distinct from keys used by
     * other screens in the same bundle.
     */
    public static final String EXTRA_FAMILY_ID = FamilyChatActivity.class.getName() + ".family_id";
    public static final String EXTRA_FAMILY_NAME = FamilyChatActivity.class.getName() + ".family_name";

    /**
     * Used as the chat id source, the rank and detail navigation target, the gift dialog scope and
     * the match key for FamilyInfoEvent updates.
     */
    public long familyId;
    public String familyName;

    public ChatLayout chatLayout;
    public ImageView messageBgView;
    public LinearLayout gamesLayout;
    public ImageView rankAvatarView;
    public ImageView rankBgView;
    public View rankView;

    public CommonWhiteDialog retryDialog;
    /**
     * Held in a final field so that the same instance is added to TUIKit in initWindow and removed
     * in onViewDestroyed; removing a new instance would leave the first one registered.
     */
    public final ImListenerAdapter chatEventListener = new ImSendErrorHandler(this, null);

    /**
     * Builds the bundle that initBeforeView reads back, so callers put it into the launching
     * intent's extras.
     */
    public static Bundle newArguments(long familyId, String familyName) {
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_FAMILY_ID, familyId);
        arguments.putString(EXTRA_FAMILY_NAME, familyName);
        return arguments;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_family_chat;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // On a first launch there is no saved state, so the intent extras are read instead; a
        // bundle lacking the keys yields familyId 0 and a null name through the Bundle defaults.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        familyId = savedInstanceState.getLong(EXTRA_FAMILY_ID);
        familyName = savedInstanceState.getString(EXTRA_FAMILY_NAME);
        setDarkFont(false);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        KeyboardUtils.setupKeyboard(this);
        chatLayout = findViewById(R.id.cl_chat);
        messageBgView = findViewById(R.id.iv_message_bg);
        ViewUtil.applyBackground(messageBgView, BackgroundProvider.getChatBackground());
        gamesLayout = findViewById(R.id.ll_games);
        gamesLayout.setVisibility(View.GONE);
        ChatInfo chatInfo = new ChatInfo();
        // The chat id is the family code built from familyId, so messages are sent to the group
        // for that family; type 2 is passed to ChatInfo unchanged.
        chatInfo.setId(CacheKeys.buildFamilyCode(familyId));
        chatInfo.setChatName(familyName);
        chatInfo.setType(2);
        chatLayout.setChatInfo(chatInfo, this);
        chatLayout.initDefault();
        // The message list, divider and title bar are made transparent so that the chat background
        // image set above shows through them.
        chatLayout.getMessageLayout().setBackgroundColor(Color.TRANSPARENT);
        chatLayout.getViewLine().setBackgroundColor(Color.TRANSPARENT);
        chatLayout.getTitleBar().setRightIcon(R.mipmap.app_icon_more);
        chatLayout.getTitleBar().setLeftIcon(R.mipmap.app_icon_left_return_white);
        chatLayout.getTitleBar().getMiddleTitle().setTextColor(Color.WHITE);
        chatLayout.getTitleBar().setOnRightClickListener(v -> openFamilyRank(v));
        chatLayout.getTitleBar().setBackgroundColor(Color.TRANSPARENT);
        // The stock more and emoji panels are turned off because the custom buttons added below
        // stand in for them.
        chatLayout.getInputLayout().disableMoreInput(true);
        chatLayout.getInputLayout().disableEmojiInput(true);

        List<View> moreActions = new ArrayList<>();

        // Views are added in list order: album starts photo sending, camera starts capture, then
        // the gift button, then emoji toggles the face panel; the handler names do not match the
        // icons, so follow the calls.
        moreActions.add(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_album, v -> onVoiceClick(v)));
        moreActions.add(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_camera, v -> onKeyboardClick(v)));
        moreActions.add(new GiftButtonView(this, v -> {
            onGiftClick(v);
        }).getContainer());
        moreActions.add(ImageButtonFactory.createIconButton(this, R.mipmap.app_chat_input_emoji, v -> onEmojiClick(v)));

        for (View moreAction : moreActions) {
            chatLayout.getInputLayout().addCustomView(moreAction);
        }

        // The rank widget is placed in the title bar's right content; tapping it opens the family
        // rank list, while the title bar's right click handler opens the family detail screen.
        ViewGroup container = chatLayout.getTitleBar().getRightContent();

        rankView = View.inflate(this, R.layout.app_top_family_chat_rank, null);
        rankBgView = rankView.findViewById(R.id.iv_bg);
        rankAvatarView = rankView.findViewById(R.id.iv_user_avatar);
        container.addView(rankView);
        rankView.setOnClickListener(v -> openFamilyMembers(v));
        chatLayout.getMessageLayout().setOnItemClickListener(new MessageItemListener(this));
        // The announcement text comes from the cached hall config, so no network call is made
        // here.
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        ChatAnnouncementView announcementView = findViewById(R.id.cav_announcement);
        announcementView.setContent(config.getChatTips());
        // These three registrations must be undone in onViewDestroyed, or the registry, TUIKit and
        // client would keep a reference to a destroyed activity.
        MessageProviderRegistry.getInstance().addListener(this);
        TUIKit.addIMEventListener(chatEventListener);
        MainRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        MessageProviderRegistry.getInstance().removeListener(this);
        TUIKit.removeIMEventListener(chatEventListener);
        MainRepository.getInstance().getClient().unregister(this);
    }

    /**
     * Only the first rank entry is shown; an empty list switches to the empty background and
     * clears the avatar so that an avatar from an earlier fetch does not stay on screen.
     */
    private void showRank(FamilyWealthRankList rankData) throws Exception {
        List<FamilyWealthRankList.UserEntry> entries = rankData.getEntries();
        if (entries.size() > 0) {
            FamilyWealthRankList.UserEntry entry = entries.get(0);
            rankBgView.setImageResource(R.mipmap.app_family_chat_bar_rank_user);
            ImageLoader.getInstance().loadImage(this, entry.getUser().getPortrait(), rankAvatarView, null);
        } else {
            rankBgView.setImageResource(R.mipmap.app_family_chat_bar_rank_empty);
            rankAvatarView.setImageDrawable(null);
        }
    }

    public void openFamilyRank(View v) {
        AppNavigator
                .getInstance()
                .toFamilyDetail(this, familyId);
    }

    public void onVoiceClick(View v) {
        chatLayout.getInputLayout().startSendPhoto();
    }

    public void onKeyboardClick(View v) {
        chatLayout.getInputLayout().startCapture();
    }

    private void onGiftClick(View v) {
        showGiftDialog(null);
    }

    public void onEmojiClick(View v) {
        chatLayout.getInputLayout().toggleFaceInput();
    }

    public void openFamilyMembers(View v) {
        AppNavigator
                .getInstance()
                .toFamilyRankList(this, familyId);
    }

    /**
     * Only the first price entry is used; an empty list throws here, and the subscriber passes
     * that error to the logger.
     */
    private void onPriceInfoLoaded(
            int giftId,
            int sendNum,
            boolean isBoardCast,
            List<GiftPriceInfo> priceInfoList
    ) throws Exception {
        showGiftDetailDialog(giftId, sendNum, priceInfoList.get(0), isBoardCast);
    }

    /**
     * Wraps the resolved user in a one-element list so that the gift dialog opens with that user
     * already chosen as recipient.
     */
    private void sendGiftToUser(
            TUser user
    ) throws Exception {
        ArrayList<TUser> userList = new ArrayList<>(1);
        userList.add(user);
        showGiftDialog(userList);
    }

    /**
     * The tag lookup stops a second detail dialog on repeated taps; showNow commits at once, so
     * the next lookup already finds the fragment.
     */
    public final void showGiftDetailDialog(int giftId, int sendNum, GiftPriceInfo priceInfo, boolean isBoardCast) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("show_gift_detail_dialog");
        if (fragment == null) {
            GiftDetailDialog.newInstance(giftId, sendNum, priceInfo, 0L, isBoardCast, true)
                    .showNow(getSupportFragmentManager(), "show_gift_detail_dialog");
        }
    }

    /**
     * A null list, as passed by the input bar gift button, opens the dialog with no recipient
     * preselected.
     */
    public final void showGiftDialog(ArrayList<TUser> selectedUsers) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("send_gift");
        if (fragment == null) {
            RoomGiftDialog.newInstance(2, null, familyId, selectedUsers)
                    .showNow(getSupportFragmentManager(), "send_gift");
        }
    }

    public final void showGiftNumberInput() {
        Fragment inputNumFragment = getSupportFragmentManager().findFragmentByTag("send_gift_num_input");
        if (inputNumFragment == null) {
            GiftNumInputDialog.newInstance().showNow(getSupportFragmentManager(), "send_gift_num_input");
        }
    }

    @Override
    public void onGiftSelected(RankUserInfo rankUserInfo) {

    }

    @Override
    public void onRangeChanged(long userId, long range, int sendNum, boolean isBoardCast) {
        UserInfoRepository
                .getInstance()
                .getUser(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposer(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::sendGiftToUser, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onProgress(long range, int sendNum, int giftId, boolean isBoardCast) {
        UserRepository
                .getInstance()
                .getGifts(Collections.singletonList(range))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposer(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(priceInfoList -> onPriceInfoLoaded(sendNum, giftId, isBoardCast, priceInfoList),
                        ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Runs on every onStart, so the rank widget refreshes each time the screen becomes visible;
     * the default scope disposes at the lifecycle event matching the current one, so a fetch
     * started in onStart is dropped at onStop.
     */
    public final void fetchRank() {
        MainRepository
                .getInstance()
                .fetchWealthRank(familyId, 1, 1)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposer(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showRank, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onGiftNumSubmitted(GiftNumInputDialog dialog, int num) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("send_gift");
        if (fragment != null) {
            ((RoomGiftDialog) fragment).updateSendCount(num);
        }
    }

    @Override
    public void onDialogDismiss() {
        showGiftNumberInput();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result is ignored before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }
        // For request 1000, the list in the user_list_data extra replaces the recipients of the
        // open gift dialog; without an open dialog the list is dropped.
        if (requestCode == 1000) {
            if (data == null) {
                return;
            }
            ArrayList<TUser> userList = data.getParcelableArrayListExtra("user_list_data");
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("send_gift");
            if (fragment != null) {
                ((RoomGiftDialog) fragment).updateSendUsers(userList);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoFamilyInfoChanged(FamilyInfoEvent familyInfoEvent) {
        // Both the ChatInfo and the title are updated, so later reads of the chat info see the new
        // name; the loop stops at the first matching family.
        for (BaseInfoBean.FamilyBean family : familyInfoEvent.getFamilies()) {
            if (family.getId() == familyId) {
                chatLayout.getChatInfo().setChatName(family.getName());
                chatLayout.getTitleBar().setTitle(family.getName(), ITitleBarLayout.POSITION.MIDDLE);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The chat is only exited when the activity is really going away, so pausing to the
        // background keeps the chat session open.
        if (isFinishing() || isDestroyed()) {
            chatLayout.exitChat();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchRank();
    }

    /**
     * Most registry callbacks from here on open a screen through AppNavigator with this activity
     * as context, and several do nothing; they only arrive while the listener is registered
     * between initWindow and onViewDestroyed.
     */
    @Override
    public void onConnected() {
        AppNavigator
                .getInstance()
                .toDynamicRelease(this);
    }

    @Override
    public void onDisconnected() {
        SelfInfo.SelfInfoData self = SelfRepository.getInstance().getSelfInfo();
        // Without cached self info there is no user id to open the album editor for, so the
        // callback does nothing.
        if (self == null) {
            return;
        }
        AppNavigator
                .getInstance()
                .toUserAlbumEdit(this, self.getUserId());
    }

    @Override
    public void onReconnecting() {

    }

    @Override
    public void onTimeUpdate(long userId) {
        AppNavigator
                .getInstance()
                .openUserHome(this, userId);
    }

    @Override
    public void onTextChanged(String content) {
        AppNavigator
                .getInstance()
                .openUrl(this, content);
    }

    @Override
    public void onPairUpdated(String name, String value) {
        AppNavigator
                .getInstance()
                .toWebWithTitle(this, value, name);
    }

    @Override
    public void onGiftNotEnough() {
        RechargeManager.getInstance().showRechargeFlow(null);
    }

    @Override
    public void onSeqChanged(long userId) {

    }

    @Override
    public void onSyncDone(long userId) {

    }

    @Override
    public void onReadReceipt(long userId) {
        AppNavigator
                .getInstance()
                .toUserAlbumEdit(this, userId);
    }

    @Override
    public void onAckReceived(long userId) {
        AppNavigator
                .getInstance()
                .toPrivateChat(this, userId, false);
    }

    @Override
    public void onUserJoined(long currentCount) {

    }

    @Override
    public void onUserLeft() {
        AppNavigator
                .getInstance()
                .toMyLevel(this, 1);
    }

    @Override
    public void onRewardsUpdated(
            List<MediaItem> rewards,
            long sendUserId,
            int position
    ) {
        // The preview only opens when self data is cached and the list is non-empty; for example,
        // three items sent by the viewer give showList true and the third flag false.
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            return;
        }
        if (!rewards.isEmpty()) {
            GPreviewBuilder builder = GPreviewBuilder.from(this);
            boolean showList = rewards.size() > 1;
            boolean showDelete = self.getUserId() != sendUserId;
            builder
                    .to(CustomGPreviewActivity.class, CustomGPreviewActivity.newArguments(
                            sendUserId,
                            showList,
                            showDelete
                    ))
                    .setData(rewards)
                    .setUserFragment(CustomImagePhotoFragment.class)
                    .setCurrentIndex(position)
                    .setSingleFling(true)
                    .setDrag(false)
                    .setFullscreen(false)
                    .start(StarImageLoader.getInstance());
        }
    }

    @Override
    public void onCallStart() {
        AppNavigator
                .getInstance()
                .toMyVisitorList(this);
    }

    @Override
    public void onCallEnd() {
        // Opens the common info editor with type 1, the signature title string and the viewer's
        // current signature; without cached self data it does nothing.
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            return;
        }
        AppNavigator
                .getInstance()
                .toModifyCommonInfo(this, 1, Utils.getApp().getString(R.string.app_mine_modify_sign_title), self.getSign());
    }

    @Override
    public void onCallBusy() {

    }

    @Override
    public void onCallRejected() {
        AppNavigator
                .getInstance()
                .toMyRealAuthentication(this);
    }

    @Override
    public void onCallTimeout() {
        AppNavigator
                .getInstance()
                .toMainTab(this, 0);
    }

    @Override
    public void onCallRinging(long userId, String userName) {
        // Sends a text message that mentions the user by user code and reads as @ plus the name
        // followed by the welcome string.
        chatLayout.sendMessage(MessageInfoUtil.buildTextAtMessage(Collections.singletonList(
                CacheKeys.buildUserCode(userId)),
                "@" + userName + getString(R.string.app_activity_family_chat_welcome)), false);
    }

    @Override
    public void onCallAnswered(long userId) {

    }

    @Override
    public void onStart2() {
        AppNavigator
                .getInstance()
                .toMyIncome(this);
    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onResume2() {
        AppNavigator
                .getInstance()
                .toUserTask(this);
    }

    @Override
    public void onPause2() {
        AppNavigator
                .getInstance()
                .toEditInformation(this);
    }

    @Override
    public void onRefresh() {
        AppNavigator
                .getInstance()
                .toMyAuthentication(this);
    }

    @Override
    public void onMute() {
        AppNavigator
                .getInstance()
                .toVoiceIdentify(this);
    }

    @Override
    public void onUnmute() {
        AppNavigator
                .getInstance()
                .toMyLevel(this, 0);
    }

    @Override
    public void onModeChanged(int modeType) {
        // The mode value is passed to UserSignHelper unchanged, which decides the task action.
        UserSignHelper.getInstance().handleTaskAction(this, modeType);
    }

    @Override
    public void onTick2(Long tick) {
        AppNavigator
                .getInstance()
                .toRecharge(this, tick);
    }

    @Override
    public void onVideoStart() {
        AppNavigator
                .getInstance()
                .toHomeFamily(this);
    }

    @Override
    public void onVideoFrame(long userId) {

    }

    @Override
    public void onVideoStop() {
        AppNavigator
                .getInstance()
                .toVideoMatch(this,false);
    }

    @Override
    public void onAudioStart() {
        AppNavigator
                .getInstance()
                .toVoiceMatch(this,false);
    }

    @Override
    public void onAudioLevel(long userId) {
        AppNavigator
                .getInstance()
                .toDynamicDetail(this,userId,false);
    }

    @Override
    public void onMemberChanged(long userId) {

    }

    @Override
    public void onAudioStop() {
        AppNavigator
                .getInstance()
                .toMyVip(this);
    }

    public final void showResendDialog(MessageInfo payload) {
        // The dialog is created once and reused, keeping its title and content text from the first
        // call.
        if (retryDialog == null) {
            retryDialog = new CommonWhiteDialog(this);
            retryDialog.setTitleText(getString(R.string.app_common_dialog_title));
            retryDialog.setContentText(getString(R.string.app_dialog_retry_send_message));
        }
        // The listener is replaced on every call so that confirming resends the payload of the
        // latest failed message, not the one captured the first time.
        retryDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                chatLayout.sendMessage(payload, true);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });

        retryDialog.show();
    }

}
