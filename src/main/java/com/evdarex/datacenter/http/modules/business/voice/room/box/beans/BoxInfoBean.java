package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

/**
 * Data of the server's business.voice.room.box API; the field names are the JSON names.
 */
public class BoxInfoBean {
    private long giftId;
    private long id;
    private String user;
    private int giftNum;
    private int state;
    private boolean openUsers;
    private String winner;

    public long getGiftId() {
        return giftId;
    }

    public long getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getState() {
        return state;
    }

    public boolean getOpenUsers() {
        return openUsers;
    }

    public String getWinner() {
        return winner;
    }
}
