/*
 * Tracks the current guess game round and reacts to each new round state. updateState keeps the
 * like info and rate from the previous state, drives the GuessTimer based on whether the self user
 * is a player, opens or closes StreamBuffer by round status, loads missing like info for the
 * current room and posts a ResultHolder. Like info loads in two steps, like info and then the
 * price of its gift, tracked in likeSubscription. The result is written into the shared state
 * field and GuessClearedEvent is posted. Each new instance hands itself to StreamBuffer as its
 * source.
 */
package app.user2;

import android.annotation.SuppressLint;
import android.util.Log;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GiftGoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeInfoBean;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;

import java.util.Collections;

import util.CommonUtil;

import io.reactivex.disposables.Disposable;

import startup.AppInitializer;
import startup.GuessTimer;

import app.conversation2.StreamBuffer;
import app.guess.PlayGuessApi;
import app.shop.GoodsApi;
import app.model2.GuessRoundInfo;
import app.model2.RoomState;

import app.holder.GuessClearedEvent;
import app.holder.ResultHolder;

import io.reactivex.SingleSource;

/**
 * 猜词游戏状态管理
 */
public class GameGuessLikeManager extends BaseCallManager implements StreamBuffer.Source {
    public static final String TAG = "ci";

    public static volatile GameGuessLikeManager instance = null;

    /**
     * Current round, or null when there is none; updateState replaces it and onLikeInfoLoaded
     * updates it in place.
     */
    public GuessRoundInfo state;
    /**
     * The like info request in flight and the room it was started for; null when no request is
     * running.
     */
    public LikeSubscription likeSubscription;

    /**
     * 单例模式
     */
    public static GameGuessLikeManager getInstance() {
        if (null == instance) {
            synchronized (GameGuessLikeManager.class) {
                if (null == instance) {
                    instance = new GameGuessLikeManager();
                }
            }
        }
        return instance;
    }

    public GameGuessLikeManager() {
        // Initialize the buffer source
        StreamBuffer.getInstance().setSource(this);
    }

    public GuessRoundInfo getState() {
        return state;
    }

    /**
     * 判断数据变化
     */
    public final boolean isSameState(GuessRoundInfo oldState, GuessRoundInfo newState) {
        // Compares only status, start time and end time, so states that differ only in players or
        // bonus count as the same. Identical references match, two nulls included; exactly one
        // null does not.
        if (oldState == newState) {
            return true;
        }
        if (oldState == null || newState == null) {
            return false;
        }
        return (oldState.getStatus() == newState.getStatus()
                && oldState.getStartTime() == newState.getStartTime()
                && oldState.getEndTime() == newState.getEndTime());
    }

    public void postGuessPassed(RoomGameGuessPassedNotify notify) {
        getClient().post(notify);
    }

    public void postGuessShowed(RoomGameGuessShowedNotify notify) {
        getClient().post(notify);
    }

    /**
     * 更新数据，主要操作方法
     */
    @SuppressLint("CheckResult")
    public void updateState(GuessRoundInfo _state) {

        GuessRoundInfo oldState = this.state;
        GuessRoundInfo newState = _state;

        // Copies like info and rate from the previous state, replacing whatever the new state
        // carried. If the previous state had no like info, the new one has none either, and a load
        // starts below.
        if (oldState != null && newState != null) {
            newState.setLikeInfo(oldState.getLikeInfo());
            newState.setRate(oldState.getRate());
        }

        this.state = newState;

        GuessTimer timer = AppInitializer.getInstance().getListener();
        if (newState != null) {
            TUser self = SelfRepository.getInstance().getSelfUser();
            boolean selfInvolved = false;
            // getPlayers() must be non-null. With no self user nobody matches, and the self user
            // counts as not involved.
            for (DetailBean.PlayerBean player : newState.getPlayers()) {
                if (self != null && player.getUser().getUserId() == self.getUserId()) {
                    selfInvolved = true;
                    break;
                }
            }

            // For a player the timer is started, then stopped again at once while the round is not
            // revealed; for anyone else it is cancelled.
            if (selfInvolved) {
                timer.startTimer();
                if (!newState.getRevealed()) {
                    timer.stopTimer();
                }
            } else {
                timer.cancelTimer();
            }
            // Statuses 1 to 3 and 5 to 7 close the buffer. Status 4 opens it only for a revealed
            // round the self user plays in, and only when status or times changed: bonus 42 with
            // self id 42 opens mode 0, and any other bonus opens mode 1. Any other value is
            // logged.
            switch (newState.getStatus()) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                    cancelPendingCountdown();
                    cancelPendingRound();
                    break;
                case 4:
                    if (selfInvolved && newState.getRevealed()) {
                        if (!isSameState(oldState, newState)) {
                            if (self != null && newState.getBonus() == self.getUserId()) {
                                schedulePositiveTimer();
                            } else {
                                scheduleNegativeTimer();
                            }
                        }
                    } else {
                        cancelPendingCountdown();
                        cancelPendingRound();
                    }
                    break;
                default:
                    CommonUtil.log("Wrong state: " + newState.getStatus());
                    break;
            }

            // Runs for every non-null state, including those whose status reached the default
            // branch.
            if (newState.getLikeInfo() == null) {
                subscribeLikeInfo();
            }
        } else {
            // No round: cancel and stop the timer, close the buffer and drop any pending like
            // request.
            timer.cancelTimer();
            timer.stopTimer();
            cancelPendingCountdown();
            cancelPendingRound();
            if (likeSubscription != null) {
                likeSubscription.disposable.dispose();
                likeSubscription = null;
            }
        }

