/*
 * Adds no fields; its constructor passes the moment id and comment straight to
 * CommentCreatedEvent.
 */
package app.holder;

import app.model2.CommentList;

/**
 * Event bus event: comment added.
 */
public class CommentAddedEvent extends CommentCreatedEvent {
    public CommentAddedEvent(long momentId, CommentList.CommentEntry comment) {
        super(momentId, comment);
    }
}
