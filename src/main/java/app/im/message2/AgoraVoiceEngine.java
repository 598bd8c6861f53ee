/*
 * Runs voice and video calls on the Agora RtcEngine through one lazily created shared instance.
 * Most public calls are pushed onto a SerialQueue, so they run one at a time. Each queued task
 * gets a Runnable that it must run when it finishes, and the next task waits until then. Joining
 * goes through ensureEngine, which creates or recreates the engine for a channel profile, and then
 * calls joinChannel. The stored joinCallback or leaveCallback is completed later by the engine's
 * event handler, which also sets engineReady and runs every event on the UI thread. CallViews
 * holds the activity, the two view groups and the local and remote canvases of a video call, and
 * swapCanvas moves canvas views between the groups.
 */
package app.im.message2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;

import app.error2.CodedException;
import app.inject.ServiceLocator;
import app.rtc.preprocess.PreprocessorListener;
import app.rtc.preprocess.VideoPreprocessor;
import app.user2.SelfRepository;

import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.util.AppKvStore;
import com.xiayueapp.love.R;

import util.CommonUtil;
import common.SerialQueue;

import app.api.Logger;

import io.agora.capture.video.camera.CameraVideoManager;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IAudioFrameObserver;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.audio.AudioParams;
import io.agora.rtc2.internal.AudioRecordingConfiguration;
import io.agora.rtc2.video.VideoCanvas;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import media.VideoModule;

import schedulers.SchedulerProvider;

import startup.AudioEngine;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

public class AgoraVoiceEngine extends AudioEngine implements IAudioFrameObserver {
    public static final String TAG = "d1";

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile AgoraVoiceEngine instance;
    /**
     * Set once by initAppId and copied into the RtcEngineConfig each time createEngine builds an
     * engine.
     */
    public String appId;
    /**
     * Built by createEngine; ensureEngine destroys the old engine before it builds a new one for a
     * different profile.
     */
    public RtcEngine engine;
    /**
     * True from onJoinChannelSuccess until onLeaveChannel. While it is false, most queued
     * operations skip the engine call but still run their runnable, so the queue keeps moving.
     */
    public boolean engineReady;
    /**
     * Set by joinVideoChannel and cleared on leave; handleUserJoined only sets up a remote canvas
     * when this is true.
     */
    public boolean videoCall;
    /**
     * Pending join result. handleJoinSuccess completes it and clears it, so each emitter is
     * completed at most once from here.
     */
    public SingleEmitter<Boolean> joinCallback;
    /**
     * Pending leave result, completed and cleared by handleLeave in the same way as joinCallback.
     */
    public SingleEmitter<Boolean> leaveCallback;
    /**
     * Null while no video call is set up. prepareVideo or handleUserJoined creates it;
     * releaseViews and handleLeave clear it.
     */
    public CallViews views;
    /**
     * Non-null exactly while a recording started by startAudioRecording is running; isRecording
     * tests this.
     */
    public String recordingPath;
    /**
     * -1 matches no real profile, so the first ensureEngine call always builds an engine.
     */
    public int channelProfile = -1;
    public boolean active = true;
    /**
     * Serializes engine and view operations. Every task must run its Runnable or later tasks never
     * start.
     */
    public final SerialQueue serialQueue = new SerialQueue();
    /**
     * Last music volume set while joined. It is applied again when the mixing-state callback
     * reports 710.
     */
    public int mixingVolume = 100;
    /**
     * Starts at 1 so that 0 can mean "no id yet" in playSoundEffect.
     */
    public int effectIdCounter = 1;
    /**
     * Maps each effect id to its file path, so the same file keeps the same id across plays.
     */
    public final Map<Integer, String> effectIds = new HashMap<>();

