/*
 * Runs the life of one voice call on the RoomService channel from AppInitializer. startCall moves
 * the state from 0 to 1, requests permissions and joins the channel, then stores the call with
 * microphone and camera off and moves to 2. endCall leaves from 1 or 2 through state 3 back to 0,
 * and only hangUp also asks the server to end the call. Room closing, the other user going
 * offline, a no-face timeout and logout all take the local end path. Call-scoped notifies are
 * reposted on this manager's client only when their call id matches the held call, and each state
 * change is posted as MoLiaoCallLantaRenStateChangedEvent.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.util.Log;

import result.ApiResult;

import app.inject.ServiceLocator;
import app.model2.VoiceCallInfo;
import app.holder.MoLiaoCallVoiceRoomOtherJoinedEvent;
import app.holder.CallEndedEvent;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import startup.AppInitializer;
import app.startup.RoomService;
import startup.StringRes;

import app.call.CallApi;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.MessageService;
import app.holder.MoLiaoCallLantaRenStateChangedEvent;

/**
 * Acts as a RoomService listener only while a call is held, from onJoinSucceeded until
 * onLeaveComplete.
 */
public class MoLiaoCallManager extends BaseCallManager implements NotifyListener, RoomService.Listener {

    public static final String TAG = "e3";

    public static volatile MoLiaoCallManager instance;

    // 0: idle, 1: joining, 2: in call, 3: leaving
    public int state = 0;

    /**
     * Set only by onJoinSucceeded and cleared by onLeaveComplete. It is therefore null while
     * joining, and non-null in state 2 and during a leave that starts from 2.
     */
    public VoiceCallInfo call;

    /**
     * Same double-checked singleton as MatchCallManager; the first call also runs the
     * constructor's registration.
     */
    public static MoLiaoCallManager getInstance() {
        if (MoLiaoCallManager.instance == null) {
            synchronized (MoLiaoCallManager.class) {
                if (MoLiaoCallManager.instance == null) {
                    MoLiaoCallManager.instance = new MoLiaoCallManager();
                }
            }
        }
        return MoLiaoCallManager.instance;
    }

