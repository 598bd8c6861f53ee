package app.im.message;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.List;

import payload.BasePayload;
import chat.holder.MessageRowViewHolder;

/**
 * 支持多类型的消息
 *
 * @param <M> 消息对象
 */
public abstract class MultiTypeMessageProvider<M extends BasePayload, N extends MessageRowViewHolder> extends BaseMessageProvider<M, N, V2TIMMessage> {

    /**
     * 获取本provider支持的消息类型（多个）
     *
     * @return 类型
     */
    public abstract List<Integer> getMessageTypes();
}
