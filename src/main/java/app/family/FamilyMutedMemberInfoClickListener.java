/*
 * Click listener for one muted-user row: it keeps the FamilyMemberListFragment and
 * MutedUserList.MutedUser given at construction and forwards each onThrottleClick, with the
 * clicked view, to the fragment's viewMemberInfo.
 */
package app.family;

import android.view.View;

import app.util.ThrottleClickListener;

import app.model2.MutedUserList;

public final class FamilyMutedMemberInfoClickListener implements ThrottleClickListener {

    public final FamilyMemberListFragment owner;
    public final MutedUserList.MutedUser item;

    public FamilyMutedMemberInfoClickListener(FamilyMemberListFragment owner, MutedUserList.MutedUser item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onThrottleClick(View it) {
        owner.viewMemberInfo(item, it);
    }
}
