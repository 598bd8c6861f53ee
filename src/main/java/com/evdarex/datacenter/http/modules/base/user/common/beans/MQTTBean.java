/*
 * Carries MQTT connection details: token, server URL and port, client id, username and expiry
 * time. There are getters only, and a numeric field that is never set reads as 0.
 */
package com.evdarex.datacenter.http.modules.base.user.common.beans;

/**
 * Data of the server's base.user.common API; the field names are the JSON names.
 */
public class MQTTBean {
    private String token;
    private String serverUrl;
    private int port;
    private long clientId;
    private String username;
    private long expireTime;

    public String getToken() {
        return token;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getPort() {
        return port;
    }

    public long getClientId() {
        return clientId;
    }

    public String getUsername() {
        return username;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
