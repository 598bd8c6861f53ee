/*
 * Click listener that passes its stored user, its provider and the tapped view to the static
 * UserCardProvider.onCardClick. onClick goes through ThrottleClickUtils.performThrottleClick with
 * the default throttle interval rather than calling onThrottleClick itself.
 */
package app.im.message;

import android.view.View;

import com.evdarex.datacenter.db.entity.TUser;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UserProfileClickListener implements ThrottleClickListener {
    public final UserCardProvider handler;
    public final TUser user;

    public UserProfileClickListener(UserCardProvider handler, TUser user) {
        this.handler = handler;
        this.user = user;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        UserCardProvider.onCardClick(this.handler, this.user, view);
    }
}
