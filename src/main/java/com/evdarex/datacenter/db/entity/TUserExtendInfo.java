/*
 * Holds a user's extended profile, keyed by userId, through plain getters and setters.
 */
package com.evdarex.datacenter.db.entity;

import java.util.List;

/**
 * A user's extended profile ({@code userExtendInfo} table): places, dictionary attributes and tags.
 */
public class TUserExtendInfo {
    private long userId;
    private String province;
    private String city;
    private String hometown;
    private long[] attributes;
    private List<String> tags;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    /**
     * Returns the stored array itself, not a copy, so changing an element through the result
     * changes this entity; the value is null until set.
     */
    public long[] getAttributes() {
        return attributes;
    }

    public void setAttributes(long[] attributes) {
        this.attributes = attributes;
    }

    /**
     * The same holds for the list: setTags keeps the caller's list, so later changes to that list
     * show here.
     */
    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
