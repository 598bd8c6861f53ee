/*
 * Mutable holder for one user's ranking entry: avatar, nickname, title, a rate, the user id and a
 * time, a balance and a rank position.
 */
package app.rank.data;

public class RankUserInfo {
    public String avatar, nickname;
    public String title;
    /**
     * Boxed Double, so it starts as null, and getRate returns that null. Unboxing it into a double
     * then throws NullPointerException.
     */
    public Double rate;
    public long userId, time;
    public double balance;
    /**
     * Stays 0 until setRank is called or the field is written directly.
     */
    public int rank;

    public String getAvatar() {
        return avatar;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public long getTime() {
        return time;
    }

    public Double getRate() {
        return rate;
    }

    public double getBalance() {
        return balance;
    }

    public int getRank() {
        return rank;
    }

    /**
     * title has a setter but no getter, so it can only be read through the public field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRate(Double rate) {
        this.rate = rate;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