    /**
     * Forwards preprocessor attach and detach to the base class notifiers. It is registered only
     * by startCameraPreview, and only when the self user's gender is 0.
     */
    public final PreprocessorListener preprocessorCallback = new PreprocessorListener() {
        @Override
        public void onPreprocessorAttached(VideoPreprocessor source) {
            notifyPreprocessorAttached();
        }

        @Override
        public void onPreprocessorDetached(VideoPreprocessor source) {
            notifyPreprocessorDetached();
        }
    };
    /**
     * Read from the key-value store with a default of 3. createEngine uses it to pick which audio
     * processing parameters to switch off.
     */
    public int soundCardType = AppKvStore.getAppKv().getInt("app_sound_card_type", 3);
    /**
     * Cleared by createEngine. Together with channelProfile it lets ensureEngine return at once
     * when an engine for the same profile already exists.
     */
    public boolean needsInit = true;

    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the null
     * test is repeated inside it.
     */
    public static AgoraVoiceEngine getInstance() {
        if (instance == null) {
            synchronized (AgoraVoiceEngine.class) {
                if (instance == null) {
                    instance = new AgoraVoiceEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Uids in this range are ignored by the engine callbacks.
     */
    public static boolean isReservedUid(int uid) {
        // Ids 1 to 10000 count as reserved. For example, 10000 is reserved and 10001 is not, and 0
        // (the local user in volume reports) is not.
        return uid > 0 && uid <= 10000;
    }

    /**
     * A second call throws an Error instead of replacing the app id; a first call always returns
     * true.
     */
    public boolean initAppId(String AgoralsId) {
        if (this.appId != null) {
            throw new Error("VoiceSDKAgora already inited");
        }
        this.appId = AgoralsId;
        return true;
    }

    public CallViews getCallViews() {
        return views;
    }

    public boolean isRecording() {
        return recordingPath != null;
    }

    /**
     * Wraps joinAudioChannel in a Single subscribed on the main thread. The Single completes only
     * when the engine reports join success or joinAudioChannel reports an error; the ready
     * argument is not read.
     */
    private SingleSource<Boolean> joinAudioChannelAsync(String token, String channelName, Boolean ready)
            throws Exception {
        return Single.<Boolean>create(emitter -> joinAudioChannel(token, channelName, emitter))
                .subscribeOn(SchedulerProvider.mainThread());
    }

    /**
     * Backs leaveCurrentChannel, and runs the leave as a queued task so it cannot overlap a join.
     */
    private void ensureEngineReady(final SingleEmitter<Boolean> callback) throws Exception {
        this.serialQueue.enqueue(runnable -> runWhenReady(callback, runnable));
    }

    /**
     * When joined, it leaves and passes on the leave result. When not joined, there is nothing to
     * leave, so it reports true at once.
     */
    private void runWhenReady(final SingleEmitter<Boolean> callback, Runnable runnable) {
        if (this.engineReady) {
            // doFinally releases the queue whether the leave succeeds or fails.
            requestLeaveChannel().doFinally(runnable::run)
                    .subscribe(callback::onSuccess, throwable -> callback.onError(throwable));
        } else {
            callback.onSuccess(Boolean.TRUE);
            runnable.run();
        }
    }

    /**
     * A non-zero return from leaveChannel fails the emitter at once. Otherwise the emitter waits
     * in leaveCallback for onLeaveChannel.
     */
    private void leaveChannel(SingleEmitter<Boolean> callback) throws Exception {
        // 退出房间
        int exitValue = this.engine.leaveChannel();
        if (exitValue != 0) {
            callback.onError(new Throwable("call leaveChannel failed: " + exitValue));
            return;
        }
        this.leaveCallback = callback;
    }

    /**
     * Unmutes the local audio stream. A failure is only logged, and the runnable always runs so
     * the queue moves on.
     */
    private void openMic(Runnable callback) {
        if (this.engineReady) {
            int exitValue = this.engine.muteLocalAudioStream(false);
            if (exitValue != 0) {
                Log.w(TAG, "call openMic failed: " + exitValue);
            }
        }

        callback.run();
    }

    /**
     * Pauses music mixing when joined; a failure is logged and does not stop the queue.
     */
    private void pauseAudioMixing(Runnable runnable) {
        if (this.engineReady) {
            int exitValue = this.engine.pauseAudioMixing();
            if (exitValue != 0) {
                Log.w(TAG, "call pauseAudioMixing failed: " + exitValue);
            }
        }

        runnable.run();
    }

    /**
     * Reuses the id already given to the same path or gives the path the next id, then plays the
     * effect; z is the publish flag from playEffect. For example, playing a.mp3, then b.mp3, then
     * a.mp3 gives ids 1, 2 and 1.
     */
    private void playSoundEffect(String str, boolean z, Runnable runnable) {
        if (this.engineReady) {
            int i = 0;
            // Linear search by value, since effectIds is keyed by id and not by path.
            Iterator<Map.Entry<Integer, String>> it = this.effectIds.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Map.Entry<Integer, String> next = it.next();
                if (next.getValue().equals(str)) {
                    i = next.getKey();
                    break;
                }
            }
            // An id of 0 means the path was not found, because ids start at 1.
            if (i == 0) {
                i = this.effectIdCounter;
                this.effectIdCounter++;
                this.effectIds.put(Integer.valueOf(i), str);
            }
            int playEffect = this.engine.getAudioEffectManager().playEffect(i, str, 0, 1.0d, 0.0d, 100.0d, z, 0);
            if (playEffect != 0) {
                Log.w(TAG, "call playEffect failed: " + playEffect);
            }
        }
        runnable.run();
    }

    /**
     * 设置背景音乐音量大小
     */
    private void setMixingVolumeAsync(int i, Runnable runnable) {
        if (this.engineReady) {
            this.mixingVolume = i;
            adjustMixingVolume(this.mixingVolume);
        }

        runnable.run();
    }

    /**
     * Runs on the main thread once ensureEngine finishes. It stores the call's groups and outline
     * and creates a TextureView that shows the local camera preview.
     */
    private void setupLocalVideo(Activity activity, ViewGroup localGroup, ViewGroup remoteGroup,
            ViewOutlineProvider outlineProvider, Boolean aBoolean) throws Exception {
        this.engine.enableVideo();
        CallViews.setActivity(this.views, activity);
        CallViews.setLocalGroup(this.views, localGroup);
        CallViews.setRemoteGroup(this.views, remoteGroup);
        CallViews.setOutlineProvider(this.views, outlineProvider);
        TextureView surfaceTexture = new TextureView(activity);
        // -1 by -1 is MATCH_PARENT in both directions, so the preview fills its group.
        surfaceTexture.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        surfaceTexture.setOutlineProvider(outlineProvider);
        // If no remote user has joined yet, the local preview fills the main remoteGroup without
        // clipping. handleUserJoined later moves it into localGroup.
        if (CallViews.getUid(this.views) == null) {
            surfaceTexture.setClipToOutline(false);
            if (remoteGroup != null) {
                remoteGroup.addView(surfaceTexture);
            }
        } else {
            // 远端大图
            surfaceTexture.setClipToOutline(true);
            localGroup.addView(surfaceTexture);
            // createRemoteCanvasView reads the activity, outline provider, remote group and uid
            // from views, so those must be set above first.
            CallViews.setRemoteCanvas(this.views, createRemoteCanvasView());
        }
        // The local canvas uses uid 0 and hidden render mode.
        VideoCanvas videoCanvas = new VideoCanvas(surfaceTexture, Constants.RENDER_MODE_HIDDEN, 0);
        // The camera manager draws its preview frames into this TextureView.
        CameraVideoManager.getInstance().setLocalPreview(surfaceTexture);
        CallViews.setLocalCanvas(this.views, videoCanvas);
    }

    /**
     * Makes the views holder if needed, makes sure an engine with profile 0 exists, then sets up
     * the local video. Errors are logged, and doFinally frees the queue on either outcome.
     */
    private void prepareVideo(Activity activity, ViewGroup localGroup, ViewGroup remoteGroup,
            ViewOutlineProvider outlineProvider, Runnable runnable) {
        if (this.views == null) {
            this.views = new CallViews();
        }

        ensureEngine(0).observeOn(SchedulerProvider.mainThread()).doFinally(runnable::run)
                .subscribe(aBoolean -> setupLocalVideo(activity, localGroup, remoteGroup, outlineProvider, aBoolean),
                        ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Makes the remote canvas view visible. It fails with CodedException code 1 and a localized
     * message when not joined or when there is no remote canvas.
     */
    private void showRemoteVideo(SingleEmitter<Boolean> callback, Runnable runnable) {
        if (this.engineReady && views != null && CallViews.getRemoteCanvas(views) != null) {
            CallViews.getRemoteCanvas(views).view.setVisibility(View.VISIBLE);
            callback.onSuccess(true);
        } else {
            callback.onError(new CodedException(1, Utils.getApp().getString(R.string.datacenter_http_code_failed)));
        }
        runnable.run();
    }

    /**
     * Queues showRemoteVideo so it runs after any pending join, leave or view change.
     */
    private void showRemoteVideoAsync(SingleEmitter<Boolean> callback) throws Exception {
        this.serialQueue.enqueue((Runnable runnable) -> {
            showRemoteVideo(callback, runnable);
        });
    }

    /**
     * Starts music mixing with the given file, loopback flag and cycle count, only while joined; a
     * failure is logged.
     */
    private void startAudioMixing(String filePath, boolean loopback, int cycle, Runnable runnable) {
        if (this.engineReady) {
            int exitValue = this.engine.startAudioMixing(filePath, loopback, cycle);
            if (exitValue != 0) {
                Log.w(TAG, "call startAudioMixing failed: " + exitValue);
            }
        }
        runnable.run();
    }

    /**
     * Needs only an engine, not a joined channel. It gives the engine to the camera preprocessor
     * and enables it, sets the listener by the self user's gender, then starts camera capture.
     */
    private void startCameraPreview(Runnable runnable) {
        if (this.engine != null) {
            CameraVideoManager cameraVideoManager = CameraVideoManager.getInstance();
            VideoPreprocessor preprocessor = (VideoPreprocessor) cameraVideoManager.getPreprocessor();
            Log.d(TAG, "startPreview: 开始渲染视频了~~ " + preprocessor.getClass().getSimpleName());
            preprocessor.setRtcEngine(this.engine);
            preprocessor.setEnabled(true);
            preprocessor.release();
            TUser selfUser = SelfRepository.getInstance().getSelfUser();
            // The attach and detach listener is kept only when a self user exists and has gender
            // 0; in every other case it is removed.
            if (selfUser != null && selfUser.getGender() == 0) {
                preprocessor.addListener(preprocessorCallback);
            } else {
                preprocessor.removeListener(preprocessorCallback);
            }
            cameraVideoManager.startCapture();
        }
        runnable.run();
    }

    /**
     * Stops music mixing while joined; a failure is logged.
     */
    private void stopAudioMixing(Runnable runnable) {
        if (this.engineReady) {
            int exitValue = this.engine.stopAudioMixing();
            if (exitValue != 0) {
                Log.w(TAG, "call stopAudioMixing failed: " + exitValue);
            }
        }

        runnable.run();
    }

    /**
     * Reverses startCameraPreview: it stops capture, takes the engine away from the preprocessor
     * and removes the listener.
     */
    private void stopCameraPreview(Runnable runnable) {
        if (this.engine != null) {
            CameraVideoManager.getInstance().stopCapture();
            VideoPreprocessor preprocessor = (VideoPreprocessor) CameraVideoManager.getInstance().getPreprocessor();
            preprocessor.setRtcEngine(null);
            preprocessor.removeListener(preprocessorCallback);
            preprocessor.start();
        }

        runnable.run();
    }

    /**
     * Swaps the local and remote canvas views between the two groups when both canvases exist. It
     * reports success even when there was nothing to swap.
     */
    private void switchVideoViews(SingleEmitter<Boolean> callback, Runnable runnable) {
        if (views != null && CallViews.getLocalCanvas(views) != null && CallViews.getRemoteCanvas(views) != null) {
            swapCanvas(CallViews.getLocalCanvas(views));
            swapCanvas(CallViews.getRemoteCanvas(views));
        }
        callback.onSuccess(true);

        runnable.run();
    }

    /**
     * Queues switchVideoViews behind any pending operations.
     */
    private void switchVideoViewsAsync(SingleEmitter<Boolean> emitter) throws Exception {
        this.serialQueue.enqueue((Runnable callback) -> {
            switchVideoViews(emitter, callback);
        });
    }

    /**
     * Switches the camera only while joined, then calls stop on the preprocessor.
     */
    private void switchCameraInQueue(Runnable runnable) {
        if (this.engineReady) {
            CameraVideoManager.getInstance().switchCamera();
            VideoPreprocessor preprocessor = (VideoPreprocessor) CameraVideoManager.getInstance().getPreprocessor();
            preprocessor.stop();
        }

        runnable.run();
    }

    /**
     * Sets the client role to 2 while joined; a failure is logged.
     */
    private void becomeAudience(Runnable callback) {
        if (this.engineReady) {
            int clientRole = this.engine.setClientRole(2);
            if (clientRole != 0) {
                Log.w(TAG, "call becomeAudience failed: " + clientRole);
            }
        }

        callback.run();
    }

    /**
     * Sets the client role to 1 while joined; a failure is logged.
     */
    private void becomeBroadcaster(Runnable callback) {
        if (this.engineReady) {
            int clientRole = this.engine.setClientRole(1);
            if (clientRole != 0) {
                Log.w(TAG, "call becomeBroadcaster failed: " + clientRole);
            }
        }

        callback.run();
    }

    /**
     * Works whether or not the channel is joined. It stops capture, removes both canvas views from
     * their parents and drops the views holder.
     */
    private void releaseViews(Runnable callback) {
        CallViews views = this.views;
        if (views != null) {
            CallViews.setActivity(views, null);
            CallViews.setLocalGroup(this.views, null);
            CallViews.setRemoteGroup(this.views, null);
            CameraVideoManager.getInstance().stopCapture();
            if (CallViews.getLocalCanvas(this.views) != null) {
                View view = CallViews.getLocalCanvas(this.views).view;
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(view);
                }
                CallViews.setLocalCanvas(this.views, null);
            }
            if (CallViews.getRemoteCanvas(this.views) != null) {
                View view = CallViews.getRemoteCanvas(this.views).view;
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(view);
                    }
                    // The remote canvas also lets go of its view before the canvas itself is
                    // dropped.
                    CallViews.getRemoteCanvas(this.views).view = null;
                }
                CallViews.setRemoteCanvas(this.views, null);
            }
            this.views = null;
        }

        callback.run();
    }

    /**
     * Mutes the local audio stream while joined; a failure is logged.
     */
    private void closeMic(Runnable callback) {
        if (this.engineReady) {
            int exitValue = this.engine.muteLocalAudioStream(true);
            if (exitValue != 0) {
                Log.w(TAG, "call closeMic failed: " + exitValue);
            }
        }
        callback.run();
    }

    /**
     * Builds the engine config with the extension, the app id and the event handler below, then
     * creates the engine and sets volume, codec and processing parameters. It records the profile
     * and clears needsInit so ensureEngine can reuse the engine.
     */
    private Boolean createEngine(int profile, Boolean pluginReady) throws Exception {
        RtcEngineConfig config = new RtcEngineConfig();
        config.addExtension("AgoraFaceUnityExtension");
        config.mContext = Utils.getApp();
        config.mAppId = this.appId;
        config.mEventHandler = new IRtcEngineEventHandler() {
            // Maps engine mixing states to the app's codes: 710 becomes 1 (after the saved volume
            // is applied again), 711 becomes 2, 713 becomes 3 with the reason, and 714 becomes 0
            // with the reason. Other states are only logged.
            private void handleAudioMixingState(int state, int reason) {
                switch (state) {
                    case 710:
                        adjustMixingVolume(mixingVolume);
                        notifyAudioMixingState(1, 0);
                        break;
                    case 711:
                        notifyAudioMixingState(2, 0);
                        break;
                    case 713:
                        notifyAudioMixingState(3, reason);
                        break;
                    case 714:
                        notifyAudioMixingState(0, reason);
                        break;
                    default:
                        Log.e(TAG, "Unknown state: " + state + " | " + reason);
                        break;
                }
            }

            // Collects users louder than volume 10, skipping reserved uids and mapping uid 0 to
            // the self user's id. For example, (0,50), (500,80), (20001,5) and (123456,30) give
            // [selfId, 123456]. Nothing is sent when the list is empty.
            private void handleVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] infos) {
                List<Long> list = new ArrayList<>();
                for (IRtcEngineEventHandler.AudioVolumeInfo info : infos) {
                    if (!isReservedUid(info.uid) && info.volume > 10) {
                        int uid = info.uid;
                        if (uid == 0) {
                            // uid 0 is the local user
                            TUser user = SelfRepository.getInstance().getSelfUser();
                            if (user != null) {
                                list.add(Long.valueOf(user.getUserId()));
                            }
                        } else {
                            list.add(Long.valueOf(uid));
                        }
                    }
                }
                if (list.size() > 0) {
                    notifySpeakingUsers(list);
                }
            }

            // Only a state of 5 with reason 3 while joined is reported as a ban; every other
            // change is ignored.
            private void handleConnectionState(int state, int reason) {
                if (engineReady && state == 5 && reason == 3) {
                    Log.i("\u72b6\u6001\u6539\u53d8", "\u5f53\u524d\u72b6\u6001 " + state + " " + reason);
                    notifyConnectionBanned();
                }
            }

            // engineReady is set before the emitter completes, so subscribers already see the
            // joined state. The field is cleared before onSuccess, so a join started from inside
            // onSuccess can store its own emitter.
            private void handleJoinSuccess() {
                engineReady = true;
                if (joinCallback != null) {
                    SingleEmitter<Boolean> callback = joinCallback;
                    joinCallback = null;
                    callback.onSuccess(Boolean.TRUE);
                }
            }

            // Resets all per-call state. views is only dropped here; removing views from their
            // parents is left to releaseViews.
            private void handleLeave() {
                engineReady = false;
                videoCall = false;
                views = null;
                recordingPath = null;
                if (leaveCallback != null) {
                    SingleEmitter<Boolean> callback = leaveCallback;
                    leaveCallback = null;
                    callback.onSuccess(Boolean.TRUE);
                }
            }

            // Runs inside the serial queue, so the notification is ordered after any pending
            // operations. It is skipped if the channel was left in the meantime.
            private void notifyRemoteVideo(int uid, int elapsed, Runnable runnable) {
                if (engineReady) {
                    notifyRemoteVideoStarted(uid, elapsed);
                }
                runnable.run();
            }

            // Only state 2 is passed on; other remote video states are ignored.
            private void handleRemoteVideoState(int state, int uid, int elapsed) {
                if (state == 2) {
                    serialQueue.enqueue(runnable -> notifyRemoteVideo(uid, elapsed, runnable));
                }
            }

            // In a video call, the first remote uid becomes the call's uid. If video is already
            // open, the local view moves to localGroup and the remote canvas is built. If video is
            // not open yet, the stored uid makes setupLocalVideo use the two-view layout later.
            private void handleUserJoined(int uid, int elapsed) {
                if (engineReady) {
                    if (videoCall && (views == null || CallViews.getUid(views) == null)) {
                        if (views == null) {
                            views = new CallViews();
                        }
                        CallViews.setUid(views, uid);
                        if (CallViews.getActivity(views) != null) {
                            swapCanvas(CallViews.getLocalCanvas(views));
                            CallViews.setRemoteCanvas(views, createRemoteCanvasView());
                        }
                    }
                    notifyUserJoined(uid, elapsed);
                }
            }

            private void handleUserOffline(int uid) {
                if (engineReady) {
                    notifyUserOffline(uid);
                }
            }

            // This and the other handlers below move work to the UI thread, so the engine state
            // fields are only changed there.
            @Override
            public void onAudioMixingStateChanged(int state, int reason) {
                super.onAudioMixingStateChanged(state, reason);
                ThreadUtils.runOnUiThread(() -> handleAudioMixingState(state, reason));
            }

            @Override
            public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] infos, int totalVolume) {
                super.onAudioVolumeIndication(infos, totalVolume);
                ThreadUtils.runOnUiThread(() -> handleVolumeIndication(infos));
            }

