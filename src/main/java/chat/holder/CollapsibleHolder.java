/*
 * Row holder that either shows its item at full width and wrapped height or collapses it to zero
 * size, according to a flag read at bind time.
 */
package chat.holder;

import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;
import payload.BasePayload;

public class CollapsibleHolder extends BaseHolder {
    public boolean visible;

    public CollapsibleHolder(View v) {
        super(v);
    }

    @Override
    public void bind(BasePayload message, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) return;
        
        // The cast requires RecyclerView layout params; setting width and height to 0 as well as
        // GONE keeps a hidden row from taking space.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            params.height = 0;
            params.width = 0;
            itemView.setVisibility(View.GONE);
        }
        itemView.setLayoutParams(params);
    }

    /**
     * Only stores the flag; the row changes on the next bind without payloads.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
