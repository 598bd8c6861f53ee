package app.state;

/**
 * Whether system notifications for new messages are held back for now (for example while a
 * call screen is showing). Each block is lifted by its own unblock.
 */
public class NotificationGate {

    public static NotificationGate instance;

    public int blockCount;

    public static synchronized NotificationGate getInstance() {
        if (instance == null) {
            instance = new NotificationGate();
        }
        return instance;
    }

    public synchronized void block() {
        blockCount++;
    }

    public synchronized void unblock() {
        if (blockCount > 0) {
            blockCount--;
        }
    }

    public synchronized boolean isBlocked() {
        return blockCount > 0;
    }
}
