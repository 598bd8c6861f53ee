package com.evdarex.centralhub.services.config.beans;

/**
 * The server config document: the addresses of the API, update and web pages, under "data".
 */
public class ServerConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }
}
