/*
 * Holds the per-conversation flag for whether the video tip was closed, keyed by conversation id,
 * with plain getters and setters.
 */
package com.evdarex.datacenter.db.entity;

/**
 * Local state of one conversation, keyed by its conversation id ({@code conversation} table).
 */
public class TConversation {
    private String conversationId;
    /**
     * Defaults to false, so a conversation built with the no-argument constructor reads its tip as
     * not closed.
     */
    private boolean isVideoTipClosed;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean getIsVideoTipClosed() {
        return isVideoTipClosed;
    }

    public void setIsVideoTipClosed(boolean isVideoTipClosed) {
        this.isVideoTipClosed = isVideoTipClosed;
    }

    public TConversation() {
    }

    public TConversation(String conversationId, boolean isVideoTipClosed) {
        this.conversationId = conversationId;
        this.isVideoTipClosed = isVideoTipClosed;
    }
}
