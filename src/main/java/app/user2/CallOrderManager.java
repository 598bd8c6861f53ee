package app.user2;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.MoLiaoCallOrderReceivedEvent;
import com.evdarex.datacenter.event.MoLiaoRecommendCallOrderReceivedEvent;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.AgreeBean;
import com.evdarex.datacenter.notify.MoLiaoCallOrderReceivedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallCanceledNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTRecommendCallOrderReceivedNotify;

import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import app.inject.ServiceLocator;

import permission.MessageService;

import startup.StringRes;

import org.greenrobot.eventbus.ThreadMode;

import app.call.CallApi;

import app.model2.VideoCallInfo;
import app.model2.VoiceCallInfo;

import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.MoLiaoRecommendVideoCallStateChangedEvent;
import app.holder.MoLiaoServerStateChangedEvent;

import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * Holds at most one incoming call order, plain or recommended, waiting for the user. pendingEvent
 * is non-null exactly while state is 1.
 */
public class CallOrderManager extends BaseCallManager implements NotifyListener {

    public static final String TAG = "t8";
    public static volatile CallOrderManager instance = null;
    public CompositeDisposable disposables = new CompositeDisposable();
    public MoLiaoCallOrderReceivedEvent pendingEvent = null;
    public Disposable timerDisposable;
    public int state = 0;

