/*
 * Holds the state of one guess-game round as plain fields: status, timing, players and seats,
 * bonus, result, like info, rate, note, and the current player, answerer and topic. The fields are
 * not linked: playerCount is set on its own and is not derived from players.size(), and seats and
 * players are separate lists of the same PlayerBean type. timeLimit, result, playerCount, seats,
 * player, answerer, topic, topicId and playEndTime have setters but no getters here.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeInfoBean;

import java.util.List;

public class GuessRoundInfo {
    public int status;
    public long startTime;
    public long endTime;
    public int playerCount;
    public List<DetailBean.PlayerBean> players;
    /**
     * bonus is a boxed Long, so it stays null until set; unboxing a null from getBonus into a long
     * throws NullPointerException.
     */
    public Long bonus;
    public long timeLimit;
    /**
     * result is also a boxed Long, so unlike the primitive timing fields it can hold null.
     */
    public Long result;
    public String note;
    public int round;
    public boolean revealed;
    public LikeInfoBean likeInfo;
    public double rate;
    public List<DetailBean.PlayerBean> seats;
    public String player;
    public long playEndTime;
    public String answerer;
    public String topic;
    public long topicId;

    public void setSeats(List<DetailBean.PlayerBean> seats) {
        this.seats = seats;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public void setPlayEndTime(long playEndTime) {
        this.playEndTime = playEndTime;
    }

    public void setAnswerer(String answerer) {
        this.answerer = answerer;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public boolean getRevealed() {
        return this.revealed;
    }

    public double getRate() {
        return this.rate;
    }

    public LikeInfoBean getLikeInfo() {
        return this.likeInfo;
    }

    public Long getBonus() {
        return this.bonus;
    }

    public List<DetailBean.PlayerBean> getPlayers() {
        return this.players;
    }

    public int getStatus() {
        return this.status;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getNote() {
        return this.note;
    }

    public int getRound() {
        return this.round;
    }

    public void setResult(Long result) {
        this.result = result;
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setLikeInfo(LikeInfoBean likeInfoBean) {
        this.likeInfo = likeInfoBean;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setBonus(Long bonus) {
        this.bonus = bonus;
    }

    public void setPlayers(List<DetailBean.PlayerBean> list) {
        this.players = list;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setNote(String str) {
        this.note = str;
    }

    public void setRound(int round) {
        this.round = round;
    }
}
