/*
 * Immutable row data for a received-gift notice, holding the sender, charm and income.
 */
package app.im.message;

import com.evdarex.datacenter.db.entity.TUser;

import payload.BasePayload;

public class GiftReceivedItem extends BasePayload {
    public final TUser user;
    public final int charm;
    public final long income;

    public GiftReceivedItem(TUser user, int charm, long income) {
        // Must equal GiftReceivedItemProvider.getItemType so this row is bound by that provider.
        setItemType(10009);
        this.user = user;
        this.charm = charm;
        this.income = income;
    }

    public int getCharm() {
        return charm;
    }

    public long getIncome() {
        return income;
    }

}
