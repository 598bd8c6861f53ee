package com.evdarex.datacenter.notify;

/**
 * Notification SYSTokenInvalidNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class SYSTokenInvalidNotify extends BaseNotify<SYSTokenInvalidNotify.SYSTokenInvalidData> {
    public static class SYSTokenInvalidData {
    }
}
