/*
 * One moment with its id, type code, author, text, time, like and comment counts, like flag, and
 * media: an image array, a video and an audio. Every field has a getter and a setter, so counts
 * and the like flag can be changed in place. Any media field not set stays null.
 */
package com.evdarex.datacenter.http.modules.business.voice.moment.content.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Data of the server's business.voice.moment.content API; the field names are the JSON names.
 */
public class DetailBean {
    private long id;
    /**
     * A plain int; this class does not check it against which of video, images and audio are
     * non-null.
     */
    private int type;
    private VideoBean video;
    private TUser user;
    /**
     * setImages stores the caller's array reference, not a copy, so later edits to that array are
     * visible here.
     */
    private ImageBean[] images;
    private AudioBean audio;
    /**
     * The accessors are getIsLike and setIsLike, so JavaBeans introspection sees a property named
     * isLike, matching the field name.
     */
    private boolean isLike;
    /**
     * Plain ints with no bound, so a setter can store a negative count.
     */
    private int likeNum;
    private int commentNum;
    /**
     * A long whose unit this class does not fix.
     */
    private long time;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VideoBean getVideo() {
        return video;
    }

    public void setVideo(VideoBean video) {
        this.video = video;
    }

    public TUser getUser() {
        return user;
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    public ImageBean[] getImages() {
        return images;
    }

    public void setImages(ImageBean[] images) {
        this.images = images;
    }

    public AudioBean getAudio() {
        return audio;
    }

    public void setAudio(AudioBean audio) {
        this.audio = audio;
    }

    public boolean getIsLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
