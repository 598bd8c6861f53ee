/*
 * Represents one comment: its author as a TUser, its text, like and reply counts, a like flag and
 * a time. Unlike the read-only reply beans it has setters, so code can build or update one
 * locally.
 */
package com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Data of the server's business.voice.moment.comment API; the field names are the JSON names.
 */
public class DetailBean {
    private long id;
    private TUser user;
    private String content;
    /**
     * likeNum, replyNum and isLike have setters but no getters in this class. Code can change
     * them, but only reflective access such as JSON serialization reads them back.
     */
    private int likeNum;
    private int replyNum;
    private boolean isLike;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    /**
     * Named setIsLike after the field, rather than the usual setLike form for a boolean.
     */
    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
