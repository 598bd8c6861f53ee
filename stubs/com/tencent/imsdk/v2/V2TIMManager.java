// Stand-in for the Tencent IM SDK's V2TIMManager: init, login per user (which reads the user's own
// profile and starts the poll of the server stand-in's IM relay), chat-room join and quit, and the
// message, conversation and group managers.
package com.tencent.imsdk.v2;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final String GROUP_TYPE_WORK = "Work";
    public static final String GROUP_TYPE_PUBLIC = "Public";
    public static final String GROUP_TYPE_MEETING = "Meeting";
    public static final String GROUP_TYPE_AVCHATROOM = "AVChatRoom";

    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();

    public Context context;
    volatile ImSession session;
    public final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    /** Listeners added before login; they carry over to each session. */
    final List<V2TIMAdvancedMsgListener> messageListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMGroupListener> groupListeners = new CopyOnWriteArrayList<>();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    /**
     * sdkAppId and config are ignored and this always returns true, unlike the SDK, which binds to
     * the app that sdkAppId names.
     */
    public boolean initSDK(Context context, int sdkAppId, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (listener != null && !sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (!sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        sdkListeners.remove(listener);
    }

    /** Logs the user in: a fresh session for another user, then the relay poll starts. */
    public void login(String userId, String userSig, V2TIMCallback callback) {
        // userSig is never checked here, unlike the SDK, which sends it to the server to
        // authenticate the user.
        ImSession.onMain(() -> {
            if (userId == null || userId.isEmpty()) {
                ImSession.error(callback, 6017, "userID is empty");
                return;
            }
            if (session != null && session.userId.equals(userId)) {
                ImSession.success(callback);
                return;
            }
            if (session != null) {
                session.stopPolling();
            }
            session = new ImSession(userId);
            session.messageListeners.addAll(messageListeners);
            session.conversationListeners.addAll(conversationListeners);
            session.groupListeners.addAll(groupListeners);
            session.startPolling();
            for (V2TIMSDKListener listener : sdkListeners) {
                listener.onConnectSuccess();
            }
            ImSession created = session;
            ImRelay.EXECUTOR.execute(() -> {
                try {
                    org.json.JSONObject profile = ImRelay.get("/stub/im/profile?user=" + ImRelay.encode(userId));
                    created.nickName = profile.optString("nickName");
                    created.faceUrl = profile.optString("faceUrl");
                } catch (Exception e) {
                    // without the profile, the user's own messages show their IM id
                }
                ImSession.success(callback);
            });
        });
    }

    public void logout(V2TIMCallback callback) {
        ImSession.onMain(() -> {
            if (session != null) {
                session.stopPolling();
                session = null;
            }
            ImSession.success(callback);
        });
    }

    public String getLoginUser() {
        ImSession current = session;
        return current == null ? null : current.userId;
    }

    /**
     * Only logged in or logged out is reported, unlike the SDK, which also reports logging in
     * while a login is under way.
     */
    public int getLoginStatus() {
        return session == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    /** Seconds since the epoch. */
    public long getServerTime() {
        // Read from the device clock, unlike the SDK, which gives the IM server's time.
        return System.currentTimeMillis() / 1000;
    }

    /** Joins a chat room: its messages come through the relay but make no conversation. */
    public void joinGroup(String groupId, String message, V2TIMCallback callback) {
        // message is ignored, and any joined group is recorded as a chat room whatever its real
        // type, unlike the SDK, which uses message as the join request's note.
        groupCall("/stub/im/group/join", groupId, callback, true);
    }

    public void quitGroup(String groupId, V2TIMCallback callback) {
        groupCall("/stub/im/group/quit", groupId, callback, false);
    }

    private void groupCall(String path, String groupId, V2TIMCallback callback, boolean join) {
        ImSession current = session;
        if (current == null) {
            ImSession.error(callback, 6014, "not logged in");
            return;
        }
        ImRelay.EXECUTOR.execute(() -> {
            try {
                ImRelay.post(path, new JSONObject().put("user", current.userId).put("groupId", groupId));
                ImSession.onMain(() -> {
                    if (join) {
                        current.chatRooms.add(groupId);
                        current.groupInfo(groupId).groupType = GROUP_TYPE_AVCHATROOM;
                    } else {
                        current.chatRooms.remove(groupId);
                        for (V2TIMGroupListener listener : current.groupListeners) {
                            listener.onQuitFromGroup(groupId);
                        }
                    }
                    ImSession.success(callback);
                });
            } catch (Exception e) {
                ImSession.error(callback, 6017, String.valueOf(e.getMessage()));
            }
        });
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        add(groupListeners, listener);
        ImSession current = session;
        if (current != null) {
            add(current.groupListeners, listener);
        }
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
        ImSession current = session;
        if (current != null) {
            current.groupListeners.remove(listener);
        }
    }

    static <T> void add(List<T> list, T item) {
        if (item != null && !list.contains(item)) {
            list.add(item);
        }
    }

    /** The directory where received files are kept. */
    File cacheDirectory() {
        return context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
    }
}