    /**
     * Registers with LoginManager at construction, so logout events and notifies reach this
     * manager as soon as the singleton exists.
     */
    public MoLiaoCallManager() {
        LoginManager.getInstance().getClient().register(this);
        LoginManager.getInstance().addListener(this);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onNotify(int type, MessageEvent e) {
        // Each notify is parsed from JSON and compared with the held call by call id. Notifies for
        // another call, or arriving with no call held, are dropped.
        switch (type) {
            case 7003:
                MoLiaoCallCountStartedNotify moLiaoCallCountStartedNotify = new Gson().fromJson(e.getContent(), MoLiaoCallCountStartedNotify.class);
                if (call != null && call.getCallId() == moLiaoCallCountStartedNotify.getData().getCallId()) {
                    // The notify's time becomes the call's start time before subscribers are told.
                    call.setStartTime(moLiaoCallCountStartedNotify.getTime());
                    getClient().post(moLiaoCallCountStartedNotify);
                }
                break;
            case 7004:
                MoLiaoCallConsumerWillNotEnoughMoneyNotify moLiaoCallConsumerWillNotEnoughMoneyNotify = new Gson().fromJson(e.getContent(), MoLiaoCallConsumerWillNotEnoughMoneyNotify.class);
                if (call != null && call.getCallId() == moLiaoCallConsumerWillNotEnoughMoneyNotify.getData().getCallId()) {
                    getClient().post(moLiaoCallConsumerWillNotEnoughMoneyNotify);
                }
                break;
            case 7005:
                MoLiaoCallRoomClosedNotify moLiaoCallRoomClosedNotify = new Gson().fromJson(e.getContent(), MoLiaoCallRoomClosedNotify.class);
                // The room-closed notify is reposted before the id check, so subscribers see it
                // even for another call. Only a matching id ends the call, and it ends without a
                // server request.
                getClient().post(moLiaoCallRoomClosedNotify);
                if (call != null && call.getCallId() == moLiaoCallRoomClosedNotify.getData().getCallId()) {
                    endCall(false).subscribe(Functions.emptyConsumer(), MoLiaoCallManager::logRoomClosedError);
                }
                break;
            case 7006:
                MoLiaoCallOtherJoinRoomFailedNotify moLiaoCallOtherJoinRoomFailedNotify = new Gson().fromJson(e.getContent(), MoLiaoCallOtherJoinRoomFailedNotify.class);
                if (call != null && call.getCallId() == moLiaoCallOtherJoinRoomFailedNotify.getData().getCallId()) {
                    getClient().post(moLiaoCallOtherJoinRoomFailedNotify);
                }
                break;
            case 7007:
                MoLiaoCallConsumerNotEnoughMoneyNotify moLiaoCallConsumerNotEnoughMoneyNotify = new Gson().fromJson(e.getContent(), MoLiaoCallConsumerNotEnoughMoneyNotify.class);
                if (call != null && call.getCallId() == moLiaoCallConsumerNotEnoughMoneyNotify.getData().getCallId()) {
                    getClient().post(moLiaoCallConsumerNotEnoughMoneyNotify);
                }
                break;
            case 7008:
                MoLiaoCallOtherCloseRoomNotify moLiaoCallOtherCloseRoomNotify = new Gson().fromJson(e.getContent(), MoLiaoCallOtherCloseRoomNotify.class);
                if (call != null && call.getCallId() == moLiaoCallOtherCloseRoomNotify.getData().getCallId()) {
                    getClient().post(moLiaoCallOtherCloseRoomNotify);
                }
                break;
            case 7010:
                MoLiaoCallRoomAdminCloseNotify moLiaoCallRoomAdminCloseNotify = new Gson().fromJson(e.getContent(), MoLiaoCallRoomAdminCloseNotify.class);
                if (call != null && call.getCallId() == moLiaoCallRoomAdminCloseNotify.getData().getCallId()) {
                    getClient().post(moLiaoCallRoomAdminCloseNotify);
                }
                break;
        }
    }

    /**
     * Error handlers like this one only log; a failed leave has already been rolled back by
     * endCall.
     */
    public static void logRoomClosedError(Throwable e) throws Exception {
        Log.e(TAG, "leaveRoomInternal exception", e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CheckResult")
    public void onLogout(LogoutEvent e) {
        // endCall from state 0 just emits true, so a logout while idle changes nothing.
        endCall(false).subscribe(Functions.emptyConsumer(), MoLiaoCallManager::logLogoutError);
    }

    public static void logLogoutError(Throwable e) throws Exception {
        Log.e(TAG, "leaveRoomInternal exception", e);
    }

    public VoiceCallInfo getCall() {
        return call;
    }

    public int getState() {
        return state;
    }

    public Single<Boolean> enableMicrophone() {
        // Single.create defers the work until subscription. Each of the four toggles checks for a
        // held call, switches the device through RoomService, and then records the flag on the
        // call.
        return Single.create(this::enableMicrophoneInternal);
    }

    private void enableMicrophoneInternal(SingleEmitter<Boolean> emitter) throws Exception {
        // Without a call there is nothing to act on, so the Single fails with the
        // error_not_in_call string.
        if (call == null) {
            emitter.onError(new Exception(Utils.getApp().getString(StringRes.error_not_in_call)));
            return;
        }
        AppInitializer.getInstance().getListener().enableMicrophone();
        call.setMicrophoneEnabled(true);
        emitter.onSuccess(true);
    }

    public Single<Boolean> disableCamera() {
        return Single.create(this::disableCameraInternal);
    }

    private void disableCameraInternal(SingleEmitter<Boolean> emitter) throws Exception {
        if (call == null) {
            emitter.onError(new Exception(Utils.getApp().getString(StringRes.error_not_in_call)));
            return;
        }
        AppInitializer.getInstance().getListener().disableCamera();
        call.setCameraEnabled(false);
        emitter.onSuccess(true);
    }

    public Single<Boolean> enableCamera() {
        return Single.create(this::enableCameraInternal);
    }

    private void enableCameraInternal(SingleEmitter<Boolean> emitter) throws Exception {
        if (call == null) {
            emitter.onError(new Exception(Utils.getApp().getString(StringRes.error_not_in_call)));
            return;
        }
        AppInitializer.getInstance().getListener().enableCamera();
        call.setCameraEnabled(true);
        emitter.onSuccess(true);
    }

    public Single<Boolean> disableMicrophone() {
        return Single.create(this::disableMicrophoneInternal);
    }

    private void disableMicrophoneInternal(SingleEmitter<Boolean> emitter) throws Exception {
        if (call == null) {
            emitter.onError(new Exception(Utils.getApp().getString(StringRes.error_not_in_call)));
            return;
        }
        AppInitializer.getInstance().getListener().disableMicrophone();
        call.setMicrophoneEnabled(false);
        emitter.onSuccess(true);
    }

    /**
     * The only path here that passes true, so the server is also told to end the call after the
     * channel is left.
     */
    public Single<Boolean> hangUp() {
        return endCall(true);
    }

    @SuppressLint("CheckResult")
    public final Single<Boolean> endCall(boolean requestServer) {
        // The state before leaving is kept so that a failed leave can restore it.
        int originalState = state;
        if (originalState != 0) {
            // From state 3 a leave is already running, so a second end fails with Wrong state
            // instead of leaving twice.
            if (originalState != 1 && originalState != 2) {
                return Single.error(new Throwable("Wrong state: " + originalState));
            }
            // Setting 3 before leaving tells a join that is still in progress, through
            // onJoinSucceeded, that it was hung up.
            setState(3);
            // On a leave error the earlier state, 1 or 2, is restored and the error still reaches
            // the subscriber. On success onLeaveComplete clears the call.
            return AppInitializer
                    .getInstance()
                    .getListener()
                    .leaveChannel()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> restoreState(originalState, e))
                    .map(b -> onLeaveComplete(requestServer, b));
        } else {
            return Single.just(true);
        }
    }

    @SuppressLint("CheckResult")
    private Boolean onLeaveComplete(boolean requestServer, Boolean b) throws Exception {
        final VoiceCallInfo endCall = call;
        // the call is only set once joining has finished
        if (requestServer && endCall != null) {
            // The server request is not part of the returned Single. CallEndedEvent is posted only
            // when the server replies, and a failure is only logged.
            CallApi.endCall(endCall.getCallId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> postCallEnded(endCall, r), MoLiaoCallManager::logEndCallError);
        }
        // The listener is removed before call is cleared, so RoomService callbacks such as
        // onUserJoined stop before the call is gone.
        AppInitializer.getInstance().getListener().removeListener(this);
        call = null;
        setState(0);
        return b;
    }

    public static void logEndCallError(Throwable e) throws Exception {
        Log.e(TAG, "end exception", e);
    }

    private void postCallEnded(VoiceCallInfo call, ApiResult r) throws Exception {
        getClient().post(new CallEndedEvent(call));
    }

    private void restoreState(int originalState, Throwable e) throws Exception {
        setState(originalState);
    }

    /**
     * Accepted only from state 0. State 1 is set at once, so a second start that arrives meanwhile
     * fails with Wrong state.
     */
    public Single<Boolean> startCall(VoiceCallInfo call) {
        int originalState = state;
        if (originalState != 0) {
            return Single.error(new Throwable("Wrong state: " + originalState));
        }
        setState(1);
        // Example: hangUp while joining sets 3 and then 0. When the join completes,
        // onJoinSucceeded sees a state other than 1, leaves again and emits false.
        // revertStateOnError keeps that state because it acts only at 1.
        return Single.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MoLiaoCallManager::requestPermissions)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(b -> joinChannel(call, b))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> revertStateOnError(originalState, e))
                .map(b -> onJoinSucceeded(call, b));
    }

