/*
 * Holds one interaction record on a moment: its row id, time, type, read flag and the ids of the
 * users and items involved, through plain getters and setters.
 */
package com.evdarex.datacenter.db.entity;

/**
 * A stored moment interaction ({@code interactive} table): a like, comment or reply on a moment.
 */
public class TInteractive {
    private long id;
    private long time;
    private boolean isRead;
    private int type;
    /**
     * Boxed, like interactiveId and srcId, so these three can be null when the record lacks them;
     * momentId and id are primitives and read 0 when unset.
     */
    private Long userId;
    private long momentId;
    private Long interactiveId;
    private Long srcId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public long getMomentId() {
        return momentId;
    }

    public void setMomentId(long momentId) {
        this.momentId = momentId;
    }

    public Long getInteractiveId() {
        return interactiveId;
    }

    public void setInteractiveId(Long interactiveId) {
        this.interactiveId = interactiveId;
    }

    public Long getSrcId() {
        return srcId;
    }

    public void setSrcId(Long srcId) {
        this.srcId = srcId;
    }

    /**
     * Same as setIsRead, under the name the callers use.
     */
    public void setRead(boolean read) {
        // Writes the same field as setIsRead, so getIsRead reflects whichever of the two was
        // called last.
        this.isRead = read;
    }
}
