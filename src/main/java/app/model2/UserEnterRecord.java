package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * On-screen room message: a user entered the room.
 */
public class UserEnterRecord extends BaseKeyedEntity {
    public TUser user;

    public void setUser(TUser user) {
        this.user = user;
    }
}
