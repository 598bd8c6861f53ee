/*
 * Describes a gift sent in a room: the gift, count, room id, rank, price, level and a host and
 * guest user. The same fields also describe a gift box through alias setters, so setId and
 * setRoomId, setUser and setHost, setGiftNum and setCount, setState and setLevel, setOpenUsers and
 * setRank, and setWinner and setGuest each write one shared field.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public class GiftOrder {
    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public int getCount() {
        return count;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getRank() {
        return rank;
    }

    public double getPrice() {
        return price;
    }

    public int getLevel() {
        return level;
    }

    public TUser getHost() {
        return host;
    }

    public TUser getGuest() {
        return guest;
    }

    public void setGift(ConfigBean.GiftBean gift) {
        this.gift = gift;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setHost(TUser host) {
        this.host = host;
    }

    public void setGuest(TUser guest) {
        this.guest = guest;
    }

    /**
     * As a box, the id is kept as roomId, its creator as host, its gift count as count, its state
     * as level, its opener count as rank and its winner as guest.
     */
    public long getId() {
        // Returns the same value as getRoomId.
        return roomId;
    }

    public void setId(long id) {
        this.roomId = id;
    }

    public void setUser(TUser user) {
        this.host = user;
    }

    public void setGiftNum(int giftNum) {
        this.count = giftNum;
    }

    /**
     * An object filled as a box reports its state through getLevel; for example, setState(2) makes
     * getLevel return 2.
     */
    public void setState(int state) {
        this.level = state;
    }

    public void setOpenUsers(int openUsers) {
        // Stored in rank, so getRank on a box gives the opener count rather than a position.
        this.rank = openUsers;
    }

    public void setWinner(TUser winner) {
        this.guest = winner;
    }

    public long roomId;
    public ConfigBean.GiftBean gift;
    public int count;
    /**
     * Not aliased by any box setter, so it keeps 0.0 on an object filled only as a box.
     */
    public double price;
    public int level;
    public int rank;
    public TUser host;
    public TUser guest;
}
