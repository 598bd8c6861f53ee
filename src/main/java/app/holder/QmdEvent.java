/*
 * Carries a user id as a boxed Long, which may be null.
 */
package app.holder;

/**
 * Event bus event: qmd.
 */
public class QmdEvent {
    public final Long userId;

    public QmdEvent(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }
}
