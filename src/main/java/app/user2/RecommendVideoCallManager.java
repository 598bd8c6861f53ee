/*
 * Tracks at most one pending recommended video call notification and lets the user accept or
 * cancel it through server calls. handleIncomingCall stores the notification, sets state to 1 and
 * starts a countdown that clears it at its end time. acceptCall, cancelNotify, the timer, logout
 * and the call, match and server state handlers all return state to 0. The pending notification
 * and state are shared fields that change together, and every state change is posted as an event
 * through the client. registerEvents must run before the subscribed handlers receive anything.
 */
package app.user2;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendVideoCallNotify;

import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import startup.StringRes;

import org.greenrobot.eventbus.ThreadMode;

import app.call.CallApi;

import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.MoLiaoRecommendVideoCallStateChangedEvent;
import app.holder.MoLiaoServerStateChangedEvent;

import io.reactivex.Single;

public class RecommendVideoCallManager extends BaseCallManager implements NotifyListener {

    public static final String TAG = "s3";
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    public static volatile RecommendVideoCallManager instance = null;
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set whenever state is 1; the methods below read it only after checking that state is 1.
     */
    public MoLiaoMQTTRecommendVideoCallNotify.Data pendingNotify = null;
    /**
     * Null when no countdown runs; cleared by disposeTimer and by doFinally when the timer ends.
     */
    public Disposable timerDisposable;
    /**
     * 0 with nothing pending, 1 while a notification is pending; assigned only through setState.
     */
    public int state = 0;

