/*
 * Holds a FamilyMemberListFragment, a MutedUserList.MutedUser, a BaseRadioAdapter and a position;
 * onThrottleClick passes them with the view to kickOutPlainMember, and onClick goes through
 * ThrottleClickUtils.performThrottleClick.
 */
package app.family;

import android.view.View;

import adapter.BaseRadioAdapter;
import app.model2.MutedUserList;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class KickOutPlainClick implements ThrottleClickListener {
    public final FamilyMemberListFragment owner;
    /**
     * Typed as MutedUserList.MutedUser, unlike KickOutManagedClick, which carries a
     * VisitRecordList.VisitRecord to kickOutManagedMember.
     */
    public final MutedUserList.MutedUser item;
    public final BaseRadioAdapter callback;
    public final int position;

    public KickOutPlainClick(FamilyMemberListFragment owner, MutedUserList.MutedUser item, BaseRadioAdapter callback, int position) {
        this.owner = owner;
        this.item = item;
        this.callback = callback;
        this.position = position;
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
        // The argument order is item, callback, position, then view.
        owner.kickOutPlainMember(item, callback, position, view);
    }
}
