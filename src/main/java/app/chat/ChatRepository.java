package app.chat;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import app.error2.CodedException;

import io.reactivex.Single;

/**
 * The chat messages stored on this device by the IM SDK.
 */
public class ChatRepository {
    private static volatile ChatRepository instance;

    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes every IM conversation with its stored messages. Emits true once all deletions are
     * requested; an IM error fails with its code and description.
     */
    public Single<Boolean> deleteAll() {
        return Single.create(emitter -> V2TIMManager.getConversationManager().getConversationList(0, Integer.MAX_VALUE,
                new V2TIMValueCallback<V2TIMConversationResult>() {
                    @Override
                    public void onSuccess(V2TIMConversationResult result) {
                        for (V2TIMConversation conversation : result.getConversationList()) {
                            V2TIMManager.getConversationManager().deleteConversation(conversation.getConversationID(), null);
                        }
                        emitter.onSuccess(true);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        emitter.onError(new CodedException(code, desc));
                    }
                }));
    }
}
