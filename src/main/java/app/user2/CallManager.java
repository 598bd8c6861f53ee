/*
 * Runs a single video call as an app-wide singleton. startCall asks for microphone, camera and
 * storage permissions, joins the engine's video channel and stores the call. endCall and
 * endCallInternal leave the channel and, when asked, tell the server the call ended. An integer
 * state (0 idle, 1 joining, 2 joined, 3 leaving) guards both paths, and setState posts each change
 * as an event on the client bus. While joined, the instance listens to the engine and turns engine
 * callbacks, face results and server notifications for the current call id into bus events or a
 * local hang-up.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import schedulers.SchedulerProvider;

import permission.MessageService;
import permission.PermissionRequest;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;

import org.greenrobot.eventbus.Subscribe;

import functions.Consumers;

import com.google.gson.Gson;

import java.util.List;

import app.call.CallApi;

import result.ApiResult;

import startup.AudioEngine;
import startup.AudioEngineManager;
import startup.StringRes;

import org.greenrobot.eventbus.ThreadMode;

import app.model2.VideoCallInfo;

import app.holder.CallEndedEvent;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.VideoDisabledEvent;
import app.holder.MoLiaoCallVideoRoomOtherJoinedEvent;
import app.holder.MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent;

import app.inject.ServiceLocator;

import io.reactivex.SingleSource;
import io.reactivex.SingleEmitter;
import io.reactivex.Single;
import app.holder.MoLiaoCallVideoRoomStateChangedEvent;

/**
 * Implements NotifyListener for server pushes and AudioEngine.Listener for engine callbacks. The
 * engine listener is attached only in onJoinSucceeded and detached in onCallFinished.
 */
public class CallManager extends BaseCallManager implements NotifyListener, AudioEngine.Listener {
    public static final String TAG = "n2";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public volatile static CallManager instance;

    // 0: idle, 1: joining, 2: joined, 3: leaving
    public int state = 0;
    public VideoCallInfo call;

    public CallManager() {
        LoginManager.getInstance().getClient().register(this);
        LoginManager.getInstance().addListener(this);
    }

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes "connected" from the engine's view layout: true when the remote video is in the main
     * view, not from state.
     */
    public boolean isConnected() {
        return AudioEngineManager.getInstance().getAudioEngine().isRemoteVideoInMainView();
    }


    /**
     * Body of muteCallMic's Single, so it runs only on subscribe. The engine is muted before the
     * call's flag is set, and with no call the engine is left untouched.
     */
    private void muteCallMicAsync(final SingleEmitter<Boolean> emitter) throws Exception {
        if (call == null) {
            emitter.onError(new Exception(Utils.getApp().getString(StringRes.NO_CALL)));
            return;
        }

        AudioEngineManager.getInstance().getAudioEngine().muteMic();
        call.setMuted(true);

        emitter.onSuccess(true);
    }

    private void unmuteCallMicAsync(final SingleEmitter<Boolean> emitter) throws Exception {
        if (call == null) {
            emitter.onError(new Exception(Utils.getApp().getString(StringRes.NO_CALL)));
            return;
        }

        AudioEngineManager.getInstance().getAudioEngine().unmuteMic();

        call.setMuted(false);

        emitter.onSuccess(true);
    }

    /**
     * Runs on subscribe of setBroadcasterRole's Single. Without a stored call it fails with the
     * NO_CALL string and leaves the engine role as it was.
     */
    private void setBroadcasterRoleAsync(final SingleEmitter<Boolean> emitter) throws Exception {
        if (call == null) {
            emitter.onError(new Exception(Utils.getApp().getString(StringRes.NO_CALL)));
            return;
        }

        AudioEngineManager.getInstance().getAudioEngine().setBroadcasterRole();

        emitter.onSuccess(true);
    }

    public VideoCallInfo getCall() {
        return call;
    }

    public int getState() {
        return state;
    }

    /**
     * Posts MoLiaoCallVideoRoomStateChangedEvent only on a real change. Setting the same value does nothing, so
     * subscribers see each transition once.
     */
    public final void setState(int state) {
        if (this.state == state) {
            return;
        }

        this.state = state;
        getClient().post(new MoLiaoCallVideoRoomStateChangedEvent(state));
    }

    public Single<Boolean> showRemoteVideo() {
        return AudioEngineManager.getInstance().getAudioEngine().showRemoteVideo();
    }

    public boolean isRemoteVideoHidden() {
        return AudioEngineManager.getInstance().getAudioEngine().isRemoteVideoHidden();
    }

