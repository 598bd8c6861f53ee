package bean;

import java.util.List;

import app.model2.ChatMessage;

/**
 * The conversation list split into its groups: all recent chats, pinned (normal) chats, muted
 * (intimacy) chats and blocked (greeting) chats.
 */
public class GroupListsBean {

    public List<ChatMessage> recent;
    public List<ChatMessage> pinned;
    public List<ChatMessage> muted;
    public List<ChatMessage> blocked;

    public List<ChatMessage> getRecent() {
        return recent;
    }

    public void setRecent(List<ChatMessage> recent) {
        this.recent = recent;
    }

    public List<ChatMessage> getPinned() {
        return pinned;
    }

    public void setPinned(List<ChatMessage> pinned) {
        this.pinned = pinned;
    }

    public List<ChatMessage> getMuted() {
        return muted;
    }

    public void setMuted(List<ChatMessage> muted) {
        this.muted = muted;
    }

    public List<ChatMessage> getBlocked() {
        return blocked;
    }

    public void setBlocked(List<ChatMessage> blocked) {
        this.blocked = blocked;
    }
}
