/*
 * Holds a list of users, set through setUsers; there is no getter here.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class UserListHolder {
    public List<TUser> users;

    public void setUsers(List<TUser> list) {
        this.users = list;
    }
}
