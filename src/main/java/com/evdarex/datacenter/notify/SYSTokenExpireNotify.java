package com.evdarex.datacenter.notify;

/**
 * Notification SYSTokenExpireNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class SYSTokenExpireNotify extends BaseNotify<SYSTokenExpireNotify.SYSTokenExpireData> {
    public static class SYSTokenExpireData {
    }
}
