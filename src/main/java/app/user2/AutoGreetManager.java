/*
 * Tracks whether the automatic greeting is stopped, paused or running, and keeps that state in
 * line with the server, login, idleness and notifies. Start, stop, pause and info requests go
 * through lifecycleHelper, then move to the main thread and call updateGreetState, which records
 * the current greet id and posts a GreetStateChangedEvent when the state changes. IdleMonitor
 * callbacks pause a running greet when the user is no longer idle and restart a paused one when
 * idle returns, while EventBus events and server notifies stop it with a reason code. The rest
 * wraps greet content requests and assembles the settings view from several requests.
 */
package app.user2;

import android.util.Log;
import android.util.Pair;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RefuseVideoCountBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans.IsWithdrawBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AddAudioBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AddImageBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AddTextBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AudiosBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ImagesBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.StartBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.StopBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.TextsBean;
import com.evdarex.datacenter.notify.MoLiaoMQTTAutoGreetStoppedNotify;

import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;

import app.conversation2.IdleMonitor;

import task.SingleTaskRunner;

import org.greenrobot.eventbus.ThreadMode;

import app.store.GreetConfigCache;
import app.store.AppInfoCache;

import app.model2.SeatState;
import app.model2.ExpiringItem;
import app.model2.IntRangeItem;

import app.holder.LoginEvent;
import app.holder.LogoutEvent;
import app.holder.MessageEvent;
import app.holder.GreetStateChangedEvent;
import app.holder.CallNotifyOpenEvent;
import app.holder.ConversationTotalUnreadNumChangedEvent;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import result.ApiResult;

import greet.GreetApi;

import app.call.CallApi;

import app.upload.FileUploader;

import app.inject.ServiceLocator;

import app.account.AccountApi;

import wallet.withdraw.WithdrawApi;

/**
 * Single shared instance; subscriptions it starts from events and idle changes go into
 * disposables, so logout can cancel them together.
 */
public class AutoGreetManager extends BaseCallManager implements NotifyListener, IdleMonitor.IdleListener {
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * instance visible to other threads.
     */
    public static volatile AutoGreetManager instance;

    /**
     * Shared runner for the start, stop, pause and info requests; each of those methods hands it a
     * supplier of the request rather than subscribing to GreetApi directly.
     */
    public final SingleTaskRunner lifecycleHelper = new SingleTaskRunner();
    /**
     * onLogout disposes this and installs a new one, because a disposed CompositeDisposable
     * disposes anything added to it later.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Overwritten by every updateGreetState call, so it is null after any stop or pause and holds
     * an id only while running; onNotify compares server stop notifies against it.
     */
    public GreetId currentGreet;
    // 0 stopped, 1 paused, 2 running
    public int greetState = 0;

    public static final String TAG = "e0";

    /**
     * Registers as a listener with LoginManager and IdleMonitor and on the clients of three
     * managers, so nothing is received until the first getInstance call.
     */
    public AutoGreetManager() {
        LoginManager.getInstance().addListener(this);
        IdleMonitor.getInstance().addListener(this);
        LoginManager.getInstance().getClient().register(this);
        MainRepository.getInstance().getClient().register(this);
        NotifyManager.getInstance().getClient().register(this);
    }

