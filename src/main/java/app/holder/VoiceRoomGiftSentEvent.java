/*
 * Event that carries the Data part of a RoomGiftSentNotify for a gift sent in a voice room, stored
 * as passed.
 */
package app.holder;

import com.evdarex.datacenter.notify.RoomGiftSentNotify;

/**
 * Event bus event: voice room gift sent.
 */
public class VoiceRoomGiftSentEvent {
    public final RoomGiftSentNotify.Data data;

    public VoiceRoomGiftSentEvent(RoomGiftSentNotify.Data data) {
        this.data = data;
    }

    public RoomGiftSentNotify.Data getData() {
        return data;
    }
}
