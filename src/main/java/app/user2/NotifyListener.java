/*
 * Callback through which typed server notifies reach the managers.
 */
package app.user2;

import app.holder.MessageEvent;

public interface NotifyListener {

    void onNotify(int notifyType, MessageEvent event);
}
