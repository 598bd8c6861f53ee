package com.evdarex.datacenter.http.modules.business.moliao.im.match.beans;

/**
 * Data of the server's business.moliao.im.match API; the field names are the JSON names.
 */
public class StartBean {
    private long matchId;

    public long getMatchId() {
        return matchId;
    }
}
