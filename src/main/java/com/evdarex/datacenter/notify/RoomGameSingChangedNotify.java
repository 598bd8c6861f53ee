package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;

/**
 * Room push: the sing game's state changed; the data is the game's new detail.
 */
public class RoomGameSingChangedNotify extends BaseNotify<DetailBean> {
}
