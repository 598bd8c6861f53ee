package app.im.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiayueapp.love.R;

import java.util.List;

import payload.BasePayload;
import chat.holder.MessageRowViewHolder;

/**
 * 基础消息Provider基类
 *
 * @param <M> 消息对象
 */
public abstract class BaseMessageProvider<M extends BasePayload, N extends MessageRowViewHolder, O> {

    /**
     * 获取类型
     *
     * @return 类型
     */
    public abstract int getItemType();

    /**
     * 解析消息
     *
     * @param message 原始消息
     * @return 消息对象
     */
    public abstract M parseMessage(O message);

    /**
     * 生成ViewHolder
     *
     * @param parent 父级
     * @return ViewHolder
     */
    public abstract N createViewHolder(ViewGroup parent);

    /**
     * 布局View
     *
     * @param holder         {@link N}
     * @param data           {@link M}
     * @param position       位置
     * @param payloads       载荷
     * @return 是否已处理
     */
    public abstract boolean bindView(N holder, M data, int position, List<Object> payloads);

    /**
     * 加载ContentView
     *
     * @param parent 父级
     * @return ContentView
     */
    public View inflateContentView(ViewGroup parent) {
        // Passing the parent without attaching gives the view correct layout params but leaves
        // adding it to the caller.
        return
                LayoutInflater.from(parent.getContext()).inflate(
                R.layout.message_adapter_item_content, parent, false);
    }

    /**
     * 从窗口分离
     */
    public void onDetach() {
    }
}
