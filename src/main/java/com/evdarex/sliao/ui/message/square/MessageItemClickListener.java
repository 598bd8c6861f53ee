/*
 * Handles taps on messages and sender avatars in the square chat held by SquareChatActivity. A
 * long press on a message opens the message layout's own item menu. A click or long press on an
 * avatar opens a popup with four actions for that sender: send a gift, open their home page, start
 * a private chat, or @-mention them. The gift and mention actions first load the sender's user
 * record from UserInfoRepository, then finish on the main thread through the activity's gift
 * dialog or input box. The static invoke helpers reach the same private actions from outside.
 */
package com.evdarex.sliao.ui.message.square;

import razerdp.basepopup.QuickPopupConfig;
import android.view.Gravity;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.common.CacheKeys;

import app.api.Logger;

import app.navigation.AppNavigator;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import popup.PopupHelper;

import app.user2.UserInfoRepository;

import schedulers.SchedulerProvider;

import java.util.ArrayList;

/**
 * 群聊消息点击
 */
public class MessageItemClickListener
        implements MessageLayout.OnItemClickListener {

    /**
     * Source of the chat layout, the dialogs and the lifecycle scope that each user lookup is tied
     * to.
     */
    private final SquareChatActivity activity;

    public MessageItemClickListener(SquareChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessageLongClick(View view, int i, MessageInfo payload) {
        // The menu is built by the message layout for the item at index i, anchored on the pressed
        // view.
        activity.chatLayout.getMessageLayout().showItemPopMenu(i, payload, view);
    }

    @Override
    public void onUserIconLongClick(View view, int i, MessageInfo payload) {
        // This event opens the same user menu as onUserIconClick.
        onUserIconClick(view, i, payload);
    }

    /**
     * 弹出"重新发送"确认框
     */
    @Override
    public void onResendClick(View view, int position, MessageInfo payload) {
        // The position is not used; the activity shows a confirm dialog and resends the payload
        // only on confirm.
        activity.showResendDialog(payload);
    }

    /**
     * 弹出用户操作菜单
     */
    @Override
    public void onUserIconClick(View view, int position, MessageInfo payload) {
        // The popup is anchored to the tapped avatar. Each action captures this message's payload,
        // so it always targets that sender. The true flag on each entry closes the popup once the
        // item is clicked.
        PopupHelper.with(activity)
                .contentView(R.layout.app_popup_group_chat_user_menu)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.BOTTOM)
                        .withClick(R.id.tv_send_gift, v -> requestSendGift(payload, v), true)
                        .withClick(R.id.tv_user_home, v -> showUserCard(payload, v), true)
                        .withClick(R.id.tv_chat, v -> startPrivateChat(payload, v), true)
                        .withClick(R.id.tv_at, v -> requestAtUser(payload, v), true)
                )
                .show(view);
    }

    /** Runs the send-gift action of the listener for the message's sender. */
    public static void invokeSendGiftToUser(MessageItemClickListener listener, MessageInfo payload, View view) {
        listener.requestSendGift(payload, view);
    }

    /** Runs the @-mention action of the listener for the message's sender. */
    public static void invokeAtUser(MessageItemClickListener listener, MessageInfo payload, View view) {
        listener.requestAtUser(payload, view);
    }

    /** Runs the user-card action of the listener for the message's sender. */
    public static void invokeShowUserCard(MessageItemClickListener listener, MessageInfo payload, View view) {
        listener.showUserCard(payload, view);
    }

    /** Runs the private-chat action of the listener for the message's sender. */
    public static void invokeStartChat(MessageItemClickListener listener, MessageInfo payload, View view) {
        listener.startPrivateChat(payload, view);
    }

    private void requestSendGift(MessageInfo payload, View view) {
        // The numeric id comes from the end of the sender identifier. The result is moved to the
        // main thread because it opens a dialog, and the subscription is dropped at ON_DESTROY so
        // a late reply does not reach a destroyed activity. Failures are only logged, so the user
        // sees nothing.
        UserInfoRepository.getInstance().getUser(CacheKeys.parseTrailingId(payload.getFromUser()))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::sendGiftToUser,
                        e -> ServiceLocator.get(Logger.class).error(e)
                );
    }

    private void sendGiftToUser(TUser u) throws Exception {
        // The gift dialog takes a list of recipients, so the single sender is wrapped in a list of
        // one.
        ArrayList<TUser> list = new ArrayList<TUser>(1);
        list.add(u);
        activity.showSendGiftDialog(list);
    }

    private void requestAtUser(MessageInfo payload, View view) {
        UserInfoRepository.getInstance().getUser(CacheKeys.parseTrailingId(payload.getFromUser()))
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)))
                .subscribe(
                        r -> insertAtUser(payload, r),
                        e -> ServiceLocator.get(Logger.class).error(e)
                );
    }

    private void insertAtUser(MessageInfo payload, TUser u) throws Exception {
        // The input box is given both the nickname to display and the raw sender identifier, not
        // the parsed id.
        activity.chatLayout.getInputLayout()
                .updateInputText(u.getNickName(), payload.getFromUser());
    }

    private void showUserCard(MessageInfo payload, View view) {
        // Only the numeric id parsed from the sender identifier is passed on; no user lookup is
        // needed here.
        AppNavigator.getInstance().openUserHome(activity, CacheKeys.parseTrailingId(payload.getFromUser()));
    }

    private void startPrivateChat(MessageInfo payload, View view) {
        // Uses the same parsed id as showUserCard.
        AppNavigator.getInstance().toPrivateChat(activity, CacheKeys.parseTrailingId(payload.getFromUser()), false);
    }

}
