/*
 * Read-only description of one room box: its id, the gift and count it holds, a user, a state
 * code, an open-user count and a winner. No setters or constructor exist, so instances are filled
 * reflectively.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Data of the server's business.voice.room.box API; the field names are the JSON names.
 */
public class BoxInfoBean {
    private long giftId;
    private long id;
    private TUser user;
    private int giftNum;
    /**
     * An int code whose values are not defined in this class.
     */
    private int state;
    private int openUsers;
    private TUser winner;

    public long getGiftId() {
        return giftId;
    }

    public long getId() {
        return id;
    }

    public TUser getUser() {
        return user;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getState() {
        return state;
    }

    public int getOpenUsers() {
        return openUsers;
    }

    public TUser getWinner() {
        return winner;
    }
}