    public static AutoGreetManager getInstance() {
        if (instance == null) {
            synchronized (AutoGreetManager.class) {
                if (instance == null) {
                    instance = new AutoGreetManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server for the current greet and applies it through applyGreetInfo; the emitted
     * value is always true, and failures arrive only as errors.
     */
    public Single<Boolean> fetchGreetState() {
        return lifecycleHelper.run(this::fetchAndApplyInfo);
    }

    /**
     * Only writes the local option; it neither posts a CallNotifyOpenEvent nor touches the greet.
     */
    public void setCallNotifyOpen(boolean open) {
        AppInfoCache.getInstance().setOptionThree(open);
    }

    public boolean isCallNotifyOpen() {
        return AppInfoCache.getInstance().isOptionThree();
    }

    public int getGreetState() {
        return greetState;
    }

    /**
     * Starts a greet and marks it running; if the user is not idle at that moment, applyStartBean
     * pauses it straight away.
     */
    public Single<StartBean> startGreet() {
        return lifecycleHelper.run(this::startGreetFlow);
    }

    /**
     * Stop asked for directly, reported with reason code 1.
     */
    public Single<ApiResult<StopBean>> stopGreet() {
        return stopGreetWithReason(1);
    }

    @Override
    public void onNotify(int notifyType, MessageEvent event) {
        // auto greet stopped by the server
        if (notifyType == 1001007) {
            // The payload is parsed only for this notify type; other types are ignored without
            // reading it.
            MoLiaoMQTTAutoGreetStoppedNotify notify = new Gson()
                    .fromJson(event.getPayload(), MoLiaoMQTTAutoGreetStoppedNotify.class);
            GreetId greetId = currentGreet;
            // A stop for a greet other than the current one, or one arriving while paused or
            // stopped (currentGreet null), is ignored.
            if (greetId != null && greetId.getGreetId() == notify.getData().getId()) {
                int reason = notify.getData().getReason();
                // map the server's stop reason to a local reason code
                int stopReason;
                // Server reason to local code: 10 and 810 give 5, 13 gives 4, 17 gives 7 and any
                // other value gives 0; for example reason 17 posts a stop event with reason 7.
                if (reason != 10) {
                    if (reason == 13) {
                        stopReason = 4;
                    } else if (reason == 17) {
                        stopReason = 7;
                    } else if (reason != 810) {
                        stopReason = 0;
                    } else {
                        stopReason = 5;
                    }
                } else {
                    stopReason = 5;
                }
                // No stop request is sent here, since the server already stopped the greet; only
                // local state changes.
                updateGreetState(null, 0, stopReason);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallNotifyOpenChanged(CallNotifyOpenEvent event) {
        // Reads only the cached config; with no cached config or no switch value in it, nothing
        // happens.
        ConfigBean configBean = getCachedConfig();
        // Stops with reason 6 when the switch in the cached config no longer matches the new
        // setting, e.g. config true and event false.
        if (configBean != null && configBean.getCallNotifySwitch() != null && configBean.getCallNotifySwitch().booleanValue() != event.isOpen()) {
            disposables.add(stopGreetWithReason(6).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), AutoGreetManager::logStopError));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationTotalUnreadNumChanged(ConversationTotalUnreadNumChangedEvent event) {
        ConfigBean configBean = getCachedConfig();
        // A threshold of 0 or less turns the check off; with threshold 5, a total of 6 unread
        // stops the greet with reason 8 while 5 does not.
        if (configBean != null && configBean.getUnreadMessageCount() > 0 && event.getTotalUnreadNum() > configBean.getUnreadMessageCount()) {
            disposables.add(stopGreetWithReason(8).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), AutoGreetManager::logStopUnreadError));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Re-reads the greet state from the server after each login, so a greet still running
        // there is picked up as running.
        disposables.add(fetchGreetState().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), AutoGreetManager::logRefreshError));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        // Cancels pending requests so their results cannot change state after logout; the new
        // composite keeps later adds working.
        if (disposables.size() > 0) {
            disposables.dispose();
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
        // State becomes stopped with reason 3, with no stop request sent to the server.
        updateGreetState(null, 0, 3);
    }

    public Single<AudiosBean.AudioBean> uploadAudioFile(ExpiringItem expiringFile) {
        // The scene is set on the item before upload; the uploaded file URL is then registered
        // with addAudio, using getExpiry as the duration.
        expiringFile.setScene("greet");
        return ServiceLocator.get(FileUploader.class)
                .uploadFile(expiringFile, null)
                .flatMap(file -> uploadAudio(expiringFile, file));
    }

    public Single<ImagesBean.ImageBean> uploadImageFile(IntRangeItem imageFile) {
        imageFile.setScene("greet");
        // Same two steps as audio: upload, then addImage with getMinValue and getMaxValue sent as
        // width and height.
        return ServiceLocator.get(FileUploader.class)
                .uploadFile(imageFile, null)
                .flatMap(file -> uploadImage(imageFile, file));
    }

    public Single<TextsBean.TextBean> addText(String text) {
        // The returned bean is built locally from the sent text and the new id, with state 1,
        // rather than fetched again.
        return GreetApi.addText(text)
                .map(textBean -> buildTextBean(text, textBean));
    }

    public Single<ApiResult<DeleteBean>> deleteGreet(long greetId) {
        return GreetApi.deleteGreet(greetId);
    }

    public Single<AudiosBean> getAudios() {
        return GreetApi.audios();
    }

    public Single<ImagesBean> getImages() {
        return GreetApi.images();
    }

    public Single<TextsBean> getTexts() {
        return GreetApi.texts();
    }

    // true when any text, audio or image has state 2
    public Single<Boolean> hasPendingContent() {
        // Checks texts, then audios, then images, requesting the next list only when nothing in
        // the previous one has state 2, so one to three requests are made.
        return GreetApi.texts().flatMap(AutoGreetManager::checkTextsPending);
    }

    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean> fetchConfig() {
        // Every successful fetch overwrites the cached config on the main thread, which is what
        // getCachedConfig and the event handlers read.
        return GreetApi.config()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(AutoGreetManager::saveConfig);
    }

    public com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean getCachedConfig() {
        return GreetConfigCache.getInstance().getConfig();
    }

    /**
     * Fetches only when nothing is cached; a cached config is returned as is, however old.
     */
    public Single<com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean> getConfigOrFetch() {
        com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean cached = getCachedConfig();
        if (cached == null) {
            return fetchConfig();
        }
        return Single.just(cached);
    }

    public Single<SeatState> getSettings() {
        // Always fetches, and so re-caches, a fresh config before building the settings.
        return fetchConfig().flatMap(AutoGreetManager::buildSettingsSource);
    }

    public final Single<ApiResult<StopBean>> stopGreetRequest() {
        // Pauses rather than stops: the server stop request is followed by state 1 with no greet
        // id and no reason.
        return lifecycleHelper.run(this::fetchStopIdle);
    }

    /**
     * Stores greetId even when the state is unchanged, but posts only on a change, so a repeated
     * state drops its reason; e.g. stopping with reason 6 while already stopped posts nothing.
     */
    public final void updateGreetState(GreetId greetId, int state, Integer reason) {
        currentGreet = greetId;
        if (greetState == state) {
            return;
        }
        greetState = state;
        getClient().post(new GreetStateChangedEvent(greetId, state, reason));
    }

    private Single<StartBean> startGreetFlow() throws Exception {
        return GreetApi.start()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(this::applyStartBean);
    }

    private StartBean applyStartBean(StartBean startBean) throws Exception {
        // Running is set before the idle check, so a pause that follows moves from 2 to 1 and
        // posts its own event.
        updateGreetState(new GreetId(startBean.getGreetId()), 2, null);
        if (!IdleMonitor.getInstance().isIdle()) {
            disposables.add(stopGreetRequest().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), AutoGreetManager::logStartPauseError));
        }
        return startBean;
    }

    /**
     * These handlers are the onError side of the subscriptions in this class; they only log, so a
     * failed request leaves the state as it was.
     */
    public static void logStartError(Throwable throwable) throws Exception {
        Log.e(TAG, "startAutoGreet exception", throwable);
    }

    public static void logPauseError(Throwable throwable) throws Exception {
        Log.e(TAG, "pauseAutoGreetInternal exception", throwable);
    }

    public static void logStartPauseError(Throwable throwable) throws Exception {
        Log.e(TAG, "pauseAutoGreetInternal exception", throwable);
    }

    public static void logStopUnreadError(Throwable throwable) throws Exception {
        Log.e(TAG, "stopAutoGreetInternal exception", throwable);
    }

    public static void logStopError(Throwable throwable) throws Exception {
        Log.e(TAG, "stopAutoGreetInternal exception", throwable);
    }

    private Single<Boolean> fetchAndApplyInfo() throws Exception {
        return GreetApi.info()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(this::applyGreetInfo);
    }

    private Boolean applyGreetInfo(InfoBean infoBean) throws Exception {
        // A greet id of 0 means no greet on the server, so the state becomes stopped with reason
        // 2.
        if (infoBean.getGreetId() == 0) {
            updateGreetState(null, 0, 2);
        } else {
            updateGreetState(new GreetId(infoBean.getGreetId()), 2, null);
            // As in applyStartBean, a greet found running while the user is not idle is paused at
            // once.
            if (!IdleMonitor.getInstance().isIdle()) {
                disposables.add(stopGreetRequest().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), AutoGreetManager::logPauseError));
            }
        }
        return Boolean.TRUE;
    }

    public static void logRefreshError(Throwable throwable) throws Exception {
        Log.e(TAG, "refreshAutoGreetState exception", throwable);
    }

    public static void logPauseSwitchError(Throwable throwable) throws Exception {
        Log.e(TAG, "pauseAutoGreetInternal exception", throwable);
    }

    private Single<ApiResult<StopBean>> fetchStopIdle() throws Exception {
        return GreetApi.stop()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(this::applyStopIdle);
    }

    private ApiResult<StopBean> applyStopIdle(ApiResult<StopBean> apiResult) throws Exception {
        updateGreetState(null, 1, null);
        return apiResult;
    }

    // resumes a paused greet or pauses a running one
    @Override
    public void onIdleChanged(IdleMonitor monitor, boolean idle) {
        // Idle with state 0 or 2, or not idle with state 0 or 1, does nothing; a stopped greet is
        // never restarted here.
        if (idle) {
            if (greetState == 1) {
                disposables.add(startGreet().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), AutoGreetManager::logStartError));
            }
        } else if (greetState == 2) {
            disposables.add(stopGreetRequest().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), AutoGreetManager::logPauseSwitchError));
        }
    }

    public final Single<ApiResult<StopBean>> stopGreetWithReason(int reason) {
        // Like stopGreetRequest, but ends in state 0 with the given reason; called with 1 by
        // stopGreet, 6 for the call notify switch and 8 for unread messages.
        return lifecycleHelper.run(() -> stopWithReason(reason));
    }

    private Single<ApiResult<StopBean>> stopWithReason(int reason) throws Exception {
        return GreetApi.stop()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(result -> applyStopState(reason, result));
    }

    private ApiResult<StopBean> applyStopState(int reason, ApiResult<StopBean> apiResult) throws Exception {
        updateGreetState(null, 0, reason);
        return apiResult;
    }

    /**
     * Holds the server greet id; onNotify compares it by value through getGreetId.
     */
    public static class GreetId {
        public final long greetId;

        public GreetId(long greetId) {
            this.greetId = greetId;
        }

        public long getGreetId() {
            return greetId;
        }
    }

    public static SingleSource<SeatState> buildSettingsSource(com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean configBean) throws Exception {
        // Real-person and certified states are read from the current user only if the config turns
        // either on; otherwise both flags are (false, false) with no request.
        Single<Pair<SeatState.SeatFlag, SeatState.SeatFlag>> verifySource = configBean.isRealPerson() || configBean.isCertified() ?
                SelfRepository.getInstance().fetchSelfUser().map(user -> buildVerifyPair(configBean, user)) :
                Single.just(new Pair<>(new SeatState.SeatFlag(false, false), new SeatState.SeatFlag(false, false)));
        // Computed once while the settings are assembled: the first value marks that the config
        // has a switch, the second is the current NotifyManager setting, not AppInfoCache.
        SeatState.SeatFlag callNotify = configBean.getCallNotifySwitch() == null ?
                new SeatState.SeatFlag(false, false) :
                new SeatState.SeatFlag(true, NotifyManager.getInstance().isCallNotifyOpen());
        // A limit of 0 skips the refusal count request; otherwise the count holds the limit and
        // the server's current count.
        Single<SeatState.SeatCount> videoRefuseSource = configBean.getVideoRefuseCount() == 0 ?
                Single.just(new SeatState.SeatCount(false, 0, 0)) :
                CallApi.getRefuseVideoCount()
                        .map(refuseVideoCountBean -> buildVideoRefuseCount(configBean, refuseVideoCountBean));
        // The unread count is read synchronously and cast to int; e.g. limit 10 with 3 unread
        // gives (true, 10, 3).
        SeatState.SeatCount unread = configBean.getUnreadMessageCount() == 0 ?
                new SeatState.SeatCount(false, 0, 0) :
                new SeatState.SeatCount(true, configBean.getUnreadMessageCount(), (int) MainRepository.getInstance().getUnreadCount());
        Single<SeatState.SeatFlag> withdrawSource = configBean.isWithdraw() ?
                WithdrawApi.checkWithdraw().map(AutoGreetManager::buildWithdrawFlag) :
                Single.just(new SeatState.SeatFlag(false, false));
        // Only Boolean.TRUE triggers the request; null and false both give the off flag.
        Single<SeatState.SeatFlag> newRelationSource = Boolean.TRUE.equals(configBean.getNewRelationshipLimit()) ?
                AccountApi.getRelationshipLimit()
                        .map(AutoGreetManager::buildNewRelationFlag) :
                Single.just(new SeatState.SeatFlag(false, false));
        // Waits for all four sources, and any failure fails the whole settings Single;
        // combineSettings places the values as real, certified, call notify, video refusals,
        // unread, withdraw, new relation.
        return Single.zip(
                verifySource, videoRefuseSource, withdrawSource, newRelationSource,
                (pair, a, b, c) -> combineSettings(callNotify, unread, pair, a, b, c)
        );
    }

    /**
     * Last step of the hasPendingContent chain; an empty list gives false.
     */
    public static Boolean containsPendingImage(ImagesBean imagesBean) throws Exception {
        for (ImagesBean.ImageBean image : imagesBean.getImages()) {
            if (image.getState() == 2) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Returns a ready true as soon as an audio has state 2, so the images request is skipped.
     */
    public static SingleSource checkAudiosPending(AudiosBean audiosBean) throws Exception {
        for (AudiosBean.AudioBean audio : audiosBean.getAudios()) {
            if (audio.getState() == 2) {
                return Single.just(Boolean.TRUE);
            }
        }
        return GreetApi.images()
                .map(AutoGreetManager::containsPendingImage);
    }

    /**
     * First step of the chain; a text with state 2 skips both the audio and image requests.
     */
    public static SingleSource checkTextsPending(TextsBean textsBean) throws Exception {
        for (TextsBean.TextBean text : textsBean.getTexts()) {
            if (text.getState() == 2) {
                return Single.just(Boolean.TRUE);
            }
        }
        return GreetApi.audios()
                .flatMap(AutoGreetManager::checkAudiosPending);
    }

    public static com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean saveConfig(com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean configBean) throws Exception {
        // This is also what fills the cache read by getCachedConfig.
        GreetConfigCache.getInstance().setConfig(configBean);
        return configBean;
    }

    public static Pair buildVerifyPair(com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean configBean, TUser user) throws Exception {
        // Each flag is on only when the config asks for it, and its value is then the user's own
        // real-person or certified state.
        SeatState.SeatFlag real = configBean.isRealPerson() ? new SeatState.SeatFlag(true, user.getIsRealPerson()) : new SeatState.SeatFlag(false, false);
        SeatState.SeatFlag certified = configBean.isCertified() ? new SeatState.SeatFlag(true, user.getIsCertified()) : new SeatState.SeatFlag(false, false);
        return new Pair<>(real, certified);
    }

    public static SeatState.SeatCount buildVideoRefuseCount(com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ConfigBean configBean, com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.RefuseVideoCountBean refuseVideoCountBean) throws Exception {
        return new SeatState.SeatCount(true, configBean.getVideoRefuseCount(), refuseVideoCountBean.getCount());
    }

    public static SeatState.SeatFlag buildWithdrawFlag(IsWithdrawBean isWithdrawBean) throws Exception {
        return new SeatState.SeatFlag(true, isWithdrawBean.isWithdraw());
    }

    public static SeatState.SeatFlag buildNewRelationFlag(Boolean isLimit) throws Exception {
        // Inverted: a true limit from the server gives a flag value of false.
        return new SeatState.SeatFlag(true, !isLimit);
    }

    public static SeatState combineSettings(SeatState.SeatFlag callNotify, SeatState.SeatCount unread,
                                             Pair pair, SeatState.SeatCount a, SeatState.SeatFlag b, SeatState.SeatFlag c) throws Exception {
        // pair.first is the real-person flag and pair.second the certified flag, as built by
        // buildVerifyPair or the off default.
        return new SeatState((SeatState.SeatFlag) pair.first, (SeatState.SeatFlag) pair.second, callNotify, a, unread, b, c);
    }

    public static AudiosBean.AudioBean buildAudioBean(String url, ExpiringItem expiringFile, AddAudioBean addAudioBean) throws Exception {
        AudiosBean.AudioBean audioBean = new AudiosBean.AudioBean();
        audioBean.setId(addAudioBean.getId());
        audioBean.setUrl(url);
        // Duration comes from the item's expiry, the same value sent to addAudio; state 1 is set
        // locally for the new entry.
        audioBean.setDuration(expiringFile.getExpiry());
        audioBean.setState(1);
        return audioBean;
    }

    public static SingleSource uploadAudio(ExpiringItem expiringFile, String url) throws Exception {
        return GreetApi.addAudio(url, expiringFile.getExpiry())
                .map(addAudioBean -> buildAudioBean(url, expiringFile, addAudioBean));
    }

    public static TextsBean.TextBean buildTextBean(String text, AddTextBean addTextBean) throws Exception {
        TextsBean.TextBean textBean = new TextsBean.TextBean();
        textBean.setId(addTextBean.getId());
        textBean.setText(text);
        textBean.setState(1);
        return textBean;
    }

    public static ImagesBean.ImageBean buildImageBean(String url, IntRangeItem imageFile, AddImageBean addImageBean) throws Exception {
        ImagesBean.ImageBean imageBean = new ImagesBean.ImageBean();
        imageBean.setId(addImageBean.getId());
        imageBean.setUrl(url);
        // The range item's min and max are stored as width and height, matching what uploadImage
        // sends.
        imageBean.setWidth(imageFile.getMinValue());
        imageBean.setHeight(imageFile.getMaxValue());
        imageBean.setState(1);
        return imageBean;
    }

    public static SingleSource uploadImage(IntRangeItem imageFile, String url) throws Exception {
        return GreetApi.addImage(url, imageFile.getMinValue(), imageFile.getMaxValue())
                .map(addImageBean -> buildImageBean(url, imageFile, addImageBean));
    }
}
