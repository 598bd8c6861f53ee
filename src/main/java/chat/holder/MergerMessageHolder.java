/*
 * Renders a message carrying a TIM merger element as a card with its title and abstract lines. The
 * bubble background depends on whether the message is the user's own. Clicks and long clicks on
 * the card go to the inherited clickListener with the position and message.
 */
package chat.holder;

import res.IconIds;
import res.LayoutIds;
import base.ResIds;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import java.util.List;
import payload.BasePayload;

public class MergerMessageHolder extends ContentMessageHolder {
    public LinearLayout mergerContainer;
    public TextView titleText;
    public TextView abstractText;

    public MergerMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(BasePayload message, int position, List<Object> payloads) {
        // The parent bind runs first; with payloads present, the background step below is also
        // skipped.
        super.bind(message, position, payloads);
        if (!payloads.isEmpty()) return;
        
        if (message.isSelf()) {
            contentContainer.setBackgroundResource(IconIds.merge_bubble_self);
        } else {
            contentContainer.setBackgroundResource(IconIds.merge_bubble_other);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.message_content_merge;
    }

    @Override
    public void bindViews() {
        mergerContainer = itemView.findViewById(ResIds.merge_layout);
        titleText = itemView.findViewById(ResIds.merge_title_tv);
        abstractText = itemView.findViewById(ResIds.merge_content_tv);
        // The card is made clickable once, when the views are bound.
        mergerContainer.setClickable(true);
    }

    @Override
    public void renderContent(BasePayload message, int position) {
        if (message == null) return;
        // Listeners are set on each render, so they capture the current position and message
        // rather than those of a recycled row.
        mergerContainer.setOnLongClickListener(v -> handleLongClick(position, message, v));
        mergerContainer.setOnClickListener(v -> handleClick(position, message, v));

        // Without a TIM message or merger element, the title and abstract keep their previous
        // text.
        if (message.getTimMessage() != null) {
            V2TIMMergerElem mergerElem = message.getTimMessage().getMergerElem();
            if (mergerElem != null) {
                String title = mergerElem.getTitle();
                List<String> abstractList = mergerElem.getAbstractList();

                titleText.setText(title);
                StringBuilder abstractStr = new StringBuilder();
                // Each abstract line is followed by a newline, so the lines A and B become
                // "A\nB\n", ending with a line break.
                for (int i = 0; i < abstractList.size(); i++) {
                    abstractStr.append(abstractList.get(i));
                    abstractStr.append("\n");
                }
                abstractText.setText(abstractStr.toString());
            }
        }
    }

    private boolean handleLongClick(int position, BasePayload message, View view) {
        clickListener.onLongClick(view, position, message);
        // Returning true consumes the long click, so no regular click follows it.
        return true;
    }

    private void handleClick(int position, BasePayload message, View view) {
        clickListener.onClick(view, position, message);
    }
}