            @Override
            public void onConnectionStateChanged(int state, int reason) {
                ThreadUtils.runOnUiThread(() -> handleConnectionState(state, reason));
            }

            @Override
            public void onError(int err) {
                super.onError(err);
                Log.e(TAG, "IRtcEngineEventHandler onError: " + err);
            }

            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                super.onJoinChannelSuccess(channel, uid, elapsed);
                ThreadUtils.runOnUiThread(() -> handleJoinSuccess());
            }

            @Override
            public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                super.onLeaveChannel(stats);
                ThreadUtils.runOnUiThread(() -> handleLeave());
            }

            @Override
            public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
                // Events for reserved uids are dropped before they reach the UI thread.
                if (isReservedUid(uid)) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> handleRemoteVideoState(state, uid, elapsed));
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
                super.onUserJoined(uid, elapsed);
                if (isReservedUid(uid)) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> handleUserJoined(uid, elapsed));
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                if (isReservedUid(uid)) {
                    return;
                }
                ThreadUtils.runOnUiThread(() -> handleUserOffline(uid));
            }
        };
        // The native library path comes from VideoModule, which checkPluginReady loads before this
        // runs.
        config.mNativeLibPath = ServiceLocator.get(VideoModule.class).getNativeLibPath();
        RtcEngine rtcEngine = RtcEngine.create(config);
        this.engine = rtcEngine;
        if (rtcEngine != null) {
            rtcEngine.enableExtension("FaceUnity", "Effect", true);
        } else {
            Log.e(TAG, "createEngine:\u521b\u5efa\u5f15\u64ce\u5931\u8d25~ ");
        }
        // Playback volume 70, codec HEAAC_2ch and a 64000 bitrate are set on every new engine.
        this.engine.adjustPlaybackSignalVolume(70);
        this.engine.setParameters("{\"che.audio.specify.codec\":\"HEAAC_2ch\"}");
        this.engine.setParameters("{\"che.audio.codec.bitrate\":64000}");
        // Type 0 turns off aec, ns and agc; types 1 and 2 turn off aec and ns; type 3 keeps the
        // defaults; any other value is reported and keeps the defaults too. For example, the
        // default 3 changes nothing.
        int type = this.soundCardType;
        if (type != 0) {
            if (type != 1 && type != 2) {
                if (type != 3) {
                    CommonUtil.reportError("Wrong SoundCardType: " + this.soundCardType);
                }
            } else {
                this.engine.setParameters("{\"che.audio.enable.aec\":false}");
                this.engine.setParameters("{\"che.audio.enable.ns\":false}");
            }
        } else {
            this.engine.setParameters("{\"che.audio.enable.aec\":false}");
            this.engine.setParameters("{\"che.audio.enable.ns\":false}");
            this.engine.setParameters("{\"che.audio.enable.agc\":false}");
        }
        this.needsInit = false;
        this.engine.setChannelProfile(profile);
        // Volume reports, which feed handleVolumeIndication, are turned on only for profile 1,
        // every 500 ms.
        if (profile == 1) {
            this.engine.enableAudioVolumeIndication(500, 3, true);
        }
        this.engine.setAudioProfile(4, 3);
        // Registering this as the audio frame observer makes onRecordAudioFrame receive captured
        // audio.
        this.engine.registerAudioFrameObserver(this);
        this.channelProfile = profile;
        return Boolean.TRUE;
    }

    /**
     * Routes audio to the earpiece while joined; a failure is logged.
     */
    private void enableEarpiece(Runnable callback) {
        if (this.engineReady) {
            int exitStatus = this.engine.setEnableSpeakerphone(false);
            if (exitStatus != 0) {
                Log.w(TAG, "call enableEarpiece failed: " + exitStatus);
            }
        }
        callback.run();
    }

    /**
     * Routes audio to the speakerphone while joined; a failure is logged.
     */
    private void enableSpeaker(Runnable callback) {
        if (this.engineReady) {
            int exitStatus = this.engine.setEnableSpeakerphone(true);
            if (exitStatus != 0) {
                Log.w(TAG, "call enableSpeaker failed: " + exitStatus);
            }
        }
        callback.run();
    }

    /**
     * Hides the remote canvas view with GONE, which isRemoteVideoHidden checks. It fails with
     * CodedException code 1 when not joined or when there is no remote canvas.
     */
    private void hideRemoteView(SingleEmitter<Boolean> callback, Runnable runnable) {
        if (this.engineReady && views != null && CallViews.getRemoteCanvas(views) != null) {
            CallViews.getRemoteCanvas(views).view.setVisibility(View.GONE);
            callback.onSuccess(true);
        } else {
            callback.onError(new CodedException(1, Utils.getApp().getString(R.string.datacenter_http_code_failed)));
        }
        runnable.run();
    }

    private void hideRemoteViewAsync(SingleEmitter<Boolean> callback) throws Exception {
        this.serialQueue.enqueue(runnable -> hideRemoteView(callback, runnable));
    }

    /**
     * Adapter for flatMap after a leave; the leave result is not passed on.
     */
    private SingleSource<Boolean> joinVideoRoomAfterLeave(String token, String channelName, Boolean ready)
            throws Exception {
        return joinVideoRoom(token, channelName);
    }

    private void joinVideoInQueue(String token, String channelName, SingleEmitter<Boolean> emitter,
            Runnable runnable) {
        if (this.engineReady) {
            // When joined, leave and then join. The queue stays held until the whole chain ends,
            // successfully or not, so the leave runs directly: a queued one would wait forever.
            requestLeaveChannel().flatMap(ready -> joinVideoRoomAfterLeave(token, channelName, ready))
                    .doFinally(runnable::run)
                    .subscribe(emitter::onSuccess, throwable -> emitter.onError(throwable));
        } else {
            // Not joined, so it joins directly, and doFinally frees the queue once the join
            // settles.
            joinVideoRoom(token, channelName).doFinally(runnable::run)
                    .subscribe(emitter::onSuccess, throwable -> emitter.onError(throwable));
        }
    }

    private void queueJoinVideo(String token, String channelName, SingleEmitter<Boolean> emitter)
            throws Exception {
        this.serialQueue.enqueue(runnable -> joinVideoInQueue(token, channelName, emitter, runnable));
    }

    /**
     * Turns on video with an external frame source, so frames are pushed in by the app and not
     * captured by the engine. The logged-in user's id, narrowed to int, is used as the channel
     * uid.
     */
    private void joinVideoChannel(String token, String channelName, SingleEmitter<Boolean> callback)
            throws Exception {
        this.engine.enableVideo();
        this.engine.setExternalVideoSource(true, true, Constants.ExternalVideoSourceType.VIDEO_FRAME);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            callback.onError(new Exception("user not login"));
            return;
        }
        // Set before joinChannel, so handleUserJoined treats remote users in this channel as video
        // peers.
        this.videoCall = true;
        int joinChannel = this.engine.joinChannel(token, channelName, null, (int) user.getUserId());
        if (joinChannel != 0) {
            callback.onError(new Exception("call joinMatchRoom failed: " + joinChannel));
            return;
        }
        // Success waits for onJoinChannelSuccess, which completes this emitter through
        // handleJoinSuccess.
        this.joinCallback = callback;
    }

    private SingleSource<Boolean> joinVideoChannelAsync(String token, String channelName, Boolean ready)
            throws Exception {
        return Single.<Boolean>create(emitter -> joinVideoChannel(token, channelName, emitter))
                .subscribeOn(SchedulerProvider.mainThread());
    }

    private SingleSource<Boolean> joinAudioRoomAfterLeave(String token, String channelName, Boolean ready)
            throws Exception {
        return joinAudioRoom(token, channelName);
    }

    /**
     * Same leave-then-join pattern as joinVideoInQueue. The leave runs directly because this task
     * holds the queue until doFinally.
     */
    private void joinAudioInQueue(String token, String channelName, SingleEmitter<Boolean> emitter,
            Runnable runnable) {
        if (this.engineReady) {
            requestLeaveChannel().flatMap(ready -> joinAudioRoomAfterLeave(token, channelName, ready))
                    .doFinally(runnable::run)
                    .subscribe(emitter::onSuccess, throwable -> emitter.onError(throwable));
        } else {
            joinAudioRoom(token, channelName).doFinally(runnable::run)
                    .subscribe(emitter::onSuccess, throwable -> emitter.onError(throwable));
        }
    }

    private void queueJoinAudio(String token, String channelName, SingleEmitter<Boolean> emitter)
            throws Exception {
        this.serialQueue.enqueue(runnable -> joinAudioInQueue(token, channelName, emitter, runnable));
    }

    /**
     * Turns video off and leaves videoCall unchanged, so an audio join never builds remote
     * canvases.
     */
    private void joinAudioChannel(String token, String channelName, SingleEmitter<Boolean> callback)
            throws Exception {
        this.engine.disableVideo();
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user == null) {
            callback.onError(new Throwable("user not login"));
            return;
        }
        int joinChannel = this.engine.joinChannel(token, channelName, null, (int) user.getUserId());
        if (joinChannel != 0) {
            callback.onError(new Throwable("call joinMatchRoom failed: " + joinChannel));
            return;
        }
        this.joinCallback = callback;
    }

    @Override
    public void setMusicVolume(int volume) {
        // Each public control method below only queues its task, so it returns at once and runs in
        // call order.
        serialQueue.enqueue(runnable -> setMixingVolumeAsync(volume, runnable));
    }

    @Override
    @SuppressLint("CheckResult")
    public void openVideo(Activity activity, ViewGroup localGroup, ViewGroup remoteGroup,
            ViewOutlineProvider outlineProvider) {
        // Queued so that video setup cannot interleave with a join or leave still in progress.
        serialQueue.enqueue(runnable -> prepareVideo(activity, localGroup, remoteGroup, outlineProvider, runnable));
    }

    @Override
    public Single<Boolean> showRemoteVideo() {
        // The emitter is handed to the queued task, which completes it once earlier tasks are
        // done.
        return Single.<Boolean>create(this::showRemoteVideoAsync).subscribeOn(SchedulerProvider.mainThread());
    }

    @Override
    public void playMusic(String filePath, boolean loopback, int cycle) {
        serialQueue.enqueue(runnable -> startAudioMixing(filePath, loopback, cycle, runnable));
    }

    @Override
    public void startAudioRecording(String filePath) {
        // Runs right away, not through the queue. It starts only while joined and not already
        // recording, and it creates the target's directory first.
        if (this.engineReady && !isRecording()) {
            FileUtils.createOrExistsDir(FileUtils.getDirName(filePath));
            AudioRecordingConfiguration configuration = new AudioRecordingConfiguration();
            configuration.filePath = filePath;
            int startAudioRecording = this.engine.startAudioRecording(configuration);
            if (startAudioRecording != 0) {
                Log.w(TAG, "call startAudioRecording failed: " + startAudioRecording);
            } else {
                // The path is stored only when the engine accepted the start, so isRecording stays
                // false after a failed start.
                this.recordingPath = filePath;
            }
        }
    }

    @Override
    public void startPreview() {
        serialQueue.enqueue(this::startCameraPreview);
    }

    @Override
    public void stopMusic() {
        serialQueue.enqueue(this::stopAudioMixing);
    }

    @Override
    public void stopAudioRecording() {
        // recordingPath is cleared even when the engine reports a stop failure.
        if (isRecording()) {
            int stopAudioRecording = this.engine.stopAudioRecording();
            if (stopAudioRecording != 0) {
                Log.w(TAG, "call stopAudioRecording failed: " + stopAudioRecording);
            }
            this.recordingPath = null;
        }
    }

    @Override
    public void stopPreview() {
        serialQueue.enqueue(this::stopCameraPreview);
    }

    @Override
    public Single<Boolean> switchVideoViews() {
        return Single.<Boolean>create(this::switchVideoViewsAsync).subscribeOn(SchedulerProvider.mainThread());
    }

    @Override
    public void switchCamera() {
        serialQueue.enqueue(this::switchCameraInQueue);
    }

    /**
     * Completes when onLeaveChannel fires, or fails at once if leaveChannel returns non-zero. It
     * is not queued; queued tasks call it directly.
     */
    public final Single<Boolean> requestLeaveChannel() {
        return Single.<Boolean>create(this::leaveChannel).subscribeOn(SchedulerProvider.mainThread());
    }

    public void playEffect(String filePath, boolean publish) {
        serialQueue.enqueue(runnable -> playSoundEffect(filePath, publish, runnable));
    }

    /**
     * Returns the former parent so swapCanvas can tell which group the view came from, or null
     * when the view had no parent.
     */
    public final ViewGroup detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(view);
            return group;
        }
        return null;
    }

    /**
     * Has no engineReady check of its own; its callers check it, or call it from the mixing-state
     * event.
     */
    public final void adjustMixingVolume(int i) {
        int exitValue = this.engine.adjustAudioMixingVolume(i);
        if (exitValue != 0) {
            Log.w(TAG, "call setAudioMixingVolumeInternal failed: " + exitValue);
        }
    }

    /**
     * Needs views with activity, outline provider, remote group and uid all set. It adds an
     * unclipped renderer view to remoteGroup and binds it to the remote uid with render mode 1.
     */
    public final VideoCanvas createRemoteCanvasView() {
        View view = RtcEngine.CreateRendererView(CallViews.getActivity(views));
        view.setOutlineProvider(CallViews.getOutlineProvider(views));
        view.setClipToOutline(false);
        CallViews.getRemoteGroup(views).addView(view);
        VideoCanvas canvas = new VideoCanvas(view, 1, CallViews.getUid(views).intValue());
        this.engine.setupRemoteVideo(canvas);
        return canvas;
    }

    /**
     * Moves the canvas view between the local and remote groups.
     */
    public final void swapCanvas(VideoCanvas canvas) {
        View view = canvas.view;
        ViewGroup group = detachFromParent(view);
        // A view found in neither group, or without a parent, stays detached, because
        // detachFromParent has already removed it.
        if (group == CallViews.getLocalGroup(views)) {
            view.setClipToOutline(false);
            CallViews.getRemoteGroup(views).addView(view);
        } else if (group == CallViews.getRemoteGroup(views)) {
            view.setClipToOutline(true);
            CallViews.getLocalGroup(views).addView(view);
        }
    }

    public final Single<Boolean> checkPluginReady() {
        return ServiceLocator.get(VideoModule.class).load();
    }

    /**
     * Returns true at once when an engine for this profile exists. Otherwise it destroys any old
     * engine and builds a new one on the main thread after the plugin loads. For example, the
     * first call with 0 builds an engine, and a second call with 0 returns at once.
     */
    public final Single<Boolean> ensureEngine(int profile) {
        if (this.channelProfile == profile && !this.needsInit) {
            return Single.just(Boolean.TRUE);
        }
        if (this.engine != null) {
            RtcEngine.destroy();
        }
        return checkPluginReady().observeOn(SchedulerProvider.mainThread())
                .map(plugin -> createEngine(profile, plugin));
    }

    @Override
    public void setAudienceRole() {
        serialQueue.enqueue(this::becomeAudience);
    }

    @Override
    public void setBroadcasterRole() {
        serialQueue.enqueue(this::becomeBroadcaster);
    }

    @Override
    public void closeVideo() {
        serialQueue.enqueue(this::releaseViews);
    }

    @Override
    public void muteMic() {
        serialQueue.enqueue(this::closeMic);
    }

    @Override
    public void useEarpiece() {
        serialQueue.enqueue(this::enableEarpiece);
    }

    @Override
    public void useSpeaker() {
        serialQueue.enqueue(this::enableSpeaker);
    }

    public final Single<Boolean> joinVideoRoom(String token, String channelName) {
        // A video join fails at once when the video module is not ready, before any engine is
        // created.
        if (!ServiceLocator.get(VideoModule.class).isReady()) {
            return Single.error(new Exception("video call not ready"));
        }
        return ensureEngine(0).observeOn(SchedulerProvider.mainThread())
                .flatMap(ready -> joinVideoChannelAsync(token, channelName, ready));
    }

    /**
     * Audio joins skip the video module check, but they still create the engine with profile 0.
     */
    public final Single<Boolean> joinAudioRoom(String token, String channelName) {
        return ensureEngine(0).observeOn(SchedulerProvider.mainThread())
                .flatMap(ready -> joinAudioChannelAsync(token, channelName, ready));
    }

    @Override
    public Single<Boolean> hideRemoteVideo() {
        return Single.<Boolean>create(this::hideRemoteViewAsync).subscribeOn(SchedulerProvider.mainThread());
    }

    @Override
    public boolean isRemoteVideoHidden() {
        // Hidden means joined, with a remote canvas whose view is GONE; every other state reports
        // false.
        boolean ready = this.engineReady;
        boolean hidden = false;
        if (ready) {
            CallViews views = this.views;
            if (views != null && CallViews.getRemoteCanvas(views) != null
                    && CallViews.getRemoteCanvas(this.views).view.getVisibility() == View.GONE) {
                hidden = true;
            }
        }
        return hidden;
    }

    @Override
    public boolean isRemoteVideoInMainView() {
        CallViews views = this.views;
        // True while the remote view sits in the main remoteGroup, that is, it has not been
        // swapped into localGroup.
        return views != null && CallViews.getRemoteCanvas(views) != null
                && CallViews.getRemoteCanvas(this.views).view.getParent() == CallViews.getRemoteGroup(this.views);
    }

    @Override
    @SuppressLint("CheckResult")
    public Single<Boolean> joinVideoCall(String token, String channelName) {
        // The emitter is handed to the queued join task and completed when the whole join, or
        // leave and join, chain ends.
        return Single.<Boolean>create(emitter -> queueJoinVideo(token, channelName, emitter))
                .subscribeOn(SchedulerProvider.mainThread());
    }

    @Override
    @SuppressLint("CheckResult")
    public Single<Boolean> joinAudioCall(String token, String channelName) {
        return Single.<Boolean>create(emitter -> queueJoinAudio(token, channelName, emitter))
                .subscribeOn(SchedulerProvider.mainThread());
    }

    @Override
    @SuppressLint("CheckResult")
    public Single<Boolean> leaveCurrentChannel() {
        // Leaves through the queue; it resolves true at once when there is no joined channel.
        return Single.<Boolean>create(this::ensureEngineReady).subscribeOn(SchedulerProvider.mainThread());
    }

    @Override
    public void unmuteMic() {
        serialQueue.enqueue(this::openMic);
    }

    @Override
    public void pauseMusic() {
        serialQueue.enqueue(this::pauseAudioMixing);
    }

    /**
     * The observer methods from here to onPlaybackAudioFrameBeforeMixing return null parameters
     * and position 0, and their frame callbacks return true without reading the buffer.
     */
    @Override
    public AudioParams getEarMonitoringAudioParams() {
        return null;
    }

    @Override
    public AudioParams getMixedAudioParams() {
        return null;
    }

    @Override
    public int getObservedAudioFramePosition() {
        return 0;
    }

    @Override
    public AudioParams getPlaybackAudioParams() {
        return null;
    }

    @Override
    public AudioParams getRecordAudioParams() {
        return null;
    }

    @Override
    public boolean onEarMonitoringAudioFrame(int type, int samplesPerCall, int bytesPerSample, int channels,
            int samplesPerSec, ByteBuffer buffer, long renderTimeMs, int avsync_type) {
        return true;
    }

    @Override
    public boolean onMixedAudioFrame(String s, int type, int samplesPerCall, int bytesPerSample, int channels,
            int samplesPerSec, ByteBuffer buffer, long renderTimeMs, int avsync_type) {
        return true;
    }

    @Override
    public boolean onPlaybackAudioFrame(String channelId, int type, int samplesPerCall, int bytesPerSample,
            int channels, int samplesPerSec, ByteBuffer buffer, long renderTimeMs, int avsync_type) {
        return true;
    }

    @Override
    public boolean onPlaybackAudioFrameBeforeMixing(String channelId, int uid, int type, int samplesPerCall,
            int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer, long renderTimeMs,
            int avsync_type, int rtpTimestamp) {
        return true;
    }

    @Override
    public boolean onRecordAudioFrame(String channelId, int type, int samplesPerCall, int bytesPerSample,
            int channels, int samplesPerSec, ByteBuffer buffer, long renderTimeMs, int avsync_type) {
        // Copies the remaining bytes into a new array, which moves the buffer position to its
        // limit. It passes them with their format to handleRecordedAudio and returns that method's
        // result to the engine.
        int remaining = buffer.remaining();
        byte[] audioData = new byte[remaining];
        buffer.get(audioData, 0, remaining);
        return handleRecordedAudio(audioData, bytesPerSample, channels, samplesPerSec);
    }

    /**
     * Mutable holder for one video call's views. The static accessors read and write the given
     * instance, so they need a non-null holder. uid stays null until a remote user joins.
     */
    public static class CallViews {
        public Integer uid;
        public Activity activity;
        public ViewGroup localGroup;
        public ViewGroup remoteGroup;
        public ViewOutlineProvider outlineProvider;
        public VideoCanvas localCanvas;
        public VideoCanvas remoteCanvas;

        public static Activity getActivity(CallViews views) {
            return views.activity;
        }

        public static ViewGroup getLocalGroup(CallViews views) {
            return views.localGroup;
        }

        public static ViewGroup getRemoteGroup(CallViews views) {
            return views.remoteGroup;
        }

        public static VideoCanvas getLocalCanvas(CallViews views) {
            return views.localCanvas;
        }

        public static ViewOutlineProvider getOutlineProvider(CallViews views) {
            return views.outlineProvider;
        }

        public static VideoCanvas getRemoteCanvas(CallViews views) {
            return views.remoteCanvas;
        }

        public static Integer getUid(CallViews views) {
            return views.uid;
        }

        public static void setActivity(CallViews views, Activity activity) {
            views.activity = activity;
        }

        public static void setLocalGroup(CallViews views, ViewGroup localGroup) {
            views.localGroup = localGroup;
        }

        public static void setRemoteGroup(CallViews views, ViewGroup remoteGroup) {
            views.remoteGroup = remoteGroup;
        }

        public static void setLocalCanvas(CallViews views, VideoCanvas localCanvas) {
            views.localCanvas = localCanvas;
        }

        public static void setOutlineProvider(CallViews views, ViewOutlineProvider outlineProvider) {
            views.outlineProvider = outlineProvider;
        }

        public static void setRemoteCanvas(CallViews views, VideoCanvas remoteCanvas) {
            views.remoteCanvas = remoteCanvas;
        }

        public static void setUid(CallViews views, Integer uid) {
            views.uid = uid;
        }

        /**
         * Instance form of getRemoteGroup that returns the same field.
         */
        public ViewGroup remoteGroup() {
            return remoteGroup;
        }
    }
}
