package app.holder;

/**
 * Event bus event: conversation total unread num changed.
 */
public class ConversationTotalUnreadNumChangedEvent {
    public final int totalUnreadNum;

    public ConversationTotalUnreadNumChangedEvent(int totalUnreadNum) {
        this.totalUnreadNum = totalUnreadNum;
    }

    public int getTotalUnreadNum() {
        return totalUnreadNum;
    }
}
