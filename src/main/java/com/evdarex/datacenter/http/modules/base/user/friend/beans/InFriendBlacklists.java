package com.evdarex.datacenter.http.modules.base.user.friend.beans;

/**
 * Data of the server's base.user.friend API; the field names are the JSON names.
 */
public class InFriendBlacklists {
    private boolean inFriendBlacklist;

    public boolean getInFriendBlacklist() {
        return inFriendBlacklist;
    }
}
