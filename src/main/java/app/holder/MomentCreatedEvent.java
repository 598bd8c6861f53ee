/*
 * Delivers the content of a newly created moment to subscribers, as the same object passed in.
 */
package app.holder;

import app.model2.MomentContent;

/**
 * Event bus event: moment created.
 */
public class MomentCreatedEvent {
    public final MomentContent content;

    public MomentCreatedEvent(MomentContent content) {
        this.content = content;
    }

    public MomentContent getContent() {
        return content;
    }
}
