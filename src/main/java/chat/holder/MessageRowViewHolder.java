package chat.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayoutUI;
import com.xiayueapp.love.R;

/**
 * The holder of a chat message row (R.layout.message_adapter_item_content). A provider puts its
 * view into the bubble (setContentView and its aliases), shows it without a bubble
 * (setCustomView with setBubbleVisible(false)) or as a centred tip row (setTipContent).
 */
public class MessageRowViewHolder extends RecyclerView.ViewHolder {

    public final FrameLayout contentLayout;
    public final View bubble;
    public final View unreadDot;
    public final View anchorView;
    public final View highlightView;
    public final FrameLayout tipLayout;
    public final View rowLayout;
    public final MessageLayoutUI.Properties layoutUI = MessageLayoutUI.Properties.getInstance();

    public MessageRowViewHolder(View itemView) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.message_content_layout);
        bubble = contentLayout;
        unreadDot = itemView.findViewById(R.id.message_unread_dot);
        anchorView = itemView.findViewById(R.id.message_anchor_view);
        highlightView = itemView.findViewById(R.id.message_highlight_view);
        tipLayout = itemView.findViewById(R.id.message_tip_layout);
        rowLayout = itemView.findViewById(R.id.message_row_layout);
    }

    /** Shows the view as the message content, replacing what the bubble held. */
    public void setContentView(View view) {
        showRow();
        contentLayout.removeAllViews();
        addToContent(view);
    }

    /** Same as {@link #setContentView(View)}. */
    public void setContent(View view) {
        setContentView(view);
    }

    /** Same as {@link #setContentView(View)}. */
    public void setMessageContent(View view) {
        setContentView(view);
    }

    /** Same as {@link #setContentView(View)}; the caller decides on the bubble. */
    public void setCustomView(View view) {
        setContentView(view);
    }

    /** Adds the view to the message content, after what it already holds. */
    public void addContentView(View view) {
        showRow();
        addToContent(view);
    }

    /** Shows or hides the bubble around the content. */
    public void setBubbleVisible(boolean visible) {
        if (visible) {
            contentLayout.setBackgroundResource(R.drawable.chat_bubble_default);
        } else {
            contentLayout.setBackground(null);
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }

    /** Shows the view as a centred tip row instead of a message. */
    public void setTipContent(View view) {
        rowLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        tipLayout.removeAllViews();
        detach(view);
        tipLayout.addView(view);
    }

    private void showRow() {
        tipLayout.setVisibility(View.GONE);
        tipLayout.removeAllViews();
        rowLayout.setVisibility(View.VISIBLE);
    }

    private void addToContent(View view) {
        detach(view);
        contentLayout.addView(view);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
