/*
 * Holds one content bean and passes 0 to the UserEvent constructor, where the other feed classes
 * pass 1, 2 and 3.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean;

public class ContentFeed extends UserEvent {
    public DetailBean content;

    public ContentFeed() {
        super(0);
    }

    public DetailBean getContent() {
        return content;
    }

    public void setContent(DetailBean content) {
        this.content = content;
    }
}
