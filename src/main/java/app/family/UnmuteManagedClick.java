/*
 * Forwards a stored VisitRecordList.VisitRecord and the view to
 * FamilyMemberListFragment.unmuteManagedMember; onClick only delegates to
 * ThrottleClickUtils.performThrottleClick, and onThrottleClick makes the call.
 */
package app.family;

import android.view.View;

import app.model2.VisitRecordList;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

public final class UnmuteManagedClick implements ThrottleClickListener {
    public final FamilyMemberListFragment owner;
    /**
     * Final and set by the constructor; MuteManagedClick takes the same record type for
     * muteManagedMember.
     */
    public final VisitRecordList.VisitRecord item;

    public UnmuteManagedClick(FamilyMemberListFragment owner, VisitRecordList.VisitRecord item) {
        this.owner = owner;
        this.item = item;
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
        owner.unmuteManagedMember(item, view);
    }
}
