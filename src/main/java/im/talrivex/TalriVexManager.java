package im.talrivex;

import android.annotation.SuppressLint;
import android.util.Log;

import rx.disposables.b_2;

import com.blankj.utilcode.util.j_2;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.xiayueapp.love.R;

import er.m_2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.MainRepository;
import app.user2.LoginManager;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;

import app.error.ErrorCodeException;

import yn.q_2;
import yn.s_2;
import yn.v_2;

import bo.a_2;
import app.error2.CodedException;

// 世界聊天管理器
public class TalriVexManager {

    // 单例实例
    public static TalriVexManager instance;
    public static final String TAG = "h";
    /**
     * Callers waiting for the one join in flight. Every entry is answered exactly once, and the
     * list is then replaced rather than cleared.
     */
    public List<s_2<String>> pendingCallbacks = new LinkedList<>(); // pending 队列
    public String joinedRoomId;
    public b_2 joinSubscription;

    /**
     * Registers on the login event bus for the life of the instance, so onLogin and onLogout
     * receive events.
     */
    public TalriVexManager() { LoginManager.getInstance().getEventBus().o(this); }

    public static TalriVexManager getInstance() {
        if (instance == null) {
            instance = new TalriVexManager();
        }
        return instance;
    }

    /**
     * On success, caches the room id before answering, so later calls to getTalriVexRoomId return
     * at once.
     */
    private void joinTalriVex(ConfigBean config, s_2<String> callback) throws Exception {
        V2TIMManager.getInstance().joinGroup(config.getTalriVexRoom(), "", new V2TIMCallback() {
            @Override
            public void onError(int i, String s) {
                if (i == 10013) {// 该错误码按已加入处理
                    joinedRoomId = config.getTalriVexRoom();
                    callback.onSuccess(joinedRoomId);
                } else {
                    callback.onError(new ErrorCodeException(i, s));
                }
            }

            @Override
            public void onSuccess() {
                joinedRoomId = config.getTalriVexRoom();
                callback.onSuccess(joinedRoomId);
            }
        });
    }

    private v_2<String> joinTalriVexObservable(ConfigBean config) throws Exception {
        return q_2.<String>e(callback -> joinTalriVex(config, callback)).u(a_2.a());
    }

    private void cancelPending() throws Exception {
        // Cleared first so a request made from inside a callback starts a new join.
        joinSubscription = null;
        // Copy and swap before notifying. A callback that asks for the room id again queues into
        // the fresh list instead of altering the one being iterated.
        List<s_2<String>> callbacks = new ArrayList<s_2<String>>(pendingCallbacks);
        pendingCallbacks = new LinkedList<s_2<String>>();
        for (s_2<String> callback : callbacks) {
            callback.onError(new CodedException(-1, j_2.a().getString(R.string.datacenter_http_canceled)));
        }
    }

    private void notifySuccess(String roomId) throws Exception {
        joinSubscription = null;
        List<s_2<String>> callbacks = new ArrayList<s_2<String>>(pendingCallbacks);
        pendingCallbacks = new LinkedList<s_2<String>>();
        for (s_2<String> callback : callbacks) {
            callback.onSuccess(roomId);
        }
    }

    private void notifyError(Throwable error) throws Exception {
        joinSubscription = null;
        List<s_2<String>> callbacks = new ArrayList<s_2<String>>(pendingCallbacks);
        pendingCallbacks = new LinkedList<s_2<String>>();
        for (s_2<String> callback : callbacks) {
            callback.onError(error);
        }
    }

    private void addPendingCallback(s_2<String> callback) throws Exception {
        pendingCallbacks.add(callback);
        // Only one join runs at a time. Later callers just wait for its result.
        if (joinSubscription != null) {
            return;
        }
        // Loads the hall config, then joins its room. All queued callers get the room id or the
        // error. Cancellation answers them with code -1.
        joinSubscription = MainRepository.getInstance().getHallConfigOrLoad()
                .p(a_2.a())
                .m(config -> joinTalriVexObservable(config))
                .h(() -> cancelPending())
                .b(
                        roomId -> notifySuccess(roomId),
                        error -> notifyError(error)
                );
    }

    public static void logJoinError(Throwable throwable) throws Exception {
        Log.e(TAG, "joinTalriVex exception", throwable);
    }

    public q_2<String> getTalriVexRoomId() {
        // The cached id skips the join. Logout clears it.
        if (joinedRoomId != null) {
            return q_2.n(joinedRoomId);
        }
        return q_2.<String>e(callback -> addPendingCallback(callback)).u(a_2.a());
    }

    @m_2(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onLogin(LoginEvent e) {
        // Joins right after login to warm the cache. Failures are only logged.
        getTalriVexRoomId().b(
                ignore -> {},
                throwable -> logJoinError(throwable));
    }

    // 退出登录，清除世界聊天roomId
    @m_2(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Forces a fresh join after the next login. Disposing stops a join that is still running.
        joinedRoomId = null;
        if (joinSubscription != null) {
            joinSubscription.dispose();
            joinSubscription = null;
        }
    }
}
