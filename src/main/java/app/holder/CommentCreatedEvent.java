/*
 * Pairs a moment id with one CommentEntry. Both fields are final, so a posted event keeps the same
 * comment reference. CommentAddedEvent extends it.
 */
package app.holder;

import app.model2.CommentList;

/**
 * Event bus event: comment created.
 */
public class CommentCreatedEvent {
    public final long momentId;
    public final CommentList.CommentEntry comment;

    public CommentCreatedEvent(long momentId, CommentList.CommentEntry comment) {
        this.momentId = momentId;
        this.comment = comment;
    }

    public long getMomentId() {
        return momentId;
    }

    public CommentList.CommentEntry getComment() {
        return comment;
    }
}
