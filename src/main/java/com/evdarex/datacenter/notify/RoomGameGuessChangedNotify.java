package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;

/**
 * Room push: the guess game's state changed; the data is the game's new detail.
 */
public class RoomGameGuessChangedNotify extends BaseNotify<DetailBean> {
}
