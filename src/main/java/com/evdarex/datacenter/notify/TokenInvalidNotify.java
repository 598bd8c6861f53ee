package com.evdarex.datacenter.notify;

import java.util.List;

/**
 * Notification TokenInvalidNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class TokenInvalidNotify extends BaseNotify<TokenInvalidNotify.TokenInvalidData> {
    public static class TokenInvalidData {
        private List<String> tokens;
        private String punishInfo;

        public List<String> getTokens() {
            return tokens;
        }

        public String getPunishInfo() {
            return punishInfo;
        }
    }
}
