package chat;

/**
 * Remembers the user the current call screen is with, or null when no call screen is in front.
 */
public class ChatTargetManager {
    public static volatile ChatTargetManager instance;
    public volatile Long targetUserId;

    public static ChatTargetManager getInstance() {
        if (instance == null) {
            synchronized (ChatTargetManager.class) {
                if (instance == null) {
                    instance = new ChatTargetManager();
                }
            }
        }
        return instance;
    }

    public Long getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(Long targetUserId) {
        this.targetUserId = targetUserId;
    }
}
