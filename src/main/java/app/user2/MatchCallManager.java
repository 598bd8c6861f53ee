/*
 * Drives random matching. requestMatch asks for microphone, camera and storage permissions, then
 * asks the server to start a match and records it. Server notifies later either turn the held
 * match into a voice or video call or time it out. The pending match and the state field move
 * together: state 1 while a match is held and 0 otherwise, and each real change of state is posted
 * as MoLiaoMatchStateChangedEvent. Login, call, call-request and recommend-call events also drop
 * the match locally, but none of them reach this instance until registerListeners has run.
 */
package app.user2;

import android.util.Log;

import result.ApiResult;

import app.holder.LogoutEvent;
import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.MessageEvent;
import app.holder.MoLiaoRecommendVideoCallStateChangedEvent;
import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.MoLiaoServerStateChangedEvent;

import startup.StringRes;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.match.beans.StartBean;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMatchTimeoutNotify;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

import match.MatchApi;

import util.CommonUtil;

import app.model2.CountWithExpiry;
import app.model2.VideoCallInfo;
import app.model2.VoiceCallInfo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.MessageService;

import app.inject.ServiceLocator;

public class MatchCallManager extends BaseCallManager implements NotifyListener {

    public static final String TAG = "k3";

    public static volatile MatchCallManager instance;

    // 0: idle, 1: matching
    public int state = 0;

    /**
     * Set together with state 1 by createMatch, and cleared together with state 0 on every other
     * path in this class.
     */
    public CountWithExpiry match;

    /**
     * Holds the call-start subscriptions made in onNotify, so onLogout can cancel a call start
     * that is still in progress.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static MatchCallManager getInstance() {
        if (MatchCallManager.instance == null) {
            synchronized (MatchCallManager.class) {
                if (MatchCallManager.instance == null) {
                    MatchCallManager.instance = new MatchCallManager();
                }
            }
        }
        return MatchCallManager.instance;
    }

    @Override
    public void onNotify(int type, MessageEvent e) {
        // Only these two notify types are handled; any other type is ignored.
        switch (type) {
            case 7001:
                MoLiaoCallSuccessNotify moLiaoCallSuccessNotify = new Gson().fromJson(e.getContent(), MoLiaoCallSuccessNotify.class);
                CountWithExpiry match = getMatch();
                // With no pending match the notify is dropped and not reposted, so a success that
                // arrives after stopMatch or a timeout starts no call.
                if (match != null) {
                    // The type given to requestMatch picks the call: 1 builds a VoiceCallInfo for
                    // MoLiaoCallManager, and 2 builds a VideoCallInfo for CallManager.
                    switch (match.getType()) {
                        case 1: {
                            VoiceCallInfo voiceCallInfo = new VoiceCallInfo();
                            voiceCallInfo.setCallId(moLiaoCallSuccessNotify.getData().getCallId());
                            TUser selfUser = SelfRepository.getInstance().getSelfUser();
                            // Direction is 0 only when the notify's user id equals the logged-in
                            // user's id, otherwise 1. For example, notify id 42 with self id 42
                            // gives 0, and self id 7 gives 1; a null id or no self user also gives
                            // 1.
                            voiceCallInfo.setDirection(moLiaoCallSuccessNotify.getData().getUserId() != null && selfUser != null && moLiaoCallSuccessNotify.getData().getUserId().longValue() == selfUser.getUserId() ? 0 : 1);
                            voiceCallInfo.setOtherUserId(moLiaoCallSuccessNotify.getData().getUser().getUserId());
                            voiceCallInfo.setStatus(0);
                            voiceCallInfo.setVoice(moLiaoCallSuccessNotify.getData().getVoice());
                            // The subscription goes into disposables so that a logout can cancel
                            // it; errors only reach the log.
                            disposables.add(MoLiaoCallManager.getInstance().startCall(voiceCallInfo).subscribe(Functions.emptyConsumer(), MatchCallManager::logMatchStartError));
                            break;
                        }
                        case 2: {
                            VideoCallInfo videoCallInfo = new VideoCallInfo();
                            videoCallInfo.setCallId(moLiaoCallSuccessNotify.getData().getCallId());
                            TUser selfUser = SelfRepository.getInstance().getSelfUser();
                            videoCallInfo.setDirection(moLiaoCallSuccessNotify.getData().getUserId() != null && selfUser != null && moLiaoCallSuccessNotify.getData().getUserId().longValue() == selfUser.getUserId() ? 0 : 1);
                            videoCallInfo.setOtherUserId(moLiaoCallSuccessNotify.getData().getUser().getUserId());
                            videoCallInfo.setStatus(0);
                            videoCallInfo.setVideo(moLiaoCallSuccessNotify.getData().getVideo());
                            disposables.add(CallManager.getInstance().startCall(videoCallInfo).subscribe(Functions.emptyConsumer(), MatchCallManager::logCallStartError));
                            break;
                        }
                        // An unknown type is reported, but the code still goes on to clear the
                        // match below, so state does not stay at 1.
                        default: {
                            CommonUtil.reportError("Wrong type: " + match.getType());
                            break;
                        }
                    }
                    // The match is cleared before the notify is reposted, so subscribers reading
                    // getMatch or state see the match as finished.
                    this.match = null;
                    setState(0);
                    getClient().post(moLiaoCallSuccessNotify);
                }
                break;
            case 1001010:
                MoLiaoMQTTMatchTimeoutNotify moLiaoMQTTMatchTimeoutNotify = new Gson().fromJson(e.getContent(), MoLiaoMQTTMatchTimeoutNotify.class);
                CountWithExpiry currentMatch = getMatch();
                if (currentMatch != null) {
                    // Only a timeout for the match held now clears it. For example, with held id
                    // 12, a notify for id 11 changes nothing.
                    if (currentMatch.getMatchId() == moLiaoMQTTMatchTimeoutNotify.getData().getMatchId()) {
                        this.match = null;
                        setState(0);
                        getClient().post(moLiaoMQTTMatchTimeoutNotify);
                    }
                }
                break;
        }

    }

    public CountWithExpiry getMatch() {
        return match;
    }

    /**
     * Emits false without contacting the server when permissions are refused, and true once the
     * server has accepted and the match is recorded. Errors from the permission request, the room
     * check or MatchApi arrive as errors.
     */
    public Single<Boolean> requestMatch(int type) {
        return ServiceLocator
                .get(MessageService.class)
                .requestPermissions("MICROPHONE", "CAMERA", "STORAGE")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(b -> startMatch(type, b));
    }