    /**
     * 开始通话
     *
     * @param call 通话信息
     */
    public Single<Boolean> startCall(final VideoCallInfo call) {
        // Captures the state before the transition so onStartCallError can restore it. Only an
        // idle manager may start, so a second startCall while joining or joined errors at once,
        // before any permission prompt.
        final int nowState = state;
        if (nowState != 0) {
            return Single.error(new Throwable("Wrong state: " + nowState));
        }
        // Moves to joining before the permission prompt, so endCallInternal can break off a join
        // in progress. onJoinSucceeded then sees a state other than 1 and leaves the channel
        // again.
        setState(1);
        // Permission results reach joinChannel on the main thread. doOnError restores idle only
        // while still joining, and map stores the call only if no hang-up came in between.
        return ServiceLocator.get(MessageService.class)
                .request(new PermissionRequest("MICROPHONE", true),
                        new PermissionRequest("CAMERA", true),
                        new PermissionRequest("STORAGE", true))
                .observeOn(SchedulerProvider.mainThread())
                .flatMap((granted) -> joinChannel(call, granted))
                .doOnError((err) ->onStartCallError(nowState, err))
                .map((result) ->onJoinSucceeded(call, result));

    }

    /**
     * Passes both view containers and the outline provider to the engine's openVideo;
     * releaseVideoResources calls the matching closeVideo.
     */
    public void setupPreview(final Activity activity,
                                             final ViewGroup localView,
                                             final ViewGroup remoteView,
                                             final ViewOutlineProvider provider) {
        AudioEngineManager.getInstance().getAudioEngine().openVideo(activity, localView, remoteView, provider);
    }

    /**
     * Ends a joining or joined call. When idle it returns true at once, so a hang-up with no call
     * succeeds; when already leaving it errors. Example: from state 2 it sets 3 and leaves the
     * channel, then onCallFinished resets to 0; if leaving fails, onEndStateError puts 2 back.
     */
    @SuppressLint("CheckResult")
    public final Single<Boolean> endCallInternal(boolean endRemote) {
        final int nowState = state;
        switch (nowState) {
            case 0:
                return Single.just(true);
            case 1:
            case 2:
                break;
            default:
                return Single.error(new Throwable("Wrong state: " + nowState));
        }
        // Set before leaving, so a join still in flight sees state 3 in onJoinSucceeded and does
        // not adopt the call.
        setState(3);
        return AudioEngineManager.getInstance().getAudioEngine()
                .leaveCurrentChannel()
                .observeOn(SchedulerProvider.mainThread())
                .doOnError((err) -> onEndStateError(nowState, err))
                .map((result) -> onCallFinished(endRemote, result));
    }

    /**
     * The only caller that passes true, so only this hang-up also reports the end to the server.
     * The offline, no-face, room-closed and logout paths end the call only locally.
     */
    public Single<Boolean> endCall() {
        return endCallInternal(true);
    }

    /**
     * Unmutes the mic like unmuteMic and also marks the current call unmuted. Fails when there is
     * no call.
     */
    public Single<Boolean> unmuteCallMic() {
        return Single.create(this::unmuteCallMicAsync);
    }

    public Single<Boolean> setBroadcasterRole() {
        return Single.create(this::setBroadcasterRoleAsync);
    }

    /**
     * Mutes the mic like muteMic and also marks the current call muted. Fails when there is no
     * call.
     */
    public Single<Boolean> muteCallMic() {
        return Single.create(this::muteCallMicAsync);
    }

    public Single<Boolean> hideRemoteVideo() {
        return AudioEngineManager.getInstance().getAudioEngine().hideRemoteVideo();
    }

    public void muteMic() {
        AudioEngineManager.getInstance().getAudioEngine().muteMic();
    }

    public void unmuteMic() {
        AudioEngineManager.getInstance().getAudioEngine().unmuteMic();
    }

    public Single<Boolean> switchVideoViews() {
        return AudioEngineManager.getInstance().getAudioEngine().switchVideoViews();
    }

    public void releaseVideoResources() {
        AudioEngineManager.getInstance().getAudioEngine().closeVideo();
    }

    @Override
    public void onRemoteVideoStateChanged(int time, int state) {
        AudioEngine.Listener.super.onRemoteVideoStateChanged(time, state);
        // The engine reports only the decoding state here: the first remote frame is shown, so the
        // call is ready (onRemoteVideoMuted sets its flag once) and the rooms refresh.
        onRemoteVideoMuted(time, state);
        getClient().post(new MoLiaoCallVideoRoomFirstRemoteVideoDecodedEvent());
    }

    /**
     * Dereferences call directly. This listener is registered in onJoinSucceeded and removed in
     * onCallFinished, around when call is set and cleared.
     */
    @Override
    public void onUserJoined(int time, int elapsed) {
        call.setAccepted(true);
        getClient().post(new MoLiaoCallVideoRoomOtherJoinedEvent());
    }

