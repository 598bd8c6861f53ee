/*
 * Logs conversation and message callbacks under TAG and keeps one piece of state, unreadCount,
 * which each onUnreadChanged call overwrites; getInstance builds the single shared object lazily.
 */
package app.provider;

import android.util.Log;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

import app.api.ConversationListener;

/**
 * The app's ConversationListener. It keeps the last total unread count and logs the messages
 * that raise no alert: MessageNotifier hands it the messages that have no sender.
 */
public class BagProvider implements ConversationListener {

    public static final String TAG = "BagProvider";

    public static volatile BagProvider instance;

    public int unreadCount;

    public static BagProvider getInstance() {
        // Double-checked locking: the outer check skips the lock once the object exists, and the
        // inner one stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (BagProvider.class) {
                if (instance == null) {
                    instance = new BagProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void onConversationChanged(V2TIMConversation conversation) {
        Log.d(TAG, "conversation changed: " + conversation.getConversationID());
    }

    @Override
    public void onMessageRevoked(V2TIMMessage message) {
        Log.i(TAG, "message without sender: " + message.getMsgID());
    }

    @Override
    public void onMessagesAdded(List<?> messages, int position) {
        Log.d(TAG, messages.size() + " messages added at " + position);
    }

    @Override
    public void onUnreadChanged(int count) {
        // A plain overwrite, so the latest total wins; it reads 0 until the first call.
        unreadCount = count;
    }

    @Override
    public void onConversationAdded(V2TIMConversation conversation) {
        Log.d(TAG, "conversation added: " + conversation.getConversationID());
    }
}
