/*
 * Callback that receives the TUser entity of a deleted user.
 */
package user.events;

import com.evdarex.datacenter.db.entity.TUser;

public interface UserDeleteListener {
    void onUserDeleted(TUser user);
}
