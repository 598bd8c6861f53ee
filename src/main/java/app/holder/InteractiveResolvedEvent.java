/*
 * Delivers the UserEvent an interactive item resolved to; subscribers read it from the field or
 * the getter.
 */
package app.holder;

import app.model2.UserEvent;

/**
 * Event bus event: interactive resolved.
 */
public class InteractiveResolvedEvent {
    public final UserEvent userEvent;

    public InteractiveResolvedEvent(UserEvent userEvent) {
        this.userEvent = userEvent;
    }

    public UserEvent getUserEvent() {
        return userEvent;
    }
}
