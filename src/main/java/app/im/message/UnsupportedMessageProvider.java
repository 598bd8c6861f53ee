/*
 * Shows a placeholder for unsupported messages. parseMessage flags messages whose sender is
 * "administrator". bindView renders those as a tip row and all others as an ordinary text bubble.
 * Both forms show the same unknown-message string and take their styling from the holder's
 * layoutUI properties.
 */
package app.im.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayoutUI;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

public class UnsupportedMessageProvider extends MultiTypeMessageProvider<UnsupportedMessageData, BasicMessageViewHolder> {
    public static UnsupportedMessageProvider instance;

    public static UnsupportedMessageProvider getInstance() {
        if (instance == null) {
            instance = new UnsupportedMessageProvider();
        }

        return instance;
    }

    @Override
    public int getItemType() {
        return 100003;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // Returns an empty list, so no custom message type is claimed here.
        return new ArrayList<>();
    }

    @Override
    public boolean bindView(BasicMessageViewHolder holder, UnsupportedMessageData data, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            return true;
        }

        MessageLayoutUI.Properties ui = holder.layoutUI;

        if (data.isAdministrator()) {
            View tipContentLayout = View.inflate(holder.itemView.getContext(), R.layout.app_im_un_supported_tip_item, null);
            tipContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tipTv = (TextView) tipContentLayout.findViewById(R.id.chat_tips_tv);

            tipTv.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_message_brief_unknown));

            // A null bubble, or a zero color or size, means unset, so the layout's own defaults
            // stay.
            if (ui.getTipsMessageBubble() != null) {
                tipTv.setBackground(ui.getTipsMessageBubble());
            }

            if (ui.getTipsMessageFontColor() != 0) {
                tipTv.setTextColor(ui.getTipsMessageFontColor());
            }

            if (ui.getTipsMessageFontSize() != 0) {
                tipTv.setTextSize(ui.getTipsMessageFontSize());
            }

            holder.setTipContent(tipContentLayout);
        } else {
            View customContentLayout = View.inflate(holder.itemView.getContext(), R.layout.app_im_un_supported_text_item, null);
            // Width wraps the text and height matches the parent.
            customContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final TextView contentTv = (TextView) customContentLayout.findViewById(R.id.msg_body_tv);

            contentTv.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_message_brief_unknown));

            if (ui.getChatContextFontSize() != 0) {
                contentTv.setTextSize(ui.getChatContextFontSize());
            }

            // Text color follows the side: the right color for own messages and the left color for
            // received ones, each applied only when non-zero.
            if (data.isSelf()) {
                if (ui.getRightChatContentFontColor() != 0) {
                    contentTv.setTextColor(ui.getRightChatContentFontColor());
                }
            } else {
                if (ui.getLeftChatContentFontColor() != 0) {
                    contentTv.setTextColor(ui.getLeftChatContentFontColor());
                }
            }

            holder.setContent(customContentLayout);
        }
        return true;
    }

    @Override
    public BasicMessageViewHolder createViewHolder(ViewGroup parent) {
        return new BasicMessageViewHolder(inflateContentView(parent));
    }

    @Override
    public UnsupportedMessageData parseMessage(V2TIMMessage v2TIMMessage) {
        // Never returns null. The sender id "administrator" selects the tip form; any other
        // sender, including null, selects the bubble form.
        if ("administrator".equals(v2TIMMessage.getSender())) {
            return new UnsupportedMessageData(true);
        }
        return new UnsupportedMessageData(false);
    }
}
