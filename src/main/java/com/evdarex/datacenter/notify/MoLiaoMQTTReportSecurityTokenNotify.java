package com.evdarex.datacenter.notify;

/**
 * Notification MoLiaoMQTTReportSecurityTokenNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class MoLiaoMQTTReportSecurityTokenNotify extends BaseNotify<MoLiaoMQTTReportSecurityTokenNotify.MoLiaoMQTTReportSecurityTokenData> {
    public static class MoLiaoMQTTReportSecurityTokenData {
        private String bizId;

        public String getBizId() {
            return bizId;
        }
    }
}
