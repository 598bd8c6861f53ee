/*
 * Joins one IM group through the Tencent IM SDK and shares its id with every caller of
 * getTalriVexRoomId. A cached id is returned at once. Otherwise the caller's emitter is queued,
 * and the first queued emitter starts one chain that loads the hall config, joins the group, and
 * answers the whole queue with the same id or error. A login event starts a join early. A logout
 * clears the id and cancels any join in flight.
 */
package im.talrivex;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.MainRepository;
import app.user2.LoginManager;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;

import app.error.ErrorCodeException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import app.error2.CodedException;

// 世界聊天管理器
public class TalriVexManager {

    // 单例实例
    public static TalriVexManager instance;
    public static final String TAG = "h";
    /**
     * Every emitter here waits on the single join in flight; the notify and cancel methods empty
     * it in one go.
     */
    public List<SingleEmitter<String>> pendingCallbacks = new LinkedList<>(); // pending 队列
    /**
     * Null until a join reports success or the already-joined code, and reset on logout so that
     * the next request joins again.
     */
    public String joinedRoomId;
    /**
     * Non-null only while a join chain runs; addPendingCallback checks it so that a second chain
     * is not started while one is running.
     */
    public Disposable joinSubscription;

    public TalriVexManager() { LoginManager.getInstance().getClient().register(this); }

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
    private void joinTalriVex(ConfigBean config, SingleEmitter<String> callback) throws Exception {
        V2TIMManager.getInstance().joinGroup(config.getTalriVexRoom(), "", new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                if (code == 10013) {// 该错误码按已加入处理
                    // A disposed emitter means the chain was cancelled, for example by logout, so
                    // the id is not cached and a late reply cannot bring back a cleared id.
                    if (!callback.isDisposed()) {
                        joinedRoomId = config.getTalriVexRoom();
                    }
                    callback.onSuccess(config.getTalriVexRoom());
                } else {
                    callback.onError(new ErrorCodeException(code, desc));
                }
            }

            @Override
            public void onSuccess() {
                if (!callback.isDisposed()) {
                    joinedRoomId = config.getTalriVexRoom();
                }
                callback.onSuccess(config.getTalriVexRoom());
            }
        });
    }

    private SingleSource<String> joinTalriVexObservable(ConfigBean config) throws Exception {
        // subscribeOn makes the joinGroup call happen on the main thread.
        return Single.<String>create(callback -> joinTalriVex(config, callback)).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs through doOnDispose when the chain is disposed; every waiter fails with code -1 and the
     * localized canceled text.
     */
    private void cancelPending() throws Exception {
        joinSubscription = null;
        // Copying and replacing the queue before the loop lets an emitter added by a re-entrant
        // call land in the new list without disturbing the iteration.
        List<SingleEmitter<String>> callbacks = new ArrayList<SingleEmitter<String>>(pendingCallbacks);
        pendingCallbacks = new LinkedList<SingleEmitter<String>>();
        for (SingleEmitter<String> callback : callbacks) {
            callback.onError(new CodedException(-1, Utils.getApp().getString(R.string.datacenter_http_canceled)));
        }
    }

    private void notifySuccess(String roomId) throws Exception {
        joinSubscription = null;
        List<SingleEmitter<String>> callbacks = new ArrayList<SingleEmitter<String>>(pendingCallbacks);
        pendingCallbacks = new LinkedList<SingleEmitter<String>>();
        for (SingleEmitter<String> callback : callbacks) {
            callback.onSuccess(roomId);
        }
    }

    private void notifyError(Throwable error) throws Exception {
        joinSubscription = null;
        List<SingleEmitter<String>> callbacks = new ArrayList<SingleEmitter<String>>(pendingCallbacks);
        pendingCallbacks = new LinkedList<SingleEmitter<String>>();
        for (SingleEmitter<String> callback : callbacks) {
            callback.onError(error);
        }
    }

    /**
     * If three requests arrive before the config loads, all three emitters are queued, only the
     * first subscribes, one joinGroup call is made, and all three get the same id.
     */
    private void addPendingCallback(SingleEmitter<String> callback) throws Exception {
        pendingCallbacks.add(callback);
        if (joinSubscription != null) {
            return;
        }
        // observeOn moves the config result to the main thread, so the flatMap and both result
        // handlers run there.
        joinSubscription = MainRepository.getInstance().getHallConfigOrLoad()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(config -> joinTalriVexObservable(config))
                .doOnDispose(() -> cancelPending())
                .subscribe(
                        roomId -> notifySuccess(roomId),
                        error -> notifyError(error)
                );
    }

    public static void logJoinError(Throwable throwable) throws Exception {
        Log.e(TAG, "joinTalriVex exception", throwable);
    }

    public Single<String> getTalriVexRoomId() {
        // Single.just captures the id at call time, so a logout after this returns does not change
        // what the subscriber gets.
        if (joinedRoomId != null) {
            return Single.just(joinedRoomId);
        }
        return Single.<String>create(callback -> addPendingCallback(callback)).subscribeOn(AndroidSchedulers.mainThread());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onLogin(LoginEvent e) {
        // Subscribing right after login starts the join early, so later requests can find the id
        // cached; the id is dropped here and errors are only logged.
        getTalriVexRoomId().subscribe(
                ignore -> {},
                throwable -> logJoinError(throwable));
    }

    // 退出登录，清除世界聊天roomId
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        joinedRoomId = null;
        if (joinSubscription != null) {
            // Disposing triggers cancelPending through doOnDispose, so queued callers receive the
            // canceled error.
            joinSubscription.dispose();
            joinSubscription = null;
        }
    }
}
