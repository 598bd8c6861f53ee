package app.report;

import android.util.Log;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Reports IM data that lacks an id the app needs (found through ServiceLocator). The default
 * methods write the report to the log.
 */
public interface InvalidDataReporter {

    String TAG = "InvalidData";

    /** A one-to-one conversation without a user id. */
    default void reportEmptyUserConversation(V2TIMConversation conversation) {
        Log.w(TAG, "C2C conversation without user id: " + conversation.getConversationID());
    }

    /** A group conversation without a group id. */
    default void reportEmptyGroupConversation(V2TIMConversation conversation) {
        Log.w(TAG, "Group conversation without group id: " + conversation.getConversationID());
    }

    /** A message without a sender. */
    default void reportEmptySenderMessage(V2TIMMessage message) {
        Log.w(TAG, "Message without sender: " + message.getMsgID());
    }
}
