/*
 * Wraps the instant-messaging SDK's callback-based group history query in an RxJava Single. The
 * Single first resolves the world room id, then queries that group's history.
 */
package com.evdarex.sliao.manager.world.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import app.error2.CodedException;
import im.talrivex.TalriVexManager;
import io.reactivex.Single;

/**
 * Loads the history of the world (square) chat room.
 */
public class WorldMessageManager {

    public static WorldMessageManager instance;

    /**
     * Created lazily on the first call; synchronized, so concurrent first calls share one
     * instance.
     */
    public static synchronized WorldMessageManager getInstance() {
        if (instance == null) {
            instance = new WorldMessageManager();
        }
        return instance;
    }

    /** Up to count messages older than lastMessage (null: the newest), newest first. */
    public Single<List<V2TIMMessage>> loadMessages(V2TIMMessage lastMessage, int count) {
        // Nothing runs until the Single is subscribed, and each subscription resolves the room id
        // and queries again. An SDK failure arrives as a CodedException carrying the SDK's code
        // and text.
        return TalriVexManager.getInstance().getTalriVexRoomId()
                .flatMap(roomId -> Single.<List<V2TIMMessage>>create(emitter ->
                        V2TIMManager.getMessageManager().getGroupHistoryMessageList(roomId, count, lastMessage,
                                new V2TIMValueCallback<List<V2TIMMessage>>() {
                                    @Override
                                    public void onSuccess(List<V2TIMMessage> messages) {
                                        emitter.onSuccess(messages);
                                    }

                                    @Override
                                    public void onError(int code, String desc) {
                                        emitter.onError(new CodedException(code, desc));
                                    }
                                })));
    }
}
