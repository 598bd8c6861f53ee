package com.evdarex.datacenter.notify;

/**
 * Notification CycleSystemNoticeChangedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class CycleSystemNoticeChangedNotify extends BaseNotify<CycleSystemNoticeChangedNotify.CycleSystemNoticeChangedData> {
    public static class CycleSystemNoticeChangedData {
    }
}
