/*
 * Holds one IM group's ids, name and avatar through plain getters and setters; nothing validates
 * the values.
 */
package com.evdarex.datacenter.db.entity;

/**
 * An IM group's name and avatar, as the {@code imgroup} table stores them.
 */
public class TIMGroup {
    /**
     * Keeps a numeric groupId beside a string imId; nothing here checks that the two match, so
     * callers set both.
     */
    private long groupId;
    private String imId;
    private String groupName;
    private String groupAvatar;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }
}
