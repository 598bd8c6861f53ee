/*
 * Delivers a newly added message as a BaseKeyedEntity; subscribers get the same object that was
 * posted.
 */
package app.holder;

import app.model2.BaseKeyedEntity;

/**
 * Event bus event: message added.
 */
public class MessageAddedEvent {
    public final BaseKeyedEntity entity;

    public MessageAddedEvent(BaseKeyedEntity entity) {
        this.entity = entity;
    }

    public BaseKeyedEntity getEntity() {
        return entity;
    }
}