    /**
     * Acts once per call: the first call flips the call's caller flag and posts
     * VideoDisabledEvent. Later calls return early because the flag is already set.
     */
    @Override
    public void onRemoteVideoMuted(int time, int muted) {
        if (call.isCaller()) return;
        call.setCaller(true);
        getClient().post(new VideoDisabledEvent());
    }

    @Override
    public void onAudioVolume(List volumes) {
        AudioEngine.Listener.super.onAudioVolume(volumes);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onFaceDetected() {
        // With a stored call, sets its ended flag and reports the face detection for its call id.
        // The response is ignored and failures are only logged.
        Log.d(TAG,"检测到人脸~~: ");
        if (call != null) {
            call.setEnded(true);
            CallApi.detectFace(call.getCallId())
                    .subscribe(
                            Consumers.nothing(),
                            e->onFaceDetectError(e)
                    );
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onFaceLost() {
        // Reports the call id as having no face. Nothing changes locally, and request errors are
        // only logged.
        Log.d(TAG,"没检测人脸啊~~: ");
        if (call != null) {
            CallApi.reportNoFace(call.getCallId())
                    .subscribe(
                            Consumers.nothing(),
                            e -> onFaceLostError(e)
                    );
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onNoFaceTimeout() {
        // Hangs up locally without the server end-call request. It acts only when a call is
        // stored, so a timeout while still joining does nothing.
        if (call != null) {
            endCallInternal(false)
                    .subscribe(
                            Consumers.nothing(),
                            e -> onNoFaceLeaveError(e)
                    );;
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onUserOffline(int uid) {
        // Ends the call only when the user who left is the other side of the call. Other users
        // are ignored.
        if (call != null && uid == call.getOtherUserId()) {
            endCallInternal(false).subscribe(
                    Consumers.nothing(),
                    e->onLeaveRoomError(e)
            );
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onNotify(int type, MessageEvent event) {
        // Each recognised type parses the JSON message into its notify class. Most types post it
        // on the bus only when its call id matches the stored call, so notices for other calls are
        // dropped. Unlisted types do nothing.
        BaseNotify notify = null;
        switch (type) {
            case 7006:
                notify = new Gson()
                        .fromJson(event.getMessage(), MoLiaoCallOtherJoinRoomFailedNotify.class);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallOtherJoinRoomFailedNotify.MoLiaoCallOtherJoinRoomFailedData) notify.getData()).getCallId()) {
                    getClient().post(notify);
                }
                break;
            case 7008:
                notify = new Gson()
                        .fromJson(event.getMessage(), MoLiaoCallOtherCloseRoomNotify.class);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallOtherCloseRoomNotify.MoLiaoCallOtherCloseRoomData) notify.getData()).getCallId()) {
                    getClient().post(notify);
                }
                break;
            // The one type posted whatever its call id. When it matches the current call, the call
            // is also ended locally, without the server end-call request.
            case 7005:
                notify = new Gson()
                        .fromJson(event.getMessage(), MoLiaoCallRoomClosedNotify.class);
                getClient().post(notify);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallRoomClosedNotify.MoLiaoCallRoomClosedData) notify.getData()).getCallId()) {
                    endCallInternal(false).subscribe(
                            Consumers.nothing(),
                            e->onLeaveNotifyError(e)
                    );
                }
                break;
            case 7010:
                notify = new Gson()
                        .fromJson(event.getMessage(), MoLiaoCallRoomAdminCloseNotify.class);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallRoomAdminCloseNotify.MoLiaoCallRoomAdminCloseData) notify.getData()).getCallId()) {
                    getClient().post(notify);
                }
                break;
            case 7009:
                notify = new Gson()
                        .fromJson(event.getMessage(), MoLiaoCallRoomPornNotify.class);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallRoomPornNotify.MoLiaoCallRoomPornData) notify.getData()).getCallId()) {
                    getClient().post(notify);
                }
                break;
            case 7004:
                notify = new Gson().fromJson(event.getMessage(), MoLiaoCallConsumerWillNotEnoughMoneyNotify.class);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallConsumerWillNotEnoughMoneyNotify.MoLiaoCallConsumerWillNotEnoughMoneyData) notify.getData()).getCallId()) {
                    getClient().post(notify);
                }
                break;
            case 7007:
                notify = new Gson().fromJson(event.getMessage(), MoLiaoCallConsumerNotEnoughMoneyNotify.class);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallConsumerNotEnoughMoneyNotify.MoLiaoCallConsumerNotEnoughMoneyData) notify.getData()).getCallId()) {
                    getClient().post(notify);
                }
                break;
            // Before posting, copies the notify's time into the call's start time, so the stored
            // call follows the server's count start.
            case 7003:
                notify = new Gson().fromJson(event.getMessage(), MoLiaoCallCountStartedNotify.class);
                if (call != null && call.getCallId()
                        == ((MoLiaoCallCountStartedNotify.MoLiaoCallCountStartedData) notify.getData()).getCallId()) {
                    call.setStartTime(notify.getTime());
                    getClient().post(notify);
                }
                break;
        }
    }

    /**
     * Delivered on the main thread. Ends any call locally; when idle, endCallInternal returns at
     * once.
     */
    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent e) {
        endCallInternal(false).subscribe(Consumers.nothing(), (err) -> onLogoutLeaveError(err));
    }

    /**
     * Refuses to join while RoomManager has a current room, throwing an Error with the
     * ALREADY_IN_ROOM string. Otherwise it joins with the token and channel from the call's video
     * info; the granted value is not read.
     */
    public static SingleSource<Boolean> joinChannel(VideoCallInfo call, Boolean granted) throws Exception {
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            throw new Error(Utils.getApp().getString(StringRes.ALREADY_IN_ROOM));
        }
        return AudioEngineManager.getInstance().getAudioEngine()
                .joinVideoCall(call.getVideo().getToken(), call.getVideo().getChannel());
    }

    /**
     * nowState is always 0 here, because startCall only proceeds from idle. It is restored only
     * while still joining; if a hang-up already set 3, the end path owns the state.
     */
    private void onStartCallError(int nowState, Throwable err) throws Exception {
        if (state == 1) {
            setState(nowState);
        }
    }

    /**
     * On a join that completes in state 1: attaches this as engine listener, unmutes, starts the
     * preview, stores the call unmuted and moves to 2. The join result passes through unchanged
     * either way.
     */
    private Boolean onJoinSucceeded(VideoCallInfo call, Boolean result) throws Exception {
        final AudioEngine lsnr = AudioEngineManager.getInstance().getAudioEngine();
        if (state != 1) {
            // Hung up while joining: the call is not taken up and the channel is left again.
            lsnr.leaveCurrentChannel().subscribe(Consumers.nothing(), CallManager::onLeaveRoomError);
            return result;
        }
        lsnr.addListener(this);
        lsnr.unmuteMic();
        lsnr.startPreview();
        call.setMuted(false);
        this.call = call;
        setState(2);
        return result;
    }

    /**
     * Puts back the state seen before endCallInternal (1 or 2) when leaving the channel fails, so
     * the call can be ended again.
     */
    private void onEndStateError(int nowState, Throwable err) throws Exception {
        setState(nowState);
    }

    /**
     * Runs after the channel is left. It may start the server end-call request, then detaches the
     * listener, clears call and returns to idle without waiting for the server's answer.
     */
    private Boolean onCallFinished(boolean endRemote, Boolean result) throws Exception {
        // Hung up while joining, no call is stored yet, so there is nothing to end on the server.
        if (endRemote && call != null) {
            // Keeps a reference because call is set to null below before the server answers;
            // CallEndedEvent carries this ended call.
            final VideoCallInfo endedCall = call;
            CallApi.endCall(endedCall.getCallId())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(resp -> postCallEnded(endedCall, resp), e->onEndError(e));
        }
        final AudioEngine listener = AudioEngineManager.getInstance().getAudioEngine();
        listener.removeListener(this);
        call = null;
        setState(0);
        return result;
    }

    /**
     * Posts CallEndedEvent without reading the response body.
     */
    private void postCallEnded(VideoCallInfo call, ApiResult resp) throws Exception {
        getClient().post(new CallEndedEvent(call));
    }

    /**
     * These error sinks only log under TAG, and several share the same message text.
     */
    public static void onEndError(Throwable err) throws Exception {
        Log.e(TAG,"end exception",err);
    }

    public static void onLogoutLeaveError(Throwable err) throws Exception {
        Log.e(TAG,"leaveRoomInternal exception",err);
    }

    public static void onLeaveRoomError(Throwable err) throws Exception {
        Log.e(TAG,"leaveRoomInternal exception",err);
    }

    public static void onLeaveNotifyError(Throwable err) throws Exception {
        Log.e(TAG,"leaveRoomInternal exception",err);
    }

    public static void onFaceDetectError(Throwable err) throws Exception {
        Log.e(TAG,"detectFace exception",err);
    }

    public static void onFaceLostError(Throwable err) throws Exception {
        Log.e(TAG,"detectFace exception",err);
    }

    public static void onNoFaceLeaveError(Throwable err) throws Exception {
        Log.e(TAG,"leaveRoomInternal exception",err);
    }
}
