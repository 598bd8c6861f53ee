/*
 * Carries one int total of unread items, set by the constructor and returned by getTotalUnreadNum.
 */
package app.holder;

/**
 * Event bus event: conversation unread.
 */
public class ConversationUnreadEvent {
    public final int totalUnreadNum;

    public ConversationUnreadEvent(int totalUnreadNum) {
        this.totalUnreadNum = totalUnreadNum;
    }

    public int getTotalUnreadNum() {
        return totalUnreadNum;
    }
}
