/*
 * Tracks at most one outgoing call request at a time and turns server notifications into a started
 * voice or video call, a refusal or a timeout. startVideoCall, startVideoApply and
 * startVariableApply pass checkCallAvailable, store a CallRecord and move state from 0 to 1.
 * onNotify, handleCallTimeout, endCall, onLogout and three state-changed handlers clear callRecord
 * and move state back to 0. When the server answers with call id -1, a local 30-second timer
 * builds a timeout notify with id -1 and also messages the peer over IM. The Rx chains that write
 * state and callRecord observe on the Android main thread.
 */
package app.user2;

import android.os.CountDownTimer;
import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;

import app.api.Logger;
import app.call.CallApi;
import app.common.CacheKeys;
import app.holder.LogoutEvent;
import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.MessageEvent;
import app.holder.MoLiaoRecommendVideoCallStateChangedEvent;
import app.holder.MoLiaoServerStateChangedEvent;
import app.inject.ServiceLocator;
import app.model2.CallRecord;
import app.model2.VideoCallInfo;
import app.model2.VoiceCallInfo;
import permission.MessageService;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.ApplyBean;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.BackBean;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallTimeoutNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTCallTimeoutNotify;

import com.blankj.utilcode.util.Utils;

import com.google.gson.Gson;

import util.CommonUtil;

import startup.AppInitializer;
import startup.BaseMessageManager;
import startup.StringRes;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Single;
import app.holder.MoLiaoCallStateChangedEvent;

public class CallRequestManager extends BaseCallManager implements NotifyListener {
    public int getState() {
        return state;
    }

    public static final String TAG = "w1";
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    public static volatile CallRequestManager INSTANCE = null;

    /**
     * Set just before state becomes 1 and nulled on every reset path, so code reads it only after
     * checking that state is 1.
     */
    public CallRecord callRecord;
    /**
     * Holds the startCall subscriptions made in onNotify; onLogout swaps in a new instance after
     * disposing, because a disposed CompositeDisposable disposes anything added to it later.
     */
    public CompositeDisposable callDisposable = new CompositeDisposable();
    /**
     * Non-null only while the local timeout for a call id of -1 runs; onFinish and
     * cancelTimeoutTimer both null it.
     */
    public CountDownTimer timeoutTimer;
    public CompositeDisposable userInfoDisposable = new CompositeDisposable();
    /**
     * 0 means idle and 1 means a request started here is pending; write it through setState, since
     * a direct write skips the MoLiaoCallStateChangedEvent.
     */
    public int state = 0;


    public CallRequestManager() {
    }

