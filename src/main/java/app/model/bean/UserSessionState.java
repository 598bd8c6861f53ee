/*
 * Mutable holder that pairs a TUser with a selection flag. The flag starts as false and the user
 * as null until the setters run.
 */
package app.model.bean;

import com.evdarex.datacenter.db.entity.TUser;

public class UserSessionState {
    public TUser user;
    public boolean selected;

    public TUser getUser() {
        return user;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setUser(TUser user) {
        this.user = user;
    }
}
