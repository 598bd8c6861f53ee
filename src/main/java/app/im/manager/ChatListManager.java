package app.im.manager;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;

import java.lang.ref.WeakReference;

/**
 * Knows the message list of the chat on screen, so that a message row whose data arrived later
 * can be shown again. The chat screen attaches its adapter and detaches it when it closes.
 */
public class ChatListManager {

    public static ChatListManager instance;

    public WeakReference<MessageListAdapter> adapter = new WeakReference<>(null);

    public static synchronized ChatListManager getInstance() {
        if (instance == null) {
            instance = new ChatListManager();
        }
        return instance;
    }

    public void attach(MessageListAdapter adapter) {
        this.adapter = new WeakReference<>(adapter);
    }

    public void detach(MessageListAdapter adapter) {
        if (this.adapter.get() == adapter) {
            this.adapter = new WeakReference<>(null);
        }
    }

    /** Binds the row of the item again, if the item is in the list on screen. */
    public void notifyItemChanged(Object item) {
        MessageListAdapter current = adapter.get();
        if (current == null) {
            return;
        }
        int position = current.getData().indexOf(item);
        if (position >= 0) {
            current.notifyItemChanged(position);
        }
    }
}
