package com.evdarex.datacenter.db.entity;

/**
 * An IM group the signed-in user belongs to; the {@code imgrouplist} table keeps only its id.
 */
public class TIMGroupList {
    private long groupId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