    public static SingleSource<Boolean> requestPermissions(Boolean b) throws Exception {
        return ServiceLocator.get(MessageService.class).requestPermissions("MICROPHONE", "CAMERA", "STORAGE");
    }

    /**
     * Refuses to join while RoomManager holds a room. The token and channel come from the voice
     * data of the call handed to startCall.
     */
    public static SingleSource<Boolean> joinChannel(VoiceCallInfo call, Boolean permissionResult) throws Exception {
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            throw new Error(Utils.getApp().getString(StringRes.error_already_in_agora_room));
        }
        return AppInitializer
                .getInstance()
                .getListener()
                .joinChannel(call.getVoice().getToken(), call.getVoice().getChannel());
    }

    /**
     * Undoes only its own state 1; if endCall has already moved to 3 or 0, that state is kept.
     */
    private void revertStateOnError(int originalState, Throwable e) throws Exception {
        if (state == 1) {
            setState(originalState);
        }
    }

    private Boolean onJoinSucceeded(VoiceCallInfo call, Boolean joinChannelResult) throws Exception {
        if (state != 1) {
            // Hung up while joining: the call is not taken up and the channel is left again.
            AppInitializer.getInstance().getListener().leaveChannel().subscribe(Functions.emptyConsumer(), MoLiaoCallManager::logPeerExitError);
            return false;
        }
        // Microphone and camera start off and the call records the same, so the toggles begin from
        // a known state.
        RoomService roomService = AppInitializer.getInstance().getListener();
        roomService.addListener(this);
        roomService.disableMicrophone();
        roomService.disableCamera();
        call.setMicrophoneEnabled(false);
        call.setCameraEnabled(false);
        this.call = call;
        setState(2);
        return joinChannelResult;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onNoFaceTimeout() {
        // With no call held the timeout does nothing; otherwise the call ends locally without a
        // server request.
        if (call != null) {
            endCall(false).subscribe(Functions.emptyConsumer(), MoLiaoCallManager::logPeerExitError);
        }
    }

    public static void logPeerExitError(Throwable e) throws Exception {
        Log.e(TAG, "leaveRoomInternal exception", e);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onUserOffline(int uid) {
        // The field is read once, so the null check and the id comparison use the same object.
        VoiceCallInfo call = this.call;
        if (call != null && uid == call.getOtherUserId()) {
            endCall(false).subscribe(Functions.emptyConsumer(), MoLiaoCallManager::logLeaveError);
        }
    }

    public static void logLeaveError(Throwable e) throws Exception {
        Log.e(TAG, "leaveRoomInternal exception", e);
    }

    /**
     * Posts MoLiaoCallLantaRenStateChangedEvent only on a real change. Setting the same state again is silent.
     */
    public final void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        getClient().post(new MoLiaoCallLantaRenStateChangedEvent(state));
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // Marks the held call accepted when a remote user joins the channel, then tells
        // subscribers.
        call.setAccepted(true);
        getClient().post(new MoLiaoCallVoiceRoomOtherJoinedEvent());
    }
}
