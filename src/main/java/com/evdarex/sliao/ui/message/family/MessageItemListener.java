/*
 * Handles taps on items in FamilyChatActivity's message list. A long press shows the item menu, a
 * resend tap opens the activity's retry dialog, and a tap or long press on an avatar opens a
 * bottom popup of four sender actions. Each action gets the sender's numeric id from the message's
 * from-user string through CacheKeys.parseTrailingId. The gift and mention actions first load the
 * user on the main thread, disposed at the activity's ON_DESTROY. The class reads the activity's
 * public chatLayout field, so it depends on initWindow having set it.
 */
package com.evdarex.sliao.ui.message.family;

import android.view.Gravity;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.xiayueapp.love.R;

import app.common.CacheKeys;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;

import app.inject.ServiceLocator;

import app.api.Logger;

import app.navigation.AppNavigator;

import popup.PopupHelper;

import razerdp.basepopup.QuickPopupConfig;

import app.user2.UserInfoRepository;

import dispose.AutoDisposeHelper;

import schedulers.SchedulerProvider;

public class MessageItemListener implements MessageLayout.OnItemClickListener {
    private final FamilyChatActivity activity;

    public MessageItemListener(FamilyChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessageLongClick(View view, int position, MessageInfo payload) {
        activity.chatLayout.getMessageLayout().showItemPopMenu(position, payload, view);
    }

    @Override
    public void onUserIconLongClick(View view, int position, MessageInfo message) {
        // A long press on an avatar opens the same popup as a tap.
        onUserIconClick(view, position, message);
    }

    @Override
    public void onResendClick(View view, int position, MessageInfo payload) {
        activity.showResendDialog(payload);
    }

    @Override
    public void onUserIconClick(View view, int position, MessageInfo payload) {
        // tv_send_gift opens the gift dialog and tv_at inserts a mention. tv_user_home runs
        // openChat, which opens the user home, and tv_chat runs openUserHome, which opens a
        // private chat.
        PopupHelper
                .with(activity)
                .layout(R.layout.app_popup_group_chat_user_menu)
                .config(new QuickPopupConfig().gravity(Gravity.BOTTOM)
                        .withClick(R.id.tv_send_gift, v -> onAvatarClick(payload, v), true)
                        .withClick(R.id.tv_user_home, v -> openChat(payload, v), true)
                        .withClick(R.id.tv_chat, v -> openUserHome(payload, v), true)
                        .withClick(R.id.tv_at, v -> onAtClick(payload, v), true)
                )
                .showAt(view);
    }

    /** Runs the send-gift action of the listener for the message's sender. */
    public static void onAvatarClick(MessageItemListener listener, MessageInfo payload, View view) {
        listener.onAvatarClick(payload, view);
    }

    /** Runs the second action of the sender menu for the message's sender. */
    public static void onContentClick(MessageItemListener listener, MessageInfo payload, View view) {
        listener.openChat(payload, view);
    }

    /** Runs the third action of the sender menu for the message's sender. */
    public static void onResendClick(MessageItemListener listener, MessageInfo payload, View view) {
        listener.openUserHome(payload, view);
    }

    /** Runs the @-mention action of the listener for the message's sender. */
    public static void onNicknameClick(MessageItemListener listener, MessageInfo payload, View view) {
        listener.onAtClick(payload, view);
    }

    /**
     * Preselects the loaded sender as the only gift recipient.
     */
    private void sendGiftTo(TUser sender) throws Exception {
        ArrayList<TUser> userList = new ArrayList<>(1);
        userList.add(sender);
        activity.showGiftDialog(userList);
    }

    /**
     * The gift dialog opens only after the sender's user record loads; on a failure the error is
     * logged and nothing opens.
     */
    private void onAvatarClick(MessageInfo payload, View v) {
        UserInfoRepository
                .getInstance()
                .getUser(CacheKeys.parseTrailingId(payload.getFromUser()))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposer(
                        AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)
                ))
                .subscribe(this::sendGiftTo, ServiceLocator.get(Logger.class)::error);
    }

    private void openChat(MessageInfo payload, View v) {
        AppNavigator
                .getInstance()
                .openUserHome(activity, CacheKeys.parseTrailingId(payload.getFromUser()));
    }

    private void openUserHome(MessageInfo payload, View v) {
        AppNavigator
                .getInstance()
                .toPrivateChat(activity, CacheKeys.parseTrailingId(payload.getFromUser()), false);
    }

    private void insertAtUser(MessageInfo payload, TUser sender) throws Exception {
        // The nickname is shown in the input while the raw from-user string, not the parsed
        // numeric id, is passed as the mention target.
        activity.chatLayout.getInputLayout().updateInputText(sender.getNickName(), payload.getFromUser());
    }

    private void onAtClick(MessageInfo payload, View v) {
        UserInfoRepository
                .getInstance()
                .getUser(CacheKeys.parseTrailingId(payload.getFromUser()))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposer(
                        AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)
                ))
                .subscribe(sender -> insertAtUser(payload, sender), ServiceLocator.get(Logger.class)::error);
    }
}
