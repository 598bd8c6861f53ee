package com.evdarex.datacenter.notify;

/**
 * The common envelope of MQTT and IM notifications: {"type": op code, "time": server time,
 * "data": the payload of the subclass's data type}.
 */
public class BaseNotify<T> {
    private int type;
    private long time;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
