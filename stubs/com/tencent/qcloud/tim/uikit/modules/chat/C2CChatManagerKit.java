// Stand-in for the chat UI kit's C2CChatManagerKit: the open chat (one-to-one or group). It loads
// the chat's history, adds the messages that arrive for it, marks them read and sends rows (after
// the app's send check; failures go to the IMEventListeners).
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class C2CChatManagerKit {
    /** Rows loaded per history page. */
    public static final int PAGE_SIZE = 20;

    private static final C2CChatManagerKit INSTANCE = new C2CChatManagerKit();

    /** The app's check run before each send; null lets every send through. */
    public static SendChecker sendChecker;

    public ChatInfo currentChatInfo;
    public ChatProvider currentProvider;

    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage message) {
            if (isCurrentChat(message)) {
                currentProvider.addMessageInfo(MessageListAdapter.toMessageInfo(message));
                markRead();
            }
        }
    };

    public static void setSendChecker(SendChecker checker) {
        sendChecker = checker;
    }

    public static C2CChatManagerKit getInstance() {
        return INSTANCE;
    }

    public ChatInfo getCurrentChatInfo() {
        return currentChatInfo;
    }

    public ChatProvider getCurrentProvider() {
        return currentProvider;
    }

    /** Opens a chat: a fresh row list, then its newest history page. */
    public void setCurrentChatInfo(ChatInfo chatInfo) {
        currentChatInfo = chatInfo;
        currentProvider = new ChatProvider();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
        loadChatMessages(null, null);
        markRead();
    }

    /**
     * Group chats are handled here too, by the chat type, unlike the kit, which uses a separate
     * group manager for them.
     */
    public boolean isGroup() {
        return currentChatInfo != null && currentChatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
    }

    private boolean isCurrentChat(V2TIMMessage message) {
        if (currentChatInfo == null || currentProvider == null) {
            return false;
        }
        String id = currentChatInfo.getId();
        return isGroup() ? id.equals(message.getGroupID()) : message.getGroupID() == null && id.equals(message.getUserID());
    }

    private void markRead() {
        if (currentChatInfo == null) {
            return;
        }
        if (isGroup()) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(currentChatInfo.getId(), null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(currentChatInfo.getId(), null);
        }
    }

    /** Loads the page of rows before lastMessage (or the newest page) in front of the list. */
    public void loadChatMessages(MessageInfo lastMessage, IUIKitCallBack callBack) {
        if (currentChatInfo == null) {
            return;
        }
        final ChatProvider provider = currentProvider;
        V2TIMMessage last = lastMessage == null ? null : lastMessage.getTimMessage();
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                List<MessageInfo> rows = new ArrayList<>();
                for (int index = messages.size() - 1; index >= 0; index--) {
                    rows.add(MessageListAdapter.toMessageInfo(messages.get(index)));
                }
                provider.addMessageList(rows, true);
                if (callBack != null) {
                    callBack.onSuccess(provider);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError("C2CChatManagerKit", code, desc);
                }
            }
        };
        if (isGroup()) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(currentChatInfo.getId(), PAGE_SIZE, last, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(currentChatInfo.getId(), PAGE_SIZE, last, callback);
        }
    }

    /** Sends a row of the open chat; a retry sends the failed row again in its place. */
    public void sendMessage(MessageInfo message, boolean retry, IUIKitCallBack callBack) {
        if (currentChatInfo == null || message == null || message.getTimMessage() == null) {
            return;
        }
        final ChatProvider provider = currentProvider;
        final ChatInfo chat = currentChatInfo;
        message.setSelf(true);
        message.setRead(true);
        message.setGroup(isGroup());
        message.setStatus(MessageInfo.MSG_STATUS_SENDING);
        if (retry) {
            provider.updateMessageInfo(message);
        } else {
            provider.addMessageInfo(message);
        }
        String receiver = isGroup() ? "" : currentChatInfo.getId();
        String groupId = isGroup() ? currentChatInfo.getId() : "";
        // The send check and its refusal path are not in the kit: a non-zero code fails the row,
        // as a server error does, without calling the SDK.
        SendChecker.SendResult check = sendChecker == null ? null
                : sendChecker.canSendMessage(isGroup(), message.getTimMessage(), receiver, groupId, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, retry);
        if (check != null && check.code != 0) {
            message.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
            provider.updateMessageInfo(message);
            // notifySendFailed gets the chat captured at send time, so a failure reported after
            // the chat closed or changed still reaches that chat's listeners; the kit's
            // IMEventListener has no onSendFailed.
            TUIKit.notifySendFailed(message.getTimMessage(), check.code, check.message, chat);
            if (callBack != null) {
                callBack.onError("C2CChatManagerKit", check.code, check.message);
            }
            return;
        }
        V2TIMManager.getMessageManager().sendMessage(message.getTimMessage(), receiver, groupId,
                V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        message.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                        message.setMsgTime(sent.getTimestamp());
                        provider.updateMessageInfo(message);
                        if (callBack != null) {
                            callBack.onSuccess(message);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        message.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                        provider.updateMessageInfo(message);
                        TUIKit.notifySendFailed(message.getTimMessage(), code, desc, chat);
                        if (callBack != null) {
                            callBack.onError("C2CChatManagerKit", code, desc);
                        }
                    }
                });
    }

    /** Decides before each send whether it may go; a non-zero code refuses it, with a reason. */
    public interface SendChecker {
        SendResult canSendMessage(boolean isGroup, V2TIMMessage message, String receiver, String groupId, int priority, boolean isResend);

        /** Code 0 lets the send go. */
        final class SendResult {
            public final int code;
            public final String message;

            public SendResult(int code, String message) {
                this.code = code;
                this.message = message;
            }
        }
    }

    /** Closes the open chat. */
    public void destroyChat() {
        currentChatInfo = null;
        currentProvider = null;
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
    }
}
