/*
 * Keeps the current sing-round detail and drives audio to match it. Each setDetail picks the
 * engine role by whether the user is a player, then sets mic, music, recording and a timer by
 * round status, and posts DetailChangedEvent. listenForLikes fetches like info once per room,
 * pairs it with the like gift's price and stores both on the detail. In status 6, the user whose
 * id equals the bonus value records the round to a file, and a timer before the end runs
 * recognition and submits the result if the round is unchanged. Clearing the detail resets audio
 * and deletes recorded files in the background.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import io.reactivex.disposables.Disposable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GiftGoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.LikeInfoBean;

import app.util.FileUtils;

import functions.Consumers;

import app.lantaren.sing.VoiceSingApi;

import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.conversation2.MusicRecognizer;

import util.CommonUtil;
import storage.StoragePaths;

import startup.AudioEngine;
import startup.AudioEngineManager;

import app.model2.RoomState;
import app.model2.SingRoundInfo;

import schedulers.SchedulerProvider;

import app.holder.DetailChangedEvent;
import app.holder.RateChangedEvent;

import app.shop.GoodsApi;

import io.reactivex.SingleSource;
import io.reactivex.SingleEmitter;
import io.reactivex.Single;

public class SingRoomLikeManager extends BaseCallManager {
    public static final String TAG = "oi";

    /**
     * Created lazily by getInstance with double-checked locking; volatile so no thread sees a
     * partly built instance.
     */
    public static volatile SingRoomLikeManager instance;

    public SingRoundInfo detail = null;
    /**
     * URL of the track this manager started, or null. It lets setAudioUrl skip replaying the same
     * track and stopAudio stop only when something is playing.
     */
    public String currentUrl = null;
    /**
     * Pending advance timer; null when none is scheduled and after it fires or fails.
     */
    public Disposable timer = null;
    public LikeTask likeTask = null;

    /**
     * Ties the room a like request was made for to its subscription, so listenForLikes can tell
     * whether a request already runs for the current room.
     */
    public static class LikeTask {
        public RoomState room;
        public Disposable disposable;
    }

    public SingRoomLikeManager() {
        super();
    }

    public static SingRoomLikeManager getInstance() {
        if (instance == null) {
            synchronized (SingRoomLikeManager.class) {
                if (instance == null) {
                    instance = new SingRoomLikeManager();
                }
            }
        }
        return instance;
    }

    public SingRoundInfo getDetail() {
        return detail;
    }

    @SuppressLint("CheckResult")
    public void setDetail(SingRoundInfo detail) {
        // Carries over like info, rate and note path set earlier, so a refreshed detail keeps them
        // and listenForLikes is not called again.
        if (this.detail != null && detail != null) {
            detail.setLikeInfo(this.detail.getLikeInfo());
            detail.setRate(this.detail.getRate());
            detail.setNote(this.detail.getNote());
        }
        // Kept before the overwrite so status 6 can tell a new round from a repeat of the same
        // one.
        final SingRoundInfo previous = this.detail;
        this.detail = detail;

        final AudioEngine audio = AudioEngineManager.getInstance().getAudioEngine();
        if (detail != null) {
            final TUser self = SelfRepository.getInstance().getSelfUser();
            // isSlient becomes true when the signed-in user is among the round's players. Players
            // broadcast and everyone else listens, and with no self user nobody matches.
            boolean isSlient = false;
            for (DetailBean.PlayerBean player : detail.getPlayers()) {
                if (self != null && player.getUser().getUserId() == self.getUserId()) {
                    isSlient = true;
                    break;
                }
            }
            if (isSlient) {
                audio.setBroadcasterRole();
            } else {
                audio.setAudienceRole();
            }

            // 1, 2 and 9 set the mic by getRevealed; 3, 7 and 8 mute; 4 and 5 mute and loop the
            // song; 6 records for the bonus user. Every case except 4 and 5 stops the music. All
            // cases except the bonus user in 6 clear the note, stop recording and cancel the
            // timer.
            switch (detail.getStatus()) {
                case 1:
                case 2:
                case 9: {
                    if (detail.getRevealed()) {
                        audio.unmuteMic();
                    } else {
                        audio.muteMic();
                    }
                    stopAudio();
                    detail.setNote(null);
                    audio.stopAudioRecording();
                    cancelTimer();

                    break;
                }
                case 3:
                case 7:
                case 8:
                    audio.muteMic();
                    stopAudio();
                    detail.setNote(null);
                    audio.stopAudioRecording();
                    cancelTimer();

                    break;
                case 4:
                case 5: {
                    audio.muteMic();

                    //noinspection ConstantConditions
                    final String url = CommonUtil.joinUrl(ConfigManager.getInstance()
                                    .getCachedApiConfig().getFileServerUrl(),
                            detail.getSong().getSys().getUrl());
                    setAudioUrl(url);
                    detail.setNote(null);
                    audio.stopAudioRecording();
                    cancelTimer();

                    break;
                }
                case 6: {
                    final TUser selfUser = SelfRepository.getInstance().getSelfUser();
                    if (selfUser != null && detail.getBonus() == selfUser.getUserId()) {
                        audio.unmuteMic();
                        // A recording path under the current room is made once per round, because
                        // the note carried over from the previous detail stays non-null.
                        if (detail.getNote() == null) {
                            final String path = StoragePaths.createAudioPath(RoomManager.getInstance()
                                    .getCurrentRoom().getRoom().getId());
                            detail.setNote(path);
                            audio.startAudioRecording(path);
                        }
                        // Armed only when status, start or end time changed, so repeated pushes of
                        // one round do not reset it. Example: end 60000 and server time 30000
                        // leave 30000 > 15000, so the timer fires after 60000 - 5000 - 30000 =
                        // 25000 ms, five seconds before the end. With only 10000 ms left, no timer
                        // is set.
                        if (!isSameDetail(previous, detail)) {
                            final long delay = ConfigManager.getInstance().getServerTime();
                            if (detail.getEndTime() - delay > 15000L) {
                                startAdvanceTimer(detail.getEndTime() - 5000L - delay);
                            }
                        }
                    } else {
                        audio.muteMic();
                        detail.setNote(null);
                        audio.stopAudioRecording();
                        cancelTimer();
                    }

                    stopAudio();

                    break;
                }
                default:
                    CommonUtil.showToast("Wrong state: " + detail.getStatus());
                    break;
            }

            // Since setDetail carries like info across details, one fetch serves the whole round.
            if (detail.getLikeInfo() == null) {
                listenForLikes();
            }
        } else {
            // With the detail cleared: audience role and muted mic, like request and timer
            // cancelled, recording stopped. Recorded files are then deleted on the io scheduler,
            // and failures are only logged.
            audio.setAudienceRole();
            audio.muteMic();
            if (likeTask != null) {
                likeTask.disposable.dispose();
                likeTask = null;
            }
            audio.stopAudioRecording();
            cancelTimer();

            Single
                    .create(SingRoomLikeManager::removeAudioFiles)
                    .subscribeOn(SchedulerProvider.io())
                    .subscribe(
                            Consumers.nothing(),
                            (err) -> onRemoveFilesError(err)
                    );
        }

        // Posted on every call, including for a null detail.
        getClient().post(new DetailChangedEvent(detail));
    }

    /**
     * One request per room. It returns if a request for the same RoomState object is running,
     * disposes one for a different room, and drops any request when no room is current.
     */
    public final void listenForLikes() {
        final RoomState room = RoomManager.getInstance().getCurrentRoom();
        if (room == null) {
            if (likeTask != null) {
                likeTask.disposable.dispose();
                likeTask = null;
            }
            return;
        } else if (likeTask != null) {
            if (likeTask.room == room) {
                return;
            }
            likeTask.disposable.dispose();
            likeTask = null;
        }
        final LikeTask task = new LikeTask();
        likeTask = task;
        task.room = room;
        // Fetches like info, then the goods for its gift id, and delivers the pair on
        // RoomManager's scheduler.
        task.disposable = VoiceSingApi.getLikeInfo()
                .flatMap(SingRoomLikeManager::loadGiftGoods)
                .observeOn(RoomManager.getInstance().scheduler)
                .subscribe(
                        (result) -> applyLikeInfo(room, result),
                        (err) -> onLikeInfoError(err)
                );
    }

    /**
     * Packs like info and the first gift entry's goods into an array that applyLikeInfo reads at
     * index 0 and 1. An empty gift array throws here and fails the request.
     */
    public static Object[] pairLikeWithGoods(final LikeInfoBean like,
                                              final GiftGoodsBean goods) throws Exception {
        return new Object[]{like, goods.getGifts()[0].getGoods()};
    }

    public static SingleSource<Object[]> loadGiftGoods(final LikeInfoBean data) throws Exception {
        return GoodsApi
                .fetchGiftGoods(Collections.singletonList(data.getGiftId()))
                .map((goods) -> pairLikeWithGoods(data, goods));
    }

    /**
     * Drops the answer if the room changed or the detail was cleared meanwhile. Otherwise it
     * stores the like info and uses the goods price as rate, or 0 when no goods came back.
     */
    private void applyLikeInfo(RoomState room, Object[] result) throws Exception {
        likeTask = null;

        final LikeInfoBean data = (LikeInfoBean) result[0];
        final GoodsInfoBean goods = (GoodsInfoBean) result[1];
        if (room != RoomManager.getInstance().getCurrentRoom() || detail == null) {
            return;
        }

        detail.setLikeInfo(data);
        if (goods == null) {
            detail.setRate(0);
        } else {
            detail.setRate(goods.getPrice());
        }
        getClient().post(new RateChangedEvent());
    }

    public static void onRemoveFilesError(Throwable err) throws Exception {
        Log.e(TAG, "remove audio record files exception", err);
    }

    /**
     * Deletes each path StoragePaths lists as an audio file.
     */
    public static void removeAudioFiles(SingleEmitter<Boolean> emitter) throws Exception {
        for (String path : StoragePaths.getAudioFiles()) {
            FileUtils.deleteFile(path);
        }
    }

    /**
     * Submits the recognition result for the current room only if the round that armed the timer
     * still matches the stored detail by status and times. Otherwise, or with no room, the result
     * just passes through.
     */
    private SingleSource<?> fetchLikeGoods(SingRoundInfo detail, Boolean result) throws Exception {
        if (isSameDetail(detail, this.detail)) {
            final RoomState room = RoomManager.getInstance().getCurrentRoom();
            if (room != null) {
                return VoiceSingApi.submitResult(room.getRoom().getId(), result);
            }
        }
        return Single.just(result);
    }

    /**
     * The same URL does nothing. A different one stops the current track first, and an empty or
     * null URL leaves nothing playing. Otherwise it sets music volume 100 and starts the URL.
     */
    public final void setAudioUrl(String url) {
        if (Objects.equals(currentUrl, url)) {
            return;
        }
        stopAudio();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        currentUrl = url;
        final AudioEngine audio = AudioEngineManager.getInstance().getAudioEngine();
        audio.setMusicVolume(100);
        audio.playMusic(url, true, 1);
    }

    /**
     * Stops engine music only when this manager started a track, and clears currentUrl so the same
     * URL can play again later.
     */
    public final void stopAudio() {
        if (currentUrl == null) {
            return;
        }
        currentUrl = null;
        AudioEngineManager.getInstance().getAudioEngine().stopMusic();
    }

    @SuppressLint("CheckResult")
    public final void startAdvanceTimer(long delay) {
        // Replaces any pending timer, so onTimerTick runs once, after delay milliseconds, on
        // RoomManager's scheduler.
        cancelTimer();
        timer = Single
                .timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(RoomManager.getInstance().scheduler)
                .subscribe(
                        (result) -> onTimerTick(result),
                        (err) -> onTimerError(err)
                );
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.dispose();
            timer = null;
        }
    }

    /**
     * Clears the field first because the timer has completed. If the detail has a song and a note
     * (the recording path), MusicRecognizer runs on that file with the song name, and the result
     * goes to fetchLikeGoods with the detail captured now.
     */
    private void onTimerTick(Long result) throws Exception {
        timer = null;
        final SingRoundInfo detail = this.detail;
        if (detail != null && detail.getSong() != null) {
            final String hash = detail.getNote();
            if (hash != null) {
                MusicRecognizer.getInstance()
                        .recognize(hash, detail.getSong().getName())
                        .observeOn(RoomManager.getInstance().scheduler)
                        .flatMap((res) -> fetchLikeGoods(detail, res))
                        .subscribe(
                                Consumers.nothing(),
                                (err) -> onIdentifyError(err)
                        );
            }
        }
    }

    private void onTimerError(Throwable err) throws Exception {
        timer = null;
        Log.e(TAG, "startAdvanceTimer exception", err);
    }

    private void onLikeInfoError(Throwable err) throws Exception {
        likeTask = null;
        Log.e(TAG, "updateLikeInfo exception", err);
    }

    public static void onIdentifyError(Throwable err) throws Exception {
        Log.e(TAG, "identify exception", err);
    }

    /**
     * Two details are the same round when both are null, are the same object, or share status,
     * start time and end time. No other field is compared.
     */
    public final boolean isSameDetail(SingRoundInfo a, SingRoundInfo b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.getStatus() == b.getStatus() &&
                a.getStartTime() == b.getStartTime() &&
                a.getEndTime() == b.getEndTime();
    }

}
