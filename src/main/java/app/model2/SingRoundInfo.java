/*
 * Holds the state of one sing-game round as plain fields: status, timing, players and seats,
 * bonus, readiness, ranking, seat index, song, like info, rate, note, singer, a success text and
 * round counters. The fields are independent: playerCount is not derived from players.size(), and
 * round is not checked against totalRound. ready, ranking, seatIndex, seats, singer, singSuccess,
 * totalRound and playerCount have setters but no getters here.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.LikeInfoBean;

import java.util.List;

public class SingRoundInfo {
    public int status;
    public long startTime;
    public long endTime;
    public int playerCount;
    /**
     * PlayerBean here is the one from the sing-package DetailBean, not the guess-package one that
     * GuessRoundInfo uses.
     */
    public List<DetailBean.PlayerBean> players;
    /**
     * bonus is a boxed Long that stays null until set; unboxing a null from getBonus into a long
     * throws NullPointerException.
     */
    public Long bonus;
    /**
     * ready is a boxed Boolean, so it has three states: null when never set, true and false.
     */
    public Boolean ready;
    public int ranking;
    public int seatIndex;
    public DetailBean.SongBean song;
    public boolean revealed;
    public int round;
    public LikeInfoBean likeInfo;
    public double rate;
    public String note;
    /**
     * seats is typed List<Object>, so readers must cast each element; unlike players, it carries
     * no element type.
     */
    public List<Object> seats;
    public long singer;
    public String singSuccess;
    public int totalRound;

    public void setSeats(List<Object> seats) {
        this.seats = seats;
    }

    public void setSinger(long singer) {
        this.singer = singer;
    }

    public void setSingSuccess(String singSuccess) {
        this.singSuccess = singSuccess;
    }

    public void setTotalRound(int totalRound) {
        this.totalRound = totalRound;
    }

    public String getNote() {
        return this.note;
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

    public List<DetailBean.PlayerBean> getPlayers() {
        return this.players;
    }

    public Long getBonus() {
        return this.bonus;
    }

    public DetailBean.SongBean getSong() {
        return this.song;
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

    public int getRound() {
        return this.round;
    }

    public void setNote(String str) {
        this.note = str;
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

    public void setPlayers(List<DetailBean.PlayerBean> list) {
        this.players = list;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public void setReady(Boolean bool) {
        this.ready = bool;
    }

    public void setBonus(Long bonus) {
        this.bonus = bonus;
    }

    public void setSong(DetailBean.SongBean songBean) {
        this.song = songBean;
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

    public void setRound(int round) {
        this.round = round;
    }

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }
}