        // Posted on every call, including when the new state is null.
        getClient().post(new ResultHolder(newState));
    }

    /**
     * state must be non-null. Both schedule methods close the buffer before opening it with the
     * current note and round.
     */
    public final void scheduleNegativeTimer() {
        cancelPendingRound();
        StreamBuffer.getInstance().open(1, state.getNote(), state.getRound());
    }

    public final void schedulePositiveTimer() {
        cancelPendingCountdown();
        StreamBuffer.getInstance().open(0, state.getNote(), state.getRound());
    }

    public final void cancelPendingRound() {
        StreamBuffer.getInstance().checkClosed();
    }

    public final void cancelPendingCountdown() {
        StreamBuffer.getInstance().checkClosed();
    }

    /**
     * 获取当前房间的点赞信息
     */
    public final void subscribeLikeInfo() {
        // Rooms are compared by reference. With no room, any pending request is dropped. A pending
        // request for the same room keeps running and nothing new starts. A pending request for
        // another room is disposed and replaced.
        RoomState currentRoom = RoomManager.getInstance().getCurrentRoom();
        if (currentRoom == null) {
            if (likeSubscription != null) {
                likeSubscription.disposable.dispose();
                likeSubscription = null;
            }
        } else {
            if (likeSubscription != null) {
                if (likeSubscription.currentRoom == currentRoom) {
                    return;
                }
                likeSubscription.disposable.dispose();
                likeSubscription = null;
            }
            likeSubscription = new LikeSubscription();
            likeSubscription.currentRoom = currentRoom;
            // Results are delivered on RoomManager's scheduler.
            likeSubscription.disposable = PlayGuessApi.fetchLikeInfo()
                    .flatMap(likeInfo -> fetchLikeGoods(likeInfo))
                    .observeOn(RoomManager.getInstance().scheduler)
                    .subscribe(
                            result -> onLikeInfoLoaded(currentRoom, result),
                            throwable -> onLikeInfoError(throwable)
                    );
        }
    }

    public static SingleSource<Object[]> fetchLikeGoods(LikeInfoBean likeInfo) throws Exception {
        return GoodsApi.fetchGiftGoods(Collections.singletonList(likeInfo.getGiftId()))
                .map(goods -> pairLikeInfoWithGoods(likeInfo, goods));
    }

    public static Object[] pairLikeInfoWithGoods(LikeInfoBean likeInfo, GiftGoodsBean giftGoods) throws Exception {
        // Takes the goods of the first gift; an empty gifts array throws inside map and ends in
        // onLikeInfoError.
        return new Object[]{likeInfo, giftGoods.getGifts()[0].getGoods()};
    }

    /**
     * Discards the result if the room changed or the round ended in the meantime. Null goods gives
     * a rate of 0.0; otherwise the rate is the goods price.
     */
    private void onLikeInfoLoaded(RoomState currentRoom, Object[] results) throws Exception {
        likeSubscription = null;
        LikeInfoBean likeInfo = (LikeInfoBean) results[0];
        GoodsInfoBean goods = (GoodsInfoBean) results[1];

        if (currentRoom != RoomManager.getInstance().getCurrentRoom()) {
            return;
        }
        GuessRoundInfo state = this.state;
        if (state == null) {
            return;
        }
        state.setLikeInfo(likeInfo);
        if (goods == null) {
            state.setRate(0.0);
        } else {
            state.setRate(goods.getPrice());
        }
        getClient().post(new GuessClearedEvent());
    }

    /**
     * Clearing likeSubscription lets the next updateState without like info start a new request.
     */
    private void onLikeInfoError(Throwable throwable) throws Exception {
        likeSubscription = null;
        Log.e(TAG, "updateLikeInfo exception", throwable);
    }

    /**
     * Pairs the Disposable with the room it was made for, so subscribeLikeInfo can tell whether a
     * running request still applies.
     */
    public static class LikeSubscription {
        public Disposable disposable;
        public RoomState currentRoom;

        public LikeSubscription() {
        }
    }
}
