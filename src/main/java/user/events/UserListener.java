/*
 * Callbacks that receive the TUser entity when a user is created or updated.
 */
package user.events;

import com.evdarex.datacenter.db.entity.TUser;

public interface UserListener {
    void onUserCreated(TUser user);
    void onUserUpdated(TUser user);
}
