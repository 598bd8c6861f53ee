/*
 * Holds one chat item for a list: a title, a sender, text, an attachment and the underlying
 * V2TIMMessage, plus an id, a type code and read and deleted flags. The same fields also carry
 * conversation-list data through alias accessors, so each pair (conversation id and text,
 * timestamp and id, unread count and type, muted and read, pinned and deleted) reads and writes
 * one shared field, and writing through either name changes both. ChatSender and ChatAttachment
 * alias the same way: city onto nickname, and the portrait and mention flag onto url and cached.
 * The copy constructors give a copy its own sender and attachment objects, but what those objects
 * hold is shared by reference.
 */
package app.model2;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;

import java.util.Set;

public class ChatMessage {
    public CharSequence getTitle() {
        return title;
    }

    public ChatSender getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public ChatAttachment getAttachment() {
        return attachment;
    }

    public V2TIMMessage getMessage() {
        return message;
    }

    /**
     * Boxed Long, so it is null on an item built with the no-argument constructor until setId or
     * setTimestamp runs; unboxing it unchecked throws NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSender(ChatSender sender) {
        this.sender = sender;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAttachment(ChatAttachment attachment) {
        this.attachment = attachment;
    }

    public void setMessage(V2TIMMessage message) {
        this.message = message;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The conversation id (the list's key) is kept as text, the last message summary as title, its
     * time in milliseconds as id, the unread count as type, the muted flag as read and the pinned
     * flag as deleted; the list adapter reads them there.
     */
    public String getConversationId() {
        return text;
    }

    public void setConversationId(String conversationId) {
        // Overwrites any message text already stored, because both names write the same field.
        this.text = conversationId;
    }

    public Long getTimestamp() {
        return id;
    }

    public void setTimestamp(long timestamp) {
        // Autoboxes the primitive into the id field, so after this call getId returns the same
        // value and is no longer null.
        this.id = timestamp;
    }

    public int getUnreadCount() {
        return type;
    }

    public void setUnreadCount(int unreadCount) {
        // Shares the type field, so an item given an unread count of 3 also reports getType() as
        // 3.
        this.type = unreadCount;
    }

    public boolean isMuted() {
        return read;
    }

    public void setMuted(boolean muted) {
        // Shares read, so setMuted(true) makes isRead return true as well.
        this.read = muted;
    }

    public boolean isPinned() {
        return deleted;
    }

    public void setPinned(boolean pinned) {
        // Shares deleted, so a pinned row also reports isDeleted() as true.
        this.deleted = pinned;
    }

    public static class ChatSender {
        public TUser getUser() {
            return user;
        }

        public String getNickname() {
            return nickname;
        }

        public boolean isOnline() {
            return online;
        }

        public Double getScore() {
            return score;
        }

        public Set<String> getTags() {
            return tags;
        }

        public void setTags(Set<String> tags) {
            this.tags = tags;
        }

        public void setScore(Double score) {
            this.score = score;
        }

        /**
         * Whether the sender has an intimacy score above zero with the signed-in user.
         */
        public boolean hasNewIntimacy() {
            // Null counts as no intimacy: a null score gives false, 0.0 gives false and 0.5 gives
            // true.
            return score != null && score > 0.0;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        /**
         * The user's city is kept as nickname, which the list shows in the city view.
         */
        public String getCity() {
            return nickname;
        }

        public void setCity(String city) {
            // Replaces the nickname, so a sender given a city no longer reports its nickname.
            this.nickname = city;
        }

        public TUser user;
        public Double score;
        public Set<String> tags;
        public String nickname;
        public boolean online;


        public ChatSender() {

        }

        /**
         * Copies field by field, so the new sender points at the same TUser and the same tags Set,
         * and a tag added through either sender shows in both. A null argument throws
         * NullPointerException.
         */
        public ChatSender(ChatSender other) {
            this.user = other.getUser();
            this.nickname = other.getNickname();
            this.online = other.isOnline();
            this.score = other.getScore();
            this.tags = other.getTags();
        }
    }

    public static class ChatAttachment {
        public boolean isCached() {
            return cached;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public long getSize() {
            return size;
        }

        public int getDuration() {
            return duration;
        }

        public String getName() {
            return name;
        }

        public Long getFamilyId() {
            return familyId;
        }

        public void setFamilyId(Long familyId) {
            this.familyId = familyId;
        }

        /**
         * A family group's portrait is kept as url and its "someone mentioned you" flag as cached.
         */
        public String getPortrait() {
            return url;
        }

        public void setPortrait(String portrait) {
            // Writes the same field as setUrl, so a portrait replaces any stored file url.
            this.url = portrait;
        }

        public void setHasAtMessage(boolean hasAtMessage) {
            // Stored in cached, so setHasAtMessage(true) makes isCached return true.
            this.cached = hasAtMessage;
        }

        /**
         * Copies all six fields one by one; a null argument throws NullPointerException.
         */
        public ChatAttachment(ChatAttachment other) {
            this.size = other.getSize();
            this.name = other.getName();
            this.url = other.getUrl();
            this.duration = other.getDuration();
            this.cached = other.isCached();
            this.familyId = other.getFamilyId();
        }

        public boolean cached;

        public String url;
        public long size;
        public int duration;
        public String name;
        /**
         * Set on a family group conversation.
         */
        public Long familyId;



        public ChatAttachment() {

        }

    }
    public CharSequence title;
    public ChatSender sender;
    public String text;
    public ChatAttachment attachment;
    public V2TIMMessage message;
    public Long id;
    public int type;
    public boolean read;
    public boolean deleted;

    /**
     * Deep-copies sender and attachment through their copy constructors when present and leaves
     * them null otherwise. Title, id and the V2TIMMessage are shared with the source by reference.
     */
    public ChatMessage(ChatMessage other) {
        this.text = other.getText();
        this.sender = other.getSender() == null ? null : new ChatSender(other.getSender());
        this.attachment = other.getAttachment() == null ? null : new ChatAttachment(other.getAttachment());
        this.id = other.getId();
        this.title = other.getTitle();
        this.type = other.getType();
        this.read = other.isRead();
        this.deleted = other.isDeleted();
        this.message = other.getMessage();
    }

    public ChatMessage() {

    }

}
