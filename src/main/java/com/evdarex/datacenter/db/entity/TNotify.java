package com.evdarex.datacenter.db.entity;

/**
 * A stored system notification ({@code notify} table): its type, the time it came and its JSON data.
 */
public class TNotify {
    private long id;
    private long time;
    private int type;
    private String data;
    private boolean isRead;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * Same as setIsRead, under the name the callers use.
     */
    public void setRead(boolean read) {
        this.isRead = read;
    }
}
