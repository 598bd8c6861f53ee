/*
 * Describes one reply: its id, author, text, a like count, a like flag, a time and a target user.
 * Code fills the fields through setters, and likeMum and isLike have setters only. The nested
 * TargetBean holds a user id and nick name that can only be read.
 */
package com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Data of the server's business.voice.moment.reply API; the field names are the JSON names.
 */
public class DetailBean {
    private TUser user;
    private String content;
    private int likeMum;
    /**
     * Written by setIsLike; the setter keeps the field's "is" prefix in its name.
     */
    private boolean isLike;
    private long time;
    /**
     * Uses the same TUser type as the author field, not the nested TargetBean.
     */
    private TUser target;
    private long id;

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLikeMum(int likeMum) {
        this.likeMum = likeMum;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public TUser getTarget() {
        return target;
    }

    public void setTarget(TUser target) {
        this.target = target;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Both fields have getters but no setters, so values can only arrive through reflective
     * population.
     */
    public static class TargetBean {
        private long userId;
        private String nickName;

        public long getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
