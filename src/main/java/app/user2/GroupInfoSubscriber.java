/*
 * Registers on AppStateManager's client when constructed and re-posts every GroupInfoEvent it
 * receives on its own client.
 */
package app.user2;

import org.greenrobot.eventbus.Subscribe;

import app.store.AppStateManager;
import app.holder.GroupInfoEvent;

/**
 * 群组信息监听
 */
public final class GroupInfoSubscriber extends BaseCallManager {

    public GroupInfoSubscriber() {
        AppStateManager.getInstance().getClient().register(this);
    }

    @Subscribe
    public void onGroupInfoChanged(GroupInfoEvent e) {
        getClient().post(e);
    }
}
