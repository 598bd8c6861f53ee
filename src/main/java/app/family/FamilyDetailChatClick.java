/*
 * Throttled click listener holding a FamilyDetail and forwarding it, with the tapped view, to
 * FamilyDetailActivity.onFamilyChatClick; onClick only delegates to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick makes the call.
 */
package app.family;

import android.view.View;

import com.evdarex.sliao.ui.message.family.FamilyDetailActivity;

import app.model2.FamilyDetail;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class FamilyDetailChatClick implements ThrottleClickListener {
    public final FamilyDetailActivity activity;
    /**
     * Passed as the first argument of onFamilyChatClick; a new listener is needed to target a
     * different FamilyDetail.
     */
    public final FamilyDetail user;

    public FamilyDetailChatClick(FamilyDetailActivity activity, FamilyDetail user) {
        this.activity = activity;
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
        activity.onFamilyChatClick(user, view);
    }
}
