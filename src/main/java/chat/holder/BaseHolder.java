package chat.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;

import java.util.List;

import payload.BasePayload;

/**
 * Base of the chat list's row holders: keeps the row view, the shared display settings, the
 * list's adapter and the row click listener, and binds one message at its position.
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {
    /** The row view. */
    public View itemView;
    public MessageLayoutUI.Properties properties = MessageLayoutUI.Properties.getInstance();
    /** The list this row belongs to; set by the adapter. */
    public MessageListAdapter adapter;
    /** Receives taps on the row's content; set by the adapter. */
    public OnItemClickListener clickListener;

    public BaseHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /**
     * Shows the message at the position. A non-empty payload list asks for a partial update.
     */
    public abstract void bind(BasePayload message, int position, List<Object> payloads);

    /**
     * Taps on a row's content.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position, BasePayload message);

        void onLongClick(View view, int position, BasePayload message);
    }
}
