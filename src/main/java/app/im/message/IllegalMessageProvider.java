/*
 * Renders a fixed placeholder text row for EmptyPayload items. parseMessage ignores the message,
 * and bindView shows one string resource in a default text layout placed in the message-content
 * slot. getInstance hands out one lazily created instance.
 */
package app.im.message;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.xiayueapp.love.R;

import java.util.List;

public class IllegalMessageProvider extends BaseMessageProvider<EmptyPayload, MessageViewHolder, V2TIMMessage> {

    public static IllegalMessageProvider instance;

    public static IllegalMessageProvider getInstance() {
        if (instance == null) {
            instance = new IllegalMessageProvider();
        }
        return instance;
    }

    @Override
    public int getItemType() {
        // Same item type that EmptyPayload sets in its constructor.
        return 100019;
    }

    @Override
    public boolean bindView(MessageViewHolder holder, EmptyPayload data, int position, List<Object> payloads) {
        // A non-empty list leaves the existing content in place and returns true; only an empty
        // list builds the view.
        if (!payloads.isEmpty()) {
            return true;
        }
        View view = View.inflate(holder.itemView.getContext(), R.layout.app_im_default_text_item, null);
        TextView contentView = view.findViewById(R.id.content);
        contentView.setText(Utils.getApp().getString(R.string.app_im_message_brief_illegal));
        // Lets clickable spans in the shown string respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Set explicitly because inflating with no parent drops the root's own parameters; this
        // row wraps both width and height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.setMessageContent(view);
        return true;
    }

    @Override
    public MessageViewHolder createViewHolder(ViewGroup parent) {
        return new MessageViewHolder(inflateContentView(parent));
    }

    /**
     * The message content is not read: every message yields a new EmptyPayload, so all such rows
     * look the same.
     */
    public EmptyPayload parseMessage(V2TIMMessage message) {
        return new EmptyPayload();
    }
}