    public static CallOrderManager getInstance() {
        if (instance == null) {
            synchronized (CallOrderManager.class) {
                if (instance == null) {
                    instance = new CallOrderManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onNotify(int action, MessageEvent event) {
        // 7000: call order, 1001002: call canceled, 1001009: recommended call order
        if (action == 7000) {
            handleCallEvent(MoLiaoCallOrderReceivedEvent.fromNotify(
                    new Gson().fromJson(event.getContent(), MoLiaoCallOrderReceivedNotify.class)));
        } else if (action == 1001002) {
            MoLiaoMQTTCallCanceledNotify cancelNotify = new Gson()
                    .fromJson(event.getContent(), MoLiaoMQTTCallCanceledNotify.class);
            // A cancel clears the pending order only if its call id matches; cancels for other
            // calls are ignored.
            if (state == 1 && pendingEvent.getCallId() == cancelNotify.getData().getCallId()) {
                pendingEvent = null;
                setState(0);
            }
        } else if (action == 1001009) {
            handleRecommendEvent(MoLiaoRecommendCallOrderReceivedEvent.fromNotify(
                    new Gson().fromJson(event.getContent(), MoLiaoMQTTRecommendCallOrderReceivedNotify.class)));
        }
    }

    /**
     * Permissions are requested before the server is asked to agree. notifyId is used as the call
     * id.
     */
    public Single<Boolean> acceptIncomingCall(long notifyId) {
        return Single.just(true)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(granted -> requestPermissions())
                .flatMap(granted -> acceptCallRequest(notifyId, granted));
    }

    /**
     * Ignored unless MQTT is connected. Recommended orders take their own path.
     */
    public void handleIfReady(MoLiaoCallOrderReceivedEvent event) {
        if (!LoginManager.getInstance().isMqttConnected()) {
            return;
        }
        if (event instanceof MoLiaoRecommendCallOrderReceivedEvent) {
            handleRecommendEvent((MoLiaoRecommendCallOrderReceivedEvent) event);
        } else {
            handleCallEvent(event);
        }
    }

    public MoLiaoCallOrderReceivedEvent getPendingEvent() {
        return pendingEvent;
    }

    public void registerEvents() {
        LoginManager.getInstance().addListener(this);
        MatchCallManager.getInstance().getClient().register(this);
        CallRequestManager.getInstance().getClient().register(this);
        // A recommended video notify going pending clears this order, and this manager's state
        // event clears that one.
        RecommendVideoCallManager.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        if (disposables.size() > 0) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
        disposeTimer();
        pendingEvent = null;
        setState(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent event) {
        if (event.getState() == 1 && CallRequestManager.getInstance().getCallRecord().getStatus() != 1) {
            pendingEvent = null;
            setState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMatchStateChanged(MoLiaoMatchStateChangedEvent event) {
        if (event.getState() == 1) {
            pendingEvent = null;
            setState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoRecommendVideoCallStateChanged(MoLiaoRecommendVideoCallStateChangedEvent event) {
        if (event.getState() == 1) {
            pendingEvent = null;
            setState(0);
        }
    }

    public final void handleCallEvent(MoLiaoCallOrderReceivedEvent event) {
        // While CallRequestManager is in state 1, new orders are dropped without refusing them.
        if (CallRequestManager.getInstance().getState() == 1) {
            return;
        }
        // the call can't be shown now, so it is refused right away
        if (RoomManager.getInstance().getCurrentRoom() != null || !NotifyManager.getInstance().isCallNotifyOpen()) {
            // The order can't be shown, so the server is told it is refused.
            disposables.add(cancelCall(event.getCallId())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), throwable -> Log.e(TAG, "refuse exception", throwable)));
            return;
        }
        long countdownMillis = event.getEndTime() - ConfigManager.getInstance().getServerTime();
        if (countdownMillis <= 0) {
            return;
        }
        // A repeat of the same call is ignored. A pending order that ends later wins; otherwise
        // the new one replaces it.
        if (state == 1) {
            if (pendingEvent.getCallId() == event.getCallId()) {
                return;
            } else if (pendingEvent.getEndTime() > event.getEndTime()) {
                return;
            } else {
                pendingEvent = null;
                setState(0);
            }
        }
        pendingEvent = event;
        setState(1);
        startTimer(countdownMillis, event);
    }

    /**
     * Unlike handleCallEvent, an order that can't be shown is dropped silently and no refusal is
     * sent.
     */
    public final void handleRecommendEvent(MoLiaoRecommendCallOrderReceivedEvent event) {
        if (CallRequestManager.getInstance().getState() == 1) {
            return;
        }
        if (RoomManager.getInstance().getCurrentRoom() != null || !NotifyManager.getInstance().isCallNotifyOpen()) {
            return;
        }
        long countdownMillis = event.getEndTime() - ConfigManager.getInstance().getServerTime();
        // Needs more time left than the event's countdown. For example, endTime 60000 at server
        // time 45000 leaves 15000: shown for countdown 10000, dropped for 15000. The timer still
        // runs the full 15000.
        if (countdownMillis <= event.getCountdown()) {
            return;
        }
        if (state == 1) {
            if (pendingEvent.getCallId() == event.getCallId()) {
                return;
            } else if (pendingEvent.getEndTime() > event.getEndTime()) {
                return;
            } else {
                pendingEvent = null;
                setState(0);
            }
        }
        pendingEvent = event;
        setState(1);
        startTimer(countdownMillis, event);
    }

    /**
     * Checked after the permission prompt, since the order may have expired or been cancelled
     * while it was up.
     */
    private SingleSource<Boolean> acceptCallRequest(long callId, Boolean granted) {
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            throw new Error(Utils.getApp().getString(StringRes.IN_ROOM));
        } else if (state != 1) {
            throw new Error(Utils.getApp().getString(StringRes.CALL_INVALID));
        }
        if (pendingEvent.getCallId() != callId) {
            throw new Error(Utils.getApp().getString(StringRes.CALL_INVALID));
        }
        // On failure the pending order is dropped if it is still this call.
        return CallApi.agreeCall(callId, pendingEvent.getUser().getUserId())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(throwable -> resetOnError(callId, throwable))
                .flatMap(bean -> dispatchAccept(callId, bean));
    }

    /**
     * Rechecked after the server reply, because the timer, a cancel or another manager may have
     * cleared or replaced the order. The order is taken and cleared before the call starts.
     */
    private SingleSource<Boolean> dispatchAccept(long callId, AgreeBean agreeBean) throws Exception {
        if (state != 1 || pendingEvent.getCallId() != callId) {
            throw new Error(Utils.getApp().getString(StringRes.CALL_INVALID));
        }
        MoLiaoCallOrderReceivedEvent confirmedEvent = pendingEvent;
        pendingEvent = null;
        setState(0);
        // 1: voice call, 2: video call
        int eventType = confirmedEvent.getType();
        // Type 1 goes to MoLiaoCallManager and type 2 to CallManager. Any other type yields an
        // error, with the order already cleared.
        if (eventType == 1) {
            VoiceCallInfo callInfo = new VoiceCallInfo();
            callInfo.setCallId(callId);
            TUser selfUser = SelfRepository.getInstance().getSelfUser();
            // Status 0 when the consumer is the current user; 1 otherwise, including when either
            // id is missing.
            callInfo.setStatus(confirmedEvent.getConsumerUserId() != null && selfUser != null && confirmedEvent.getConsumerUserId() == selfUser.getUserId()
                    ? 0 : 1);
            callInfo.setOtherUserId(confirmedEvent.getUser().getUserId());
            callInfo.setDuration(confirmedEvent.getFrom());
            callInfo.setVoice(agreeBean.getVoice());
            return MoLiaoCallManager.getInstance().startCall(callInfo);
        } else if (eventType == 2) {
            VideoCallInfo callInfo = new VideoCallInfo();
            callInfo.setCallId(callId);
            TUser selfUser = SelfRepository.getInstance().getSelfUser();
            callInfo.setStatus(confirmedEvent.getConsumerUserId() != null && selfUser != null && confirmedEvent.getConsumerUserId() == selfUser.getUserId()
                    ? 0 : 1);
            callInfo.setOtherUserId(confirmedEvent.getUser().getUserId());
            callInfo.setDuration(confirmedEvent.getFrom());
            callInfo.setVideo(agreeBean.getVideo());
            return CallManager.getInstance().startCall(callInfo);
        }
        return Single.error(new Throwable("Wrong type: " + confirmedEvent.getType()));
    }

    /**
     * All three permissions are requested for voice and video alike.
     */
    private static SingleSource<Boolean> requestPermissions() {
        return ServiceLocator.get(MessageService.class)
                .requestPermissions("MICROPHONE", "CAMERA", "STORAGE");
    }

    public Single<Boolean> cancelCall(long callId) {
        // Local state is cleared when this is called, not on subscription, and stays cleared even
        // if the request fails.
        if (state == 1 && pendingEvent.getCallId() == callId) {
            pendingEvent = null;
            setState(0);
        }
        return CallApi.refuseCall(callId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(apiResult -> true);
    }

    public final void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        // RecommendVideoCallManager listens for this event to drop its own pending notify.
        getClient().post(new MoLiaoServerStateChangedEvent(state));
    }

    public final void startTimer(long delayMillis, MoLiaoCallOrderReceivedEvent event) {
        disposeTimer();
        timerDisposable = Single.timer(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(this::clearTimer)
                .subscribe(aLong -> clearOnSuccess(event), throwable -> Log.e(TAG, "timer exception", throwable));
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

    private void clearOnSuccess(MoLiaoCallOrderReceivedEvent event) throws Exception {
        // The timer expired for the order still pending, so it is withdrawn locally without
        // contacting the server.
        if (state == 1 && pendingEvent.getCallId() == event.getCallId()) {
            pendingEvent = null;
            setState(0);
        }
    }

    private void resetOnError(long callId, Throwable throwable) throws Exception {
        if (state == 1 && pendingEvent.getCallId() == callId) {
            pendingEvent = null;
            setState(0);
        }
    }
}
