/*
 * Holds one entry of a ranking list: a cover, one user or a pair of users, a count, a rank, ids, a
 * link, a duration and an intimacy value. All fields are public. showId, id and duration have no
 * getter, and cover and id have no setter.
 */
package app.rank2;

import com.evdarex.datacenter.db.entity.TUser;

public class HomeRankListBean {

    public String cover;
    public TUser user;
    public long num;
    public String showId;
    public long id;
    public int rank;
    public TUser otherUser;
    public String url;
    public long duration;
    public double intimacy;

    public double getIntimacy() {
        return intimacy;
    }

    public void setIntimacy(double intimacy) {
        this.intimacy = intimacy;
    }

    public String getCover() {
        return cover;
    }

    public TUser getUser() {
        return user;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public TUser getOtherUser() {
        return otherUser;
    }

    public void setOtherUser(TUser otherUser) {
        this.otherUser = otherUser;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Quotes the three string fields and prints the users through TUser's own toString, so a null
     * field shows as null.
     */
    @Override
    public String toString() {
        return "HomeRankListBean{" +
                "cover='" + cover + '\'' +
                ", user=" + user +
                ", num=" + num +
                ", showId='" + showId + '\'' +
                ", id=" + id +
                ", rank=" + rank +
                ", otherUser=" + otherUser +
                ", url='" + url + '\'' +
                ", duration=" + duration +
                ", intimacy=" + intimacy +
                '}';
    }
}
