package chat.holder;

import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import base.ResIds;
import payload.BasePayload;

/**
 * Row holder of a message with content: after the shared time and layout handling it renders the
 * message into the content view, and shows a progress bar while the message is sending.
 */
public abstract class ContentMessageHolder extends BaseMessageHolder {
    public ProgressBar progressBar;

    public ContentMessageHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(ResIds.msg_sending_pb);
    }

    @Override
    public void bind(BasePayload message, int position, List<Object> payloads) {
        super.bind(message, position, payloads);
        if (!payloads.isEmpty()) return;
        // Status 1 is sending.
        progressBar.setVisibility(message.getStatus() == 1 ? View.VISIBLE : View.GONE);
        renderContent(message, position);
    }

    /**
     * Shows the message in the views the subclass bound.
     */
    public abstract void renderContent(BasePayload message, int position);
}