    /**
     * The outer check avoids locking once the instance exists; the inner one stops two threads
     * that both saw null from creating two managers.
     */
    public static CallRequestManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CallRequestManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CallRequestManager();
                }
            }
        }
        return INSTANCE;
    }

    public void registerListeners() {
        LoginManager.getInstance().addListener(this);
        MatchCallManager.getInstance().getClient().register(this);
        RecommendVideoCallManager.getInstance().getClient().register(this);
        CallOrderManager.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
    }

    /**
     * Copies callRecord into a local before subscribing, so the lookup keeps the record after
     * handleCallTimeout nulls the field; the peer comes from record.getUserId() and, on the main
     * thread, goes with the record to sendCallTimeoutNotify. Requires callRecord to be non-null,
     * or getUserId throws at once. Errors are only logged.
     */
    public final void loadPeerInfo() {
        CallRecord record = callRecord;
        userInfoDisposable.add(
                UserInfoRepository.getInstance()
                        .getUser(record.getUserId())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(user -> sendCallTimeoutNotify(record, user), throwable -> logUserInfoError(throwable))
        );
    }

    private static void logUserInfoError(Throwable throwable) throws Exception {
        ServiceLocator.get(Logger.class).e(TAG, "GetUserInfoPreferLocal failed", throwable);
    }

    @Override
    public void onNotify(int type, MessageEvent event) {
        // Handles three notification types and ignores all others; each case drops notifications
        // when no request is pending or when they carry another call id.
        switch (type) {
            case 7001: {
                MoLiaoCallSuccessNotify notify =
                        new Gson().fromJson(event.getContent(),
                                MoLiaoCallSuccessNotify.class);
                // The state check comes first because callRecord is null in state 0, so the id
                // comparison below would throw.
                if (state != 1) {
                    break;
                }
                if (notify.getData().getCallId() != callRecord.getCallId()) {
                    break;
                }

                // Type 1 builds a VoiceCallInfo started through MoLiaoCallManager; type 2 builds a
                // VideoCallInfo started through CallManager.
                switch (callRecord.getType()) {
                    case 1:
                        VoiceCallInfo call = new VoiceCallInfo();
                        call.setCallId(notify.getData().getCallId());
                        TUser user =
                                SelfRepository.getInstance().getSelfUser();
                        // Example: with own id 42, a notify user id of 42 gives direction 0, while
                        // 7, a null id or an unloaded own user gives 1.
                        call.setDirection(notify.getData().getUserId() != null ?
                                user != null &&
                                        notify.getData().getUserId().longValue() == user
                                                .getUserId() ?
                                        0 :
                                        1 :
                                1);
                        call.setOtherUserId(notify.getData().getUser().getUserId());
                        call.setStatus(0);
                        call.setVoice(notify.getData().getVoice());
                        // Start errors are only logged; the request is cleared below right after
                        // subscribing, not after the call has started.
                        callDisposable.add(MoLiaoCallManager.getInstance()
                                .startCall(call)
                                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(),
                                        throwable -> logVoiceCallError(
                                                throwable)));
                        break;

                    case 2:
                        VideoCallInfo video = new VideoCallInfo();
                        video.setCallId(notify.getData().getCallId());
                        TUser user2 =
                                SelfRepository.getInstance().getSelfUser();
                        video.setDirection(notify.getData().getUserId() != null ?
                                user2 != null &&
                                        notify.getData().getUserId().longValue() == user2.getUserId() ?
                                        0 :
                                        1 :
                                1);
                        video.setOtherUserId(notify.getData().getUser().getUserId());
                        video.setStatus(0);
                        video.setVideo(notify.getData().getVideo());
                        callDisposable.add(
                                CallManager.getInstance().startCall(video)
                                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(),
                                                throwable -> logVideoCallError(
                                                        throwable)));
                        break;

                    // An unknown type is reported, yet the request is still cleared below.
                    default:
                        CommonUtil.reportError("Wrong type: " + callRecord.getType());
                        break;
                }

                callRecord = null;
                setState(0);
                break;
            }
            case 7002: {
                MoLiaoCallRefusedNotify notify =
                        new Gson().fromJson(event.getContent(),
                                MoLiaoCallRefusedNotify.class);
                if (state != 1) {
                    break;
                }
                if (notify.getData().getCallId() != callRecord.getCallId()) {
                    break;
                }

                // Reset comes before posting, so subscribers of the refusal already see state 0.
                callRecord = null;
                setState(0);
                getClient().post(notify);
                break;
            }
            // sendTimeoutNotify also builds this type, so server and local timeouts meet in
            // handleCallTimeout.
            case 1001001: {
                MoLiaoMQTTCallTimeoutNotify notify =
                        new Gson().fromJson(event.getContent(),
                                MoLiaoMQTTCallTimeoutNotify.class);
                handleCallTimeout(notify);
                break;
            }
        }
    }

    private static void logVoiceCallError(Throwable throwable) throws Exception {
        Log.e(TAG, "joinRoom exception", throwable);
    }

    private static void logVideoCallError(Throwable throwable) throws Exception {
        Log.e(TAG, "joinRoom exception", throwable);
    }

    /**
     * Throws an Error with a localized message while a room is current, which fails the Single;
     * otherwise passes the permission result on unchanged.
     */
    private static Boolean checkNotInCall(Boolean aBoolean) throws Exception {
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            throw new Error(Utils.getApp()
                    .getString(StringRes.in_room_error));
        }
        return aBoolean;
    }

    /**
     * Requests microphone, camera and storage permission on the main thread, then rejects the flow
     * if the user is already in a room.
     */
    public final Single<Boolean> checkCallAvailable() {
        return Single.just(true)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(permRequest -> ServiceLocator.get(MessageService.class)
                        .requestPermissions("MICROPHONE", "CAMERA", "STORAGE"))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(value -> checkNotInCall(value));
    }

    /**
     * Same guards as onNotify; the notify is posted after the reset. A local timeout carries id -1
     * and so matches a record stored with id -1.
     */
    public final void handleCallTimeout(MoLiaoMQTTCallTimeoutNotify notify) {
        if (state != 1) {
            return;
        }
        if (notify.getData().getCallId() != callRecord.getCallId()) {
            return;
        }
        callRecord = null;
        setState(0);
        getClient().post(notify);
    }

    /**
     * isReturn picks returnCall over applyCall; both yield a call id. State becomes 1 only after
     * the server answers, so a failed permission step, room check or request leaves state
     * unchanged.
     */
    public Single<Boolean> startVideoCall(long userId, int type, boolean isReturn, Integer price) {
        return checkCallAvailable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> {
                    Single<Long> call;
                    if (isReturn) {
                        call = CallApi.returnCall(userId, type, price).map(BackBean::getCallId);
                    } else {
                        call = CallApi.applyCall(userId, type, price).map(ApplyBean::getCallId);
                    }
                    return call
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .map(callId -> {
                                callRecord = new CallRecord(callId, type, userId, 0);
                                setState(1);
                                // An id of -1 starts the local timer; any other id leaves the
                                // timeout to the server's 1001001 notify.
                                if (callId == -1) {
                                    startTimeoutTimer();
                                }
                                return true;
                            });
                });
    }

    /**
     * Posts MoLiaoCallStateChangedEvent only on a real change. Repeated resets to 0 from several paths send a
     * single event.
     */
    public final void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        getClient().post(new MoLiaoCallStateChangedEvent(newState));
    }

    public final void startTimeoutTimer() {
        // Cancelling first keeps at most one timer running, so a second request cannot leave an
        // older timer that fires on it.
        cancelTimeoutTimer();
        // onTick is empty, so only onFinish after 30 000 ms has an effect.
        timeoutTimer = new CountDownTimer(30000, 30000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The field is nulled first so cancelTimeoutTimer does not act on a finished
                // timer; loadPeerInfo must run before sendTimeoutNotify, which nulls callRecord.
                timeoutTimer = null;
                loadPeerInfo();
                sendTimeoutNotify();
            }
        };
        timeoutTimer.start();
    }

    /**
     * Builds a server-style notify with callId -1, type 1001001 and the server time, and routes it
     * through handleCallTimeout, so local and server timeouts share one reset path.
     */
    public final void sendTimeoutNotify() {
        MoLiaoMQTTCallTimeoutNotify notify = new MoLiaoMQTTCallTimeoutNotify();
        MoLiaoMQTTCallTimeoutNotify.Data data = new MoLiaoMQTTCallTimeoutNotify.Data();
        data.setCallId(-1L);
        notify.setTime(ConfigManager.getInstance().getServerTime());
        notify.setType(1001001);
        notify.setData(data);
        handleCallTimeout(notify);
    }

    /**
     * Builds a type 1000013 notify with the peer as from and the own user as to, serializes it
     * with Gson into a custom IM message and sends it to the code built from the peer's id.
     * Nothing is sent while the own user is unloaded.
     */
    private static void sendCallTimeoutNotify(CallRecord record, TUser user) throws Exception {
        // 发IM定制消息告知对方呼叫已超时
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self == null) {
            return;
        }
        MoLiaoIMCallTimeoutNotify callTimeoutNotify = new MoLiaoIMCallTimeoutNotify();
        MoLiaoIMCallTimeoutNotify.MoLiaoIMCallTimeoutData data = new MoLiaoIMCallTimeoutNotify.MoLiaoIMCallTimeoutData();
        data.setFrom(user);
        data.setType(record.getType());
        data.setTo(self);
        callTimeoutNotify.setTime(ConfigManager.getInstance().getServerTime());
        callTimeoutNotify.setType(1000013);
        callTimeoutNotify.setData(data);
        V2TIMMessage message =
                V2TIMManager.getMessageManager()
                        .createCustomMessage(
                                new Gson().toJson(callTimeoutNotify)
                                        .getBytes());
        BaseMessageManager manager =
                AppInitializer.getInstance().getDialogHandler();
        // The same user code is passed as both target arguments.
        String sendTo = CacheKeys.buildUserCode(user.getUserId());
        manager.sendMessage(message, sendTo, sendTo, null);
    }

    /**
     * Only disposed when size() reports more than zero. A new instance then takes its place for later
     * loadPeerInfo calls.
     */
    public final void disposeUserInfoRequest() {
        if (userInfoDisposable.size() > 0) {
            userInfoDisposable.dispose();
            userInfoDisposable = new CompositeDisposable();
        }
    }

    /**
     * A no-op when no timer runs; nulling the field keeps repeated calls no-ops.
     */
    public final void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Drops pending startCall subscriptions and peer lookups, stops the timer and clears the
     * request; no cancel is sent to the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        if (callDisposable.size() > 0) {
            callDisposable.dispose();
            callDisposable = new CompositeDisposable();
        }
        disposeUserInfoRequest();
        cancelTimeoutTimer();
        callRecord = null;
        setState(0);
    }

    /**
     * Each of the three handlers reacts only to state 1 from another flow, dropping the pending
     * request locally: timer, record and state are reset, with no server cancel and no disposal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMatchStateChanged(MoLiaoMatchStateChangedEvent event) {
        if (event.getState() == 1) {
            cancelTimeoutTimer();
            callRecord = null;
            setState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoRecommendVideoCallStateChanged(MoLiaoRecommendVideoCallStateChangedEvent event) {
        if (event.getState() == 1) {
            cancelTimeoutTimer();
            callRecord = null;
            setState(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoServerStateChanged(MoLiaoServerStateChangedEvent event) {
        if (event.getState() == 1) {
            cancelTimeoutTimer();
            callRecord = null;
            setState(0);
        }
    }

    /**
     * Applies to a room: the record gets type 2, roomId in the third argument and 1 as the last;
     * id -1 again starts the local timer.
     */
    public Single<Boolean> startVideoApply(long toUserId, long roomId) {
        return checkCallAvailable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> CallApi.applyVideoCall(toUserId, roomId)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .map(data -> {
                            callRecord =
                                    new CallRecord(data.getCallId(),
                                            2, roomId,
                                            1);
                            setState(1);
                            if (data.getCallId() == -1) {
                                startTimeoutTimer();
                            }
                            return true;
                        }));
    }

    /**
     * Same flow as startVideoApply, but through getApplyVideoVariable and with 0 as the last
     * CallRecord argument.
     */
    public Single<Boolean> startVariableApply(long roomId) {
        return checkCallAvailable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> CallApi.getApplyVideoVariable(roomId)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .map(data -> {
                            callRecord =
                                    new CallRecord(data.getCallId(),
                                            2, roomId,
                                            0);
                            setState(1);
                            if (data.getCallId() == -1) {
                                startTimeoutTimer();
                            }
                            return true;
                        }));
    }

    /**
     * In state 0 nothing is pending, so it completes at once with true.
     */
    public Single<Boolean> endCall() {
        if (state == 0) {
            return Single.just(true);
        }
        Single<Boolean> request;
        // Id -1 exists only on this side, so no request is sent; only the local timer is stopped.
        if (callRecord.getCallId() == -1) {
            request =
                    Single.just(true).map(aBoolean -> {
                        cancelTimeoutTimer();
                        return aBoolean;
                    });
        }
        else {
            request =
                    CallApi.cancelCall(callRecord.getCallId())
                            .map(result -> true);
        }
        // The reset runs only on success; if cancelCall fails, this map is skipped and state stays
        // 1.
        return request
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(value -> {
                    callRecord = null;
                    setState(0);
                    return value;
                });
    }

    public CallRecord getCallRecord() {
        return callRecord;
    }
}