    /**
     * Asks for the permissions a call needs (microphone, camera, storage) before calling a user;
     * type is the call type the caller is about to start.
     */
    public Single<Boolean> checkCallPermission(int type) {
        // Same permission request as requestMatch, but nothing is started; the result arrives on
        // the main thread.
        return ServiceLocator
                .get(MessageService.class)
                .requestPermissions("MICROPHONE", "CAMERA", "STORAGE")
                .observeOn(AndroidSchedulers.mainThread());
    }

    private SingleSource<Boolean> startMatch(int type, Boolean permissionsGranted) throws Exception {
        if (!Boolean.TRUE.equals(permissionsGranted)) {
            return Single.just(false);
        }
        // Matching is refused while RoomManager holds a room; the Error is thrown inside the
        // flatMap, so the Single from requestMatch fails with it.
        if (RoomManager.getInstance().getCurrentRoom() != null) {
            throw new Error(Utils.getApp().getString(StringRes.error_already_in_agora_room));
        }
        return MatchApi
                .startMatch(type)
                .observeOn(AndroidSchedulers.mainThread())
                .map(b -> createMatch(type, b));
    }

    /**
     * Runs on the main thread after the server accepts. The server's match id is kept so that a
     * later timeout notify can be checked against it.
     */
    private Boolean createMatch(int matchType, StartBean b) throws Exception {
        CountWithExpiry match = new CountWithExpiry();
        match.setType(matchType);
        match.setMatchId(b.getMatchId());
        this.match = match;
        setState(1);
        return true;
    }

    /**
     * Call this once after getInstance. The constructor registers nothing, so until then no
     * notify, login, call or logout event reaches this manager.
     */
    public void registerListeners() {
        LoginManager.getInstance().addListener(this);
        CallRequestManager.getInstance().getClient().register(this);
        CallOrderManager.getInstance().getClient().register(this);
        RecommendVideoCallManager.getInstance().getClient().register(this);
        LoginManager.getInstance().getClient().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoServerStateChanged(MoLiaoServerStateChangedEvent e) {
        // This drops the match locally only; no cancel request goes to the server.
        if (e.getState() == 1) {
            match = null;
            setState(0);
        }
    }

    /**
     * Both start-error handlers only log, with the same message.
     */
    public static void logMatchStartError(Throwable e) throws Exception {
        Log.e(TAG, "joinRoom exception", e);
    }

    public static void logCallStartError(Throwable e) throws Exception {
        Log.e(TAG, "joinRoom exception", e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallStateChanged(MoLiaoCallStateChangedEvent e) {
        // A state-1 event clears the pending match unless CallRequestManager's record type is 1.
        if (e.getState() == 1) {
            if (CallRequestManager.getInstance().getCallRecord().getType() != 1) {
                match = null;
                setState(0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoRecommendVideoCallStateChanged(MoLiaoRecommendVideoCallStateChangedEvent e) {
        if (e.getState() == 1) {
            match = null;
            setState(0);
        }
    }

    /**
     * Cancels on the server first. resetMatch runs only on success, so a failed cancel leaves the
     * match and state 1 in place and hands the error to the subscriber.
     */
    public Single<Boolean> stopMatch() {
        return MatchApi
                .cancelMatch()
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::resetMatch);
    }

    private Boolean resetMatch(ApiResult b) throws Exception {
        match = null;
        setState(0);
        return true;
    }

    /**
     * Because of the early return, the many reset paths that set 0 while already idle post
     * nothing.
     */
    public final void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        getClient().post(new MoLiaoMatchStateChangedEvent(state));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent e) {
        // A disposed CompositeDisposable also disposes anything added to it later, so it is
        // replaced after disposing to keep later call starts alive. When it is empty it is left as
        // is.
        if (disposables.size() > 0) {
            disposables.dispose();
            disposables = new CompositeDisposable();
        }
        match = null;
        setState(0);
    }
}