    public static RecommendVideoCallManager getInstance() {
        if (instance == null) {
            synchronized (RecommendVideoCallManager.class) {
                if (instance == null) {
                    instance = new RecommendVideoCallManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onNotify(int action, MessageEvent event) {
        // recommended video call notify
        if (action == 1001008) {
            // The event content is parsed as JSON, and only its data part is handled.
            handleIncomingCall(new Gson().fromJson(event.getContent(), MoLiaoMQTTRecommendVideoCallNotify.class).getData());
        }
    }

    /**
     * Fails early when the user is in a room, nothing is pending, or the id differs from the
     * pending one. Otherwise it asks the server to start the call for the pending caller's user
     * id, and the result is handled on the main thread.
     */
    public Single<Boolean> acceptCall(long notifyId) {
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            return Single.error(new Error(Utils.getApp().getString(StringRes.IN_ROOM)));
        } else if (state != 1) {
            return Single.error(new Error(Utils.getApp().getString(StringRes.CALL_INVALID)));
        }
        if (pendingNotify.getNotifyId() != notifyId) {
            return Single.error(new Error(Utils.getApp().getString(StringRes.CALL_INVALID)));
        }
        long callId = pendingNotify.getUser().getUserId();
        return CallRequestManager.getInstance().startVideoApply(notifyId, callId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(throwable -> resetOnError(callId, throwable))
                .map(aBoolean -> clearOnSuccess(callId, aBoolean));
    }

    public MoLiaoMQTTRecommendVideoCallNotify.Data getPendingNotify() {
        return pendingNotify;
    }

    public void registerEvents() {
        LoginManager.getInstance().addListener(this);
        MatchCallManager.getInstance().getClient().register(this);
        CallRequestManager.getInstance().getClient().register(this);
        CallOrderManager.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // A disposed CompositeDisposable disposes anything added later, so a fresh one replaces it
        // for later refusals.
        if (disposables.size() > 0) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
        disposeTimer();
        pendingNotify = null;
        setState(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event) {
        // A call state of 1 clears the pending notification only when the call record status is
        // not 1.
        if (event.getState() == 1 && CallRequestManager.getInstance().getCallRecord().getStatus() != 1) {
            pendingNotify = null;
            setState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMatchStateChanged(MoLiaoMatchStateChangedEvent event) {
        if (event.getState() == 1) {
            pendingNotify = null;
            setState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoServerStateChanged(MoLiaoServerStateChangedEvent event) {
        if (event.getState() == 1) {
            pendingNotify = null;
            setState(0);
        }
    }

    public final void handleIncomingCall(MoLiaoMQTTRecommendVideoCallNotify.Data notifyData) {
        // the call can't be shown now, so it is refused right away
        if (RoomManager.getInstance().getCurrentRoom() != null || !NotifyManager.getInstance().isCallNotifyOpen()) {
            // The refusal is kept in disposables so logout can cancel it; errors are only logged.
            disposables.add(cancelNotify(notifyData.getNotifyId())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> Log.e(TAG, "refuse exception", throwable)));
            return;
        }
        // Example: end time 10000 and server time 4000 give a 6000 ms countdown; an already
        // expired notification is ignored.
        long countdownMillis = notifyData.getEndTime() - ConfigManager.getInstance().getServerTime();
        if (countdownMillis <= 0) {
            return;
        }
        // A duplicate id is ignored, and so is a newcomer ending before the pending one (pending
        // 12000 beats new 10000). An equal or later end time replaces it.
        if (state == 1) {
            if (pendingNotify.getNotifyId() == notifyData.getNotifyId()) {
                return;
            } else if (pendingNotify.getEndTime() > notifyData.getEndTime()) {
                return;
            } else {
                pendingNotify = null;
                setState(0);
            }
        }
        pendingNotify = notifyData;
        setState(1);
        startTimer(countdownMillis, notifyData);
    }

    public void handleIncomingIfReady(MoLiaoMQTTRecommendVideoCallNotify.Data notifyData) {
        // Notifications are dropped while MQTT is not connected.
        if (!LoginManager.getInstance().isMqttConnected()) {
            return;
        }
        handleIncomingCall(notifyData);
    }

    public Single<Boolean> cancelNotify(long notifyId) {
        // Local state is cleared before the server call, so it stays cleared even if the cancel
        // request fails.
        if (state == 1 && pendingNotify.getNotifyId() == notifyId) {
            pendingNotify = null;
            setState(0);
        }
        return CallApi.cancelVideoCall(notifyId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(apiResult -> true);
    }

    public final void setState(int newState) {
        // Repeated values post nothing, so listeners see only real transitions.
        if (state == newState) {
            return;
        }
        state = newState;
        getClient().post(new MoLiaoRecommendVideoCallStateChangedEvent(state));
    }

    public final void startTimer(long delayMillis, MoLiaoMQTTRecommendVideoCallNotify.Data notifyData) {
        // Cancels any earlier countdown so only the newest notification's timer can clear state.
        disposeTimer();
        timerDisposable = Single.timer(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(this::clearTimer)
                .subscribe(aLong -> clearOnSuccess(notifyData), throwable -> Log.e(TAG, "timer exception", throwable));
    }

    public final void disposeTimer() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    private void clearTimer() throws Exception {
        timerDisposable = null;
    }

    /**
     * Matches by user id, not notify id.
     */
    private void clearOnSuccess(MoLiaoMQTTRecommendVideoCallNotify.Data notifyData) throws Exception {
        if (state == 1 && pendingNotify.getUser().getUserId() == notifyData.getUser().getUserId()) {
            pendingNotify = null;
            setState(0);
        }
    }

    private Boolean clearOnSuccess(long userId, Boolean aBoolean) throws Exception {
        if (state != 1 || pendingNotify.getUser().getUserId() != userId) {
            throw new Error(Utils.getApp().getString(StringRes.CALL_INVALID));
        }
        pendingNotify = null;
        setState(0);
        return aBoolean;
    }

    /**
     * Clears the pending notification after a failed accept, but only if the same user is still
     * pending.
     */
    private void resetOnError(long userId, Throwable throwable) throws Exception {
        if (state == 1 && pendingNotify.getUser().getUserId() == userId) {
            pendingNotify = null;
            setState(0);
        }
    }
}
