/*
 * Wraps a content DetailBean with a pinned flag that stays false until setPinned(true) runs.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;

public class MomentContent {
    public DetailBean getContent() {
        return content;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setContent(DetailBean content) {
        this.content = content;
    }

    public DetailBean content;
    public boolean pinned;
}
