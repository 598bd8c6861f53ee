package com.evdarex.datacenter.notify;

/**
 * The IM custom message of a type this app does not show (type 1000000); sent as a placeholder message.
 */
public class MoLiaoIMUnusedNotify extends BaseNotify<MoLiaoIMUnusedNotify.MoLiaoIMUnusedData> {
    public static final int TYPE = 1000000;

    /**
     * Sets the type and the current time; returns this notify for sending.
     */
    public MoLiaoIMUnusedNotify init() {
        setType(TYPE);
        setTime(System.currentTimeMillis());
        setData(new MoLiaoIMUnusedData());
        return this;
    }

    public static class MoLiaoIMUnusedData {
    }
}
