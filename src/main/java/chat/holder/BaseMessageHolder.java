/*
 * Base row holder for chat messages that shows a time header and hosts subclass content in a
 * container. The constructor finds the shared views, then inflates the subclass layout into the
 * content container and lets the subclass find its own views. bind styles the time text from
 * properties. It decides whether to show the time by comparing this message with the previous
 * adapter item.
 */
package chat.holder;

import base.ResIds;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Date;
import java.util.List;
import payload.BasePayload;
import app.time.DateFormatter;

public abstract class BaseMessageHolder extends BaseHolder {
    public TextView timeText;
    public FrameLayout contentContainer;
    public FrameLayout extraContainer;
    public RelativeLayout leftLayout;
    public RelativeLayout rightLayout;
    public CheckBox selectCheckBox;
    public boolean timeShown = false;

    public BaseMessageHolder(View v) {
        super(v);
        itemView = v;
        timeText = v.findViewById(ResIds.msg_time_tv);
        contentContainer = v.findViewById(ResIds.msg_content_fl);
        extraContainer = v.findViewById(ResIds.msg_extra_fl);
        selectCheckBox = v.findViewById(ResIds.select_cb);
        leftLayout = v.findViewById(ResIds.left_layout);
        rightLayout = v.findViewById(ResIds.right_layout);
        // setupLayout runs inside this constructor, so a subclass's getLayoutId and bindViews run
        // before its own field initializers; fields assigned in bindViews must have no
        // initializer, or that initializer would overwrite them.
        setupLayout();
    }

    @Override
    public void bind(BasePayload message, int position, List<Object> payloads) {
        // With payloads present nothing is rebound, so the time header keeps its current state.
        if (!payloads.isEmpty()) return;

        // Each style applies only when set: a null bubble or a zero color or size leaves the
        // view's current value.
        if (properties.getChatTimeBubble() != null) timeText.setBackground(properties.getChatTimeBubble());
        if (properties.getChatTimeFontColor() != 0) timeText.setTextColor(properties.getChatTimeFontColor());
        if (properties.getChatTimeFontSize() != 0) timeText.setTextSize(properties.getChatTimeFontSize());

        // Positions 0 and 1 always show the time; later items compare with the item before them.
        // Example: previous at 1000 s and this at 1299 s gives 299, so the time is hidden; at 1300
        // s it shows.
        if (position > 1) {
            BasePayload previous = (BasePayload) adapter.getItem(position - 1);
            // If the previous item is null, visibility and timeShown stay as they were.
            if (previous != null) {
                // Show the time only when at least 300 seconds passed since the previous message
                if (message.getMsgTime() - previous.getMsgTime() >= 300) {
                    timeText.setVisibility(View.VISIBLE);
                    timeShown = true;
                    // msgTime counts seconds; multiplying by the long 1000L gives milliseconds for
                    // Date without int overflow.
                    timeText.setText(DateFormatter.format(new Date(message.getMsgTime() * 1000L)));
                } else {
                    timeText.setVisibility(View.GONE);
                    timeShown = false;
                }
            }
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeShown = true;
            timeText.setText(DateFormatter.format(new Date(message.getMsgTime() * 1000L)));
        }
    }

    public final void setupLayout() {
        int layoutId = getLayoutId();
        // A layout id of 0 skips both inflation and bindViews.
        if (layoutId != 0) {
            inflateLayout(layoutId);
        }
    }

    public final void inflateLayout(int layoutId) {
        // Inflating only into an empty container means a repeated call adds no second copy, while
        // bindViews still runs on every call.
        if (contentContainer.getChildCount() == 0) {
            View.inflate(itemView.getContext(), layoutId, contentContainer);
        }
        bindViews();
    }

    public abstract int getLayoutId();
    public abstract void bindViews();
}
