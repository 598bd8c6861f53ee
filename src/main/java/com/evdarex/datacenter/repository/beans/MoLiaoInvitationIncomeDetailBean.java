/*
 * Income from invited users: a list of items, each pairing a user with the amount earned from that
 * user as an int, with no total computed here.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import java.util.List;

/**
 * Data holder; the field names are the JSON names.
 */
public class MoLiaoInvitationIncomeDetailBean {
    private List<MoLiaoInvitationIncomeDetailBean.ItemBean> items;

    public List<MoLiaoInvitationIncomeDetailBean.ItemBean> getItems() {
        return items;
    }

    public static class ItemBean {
        private TUser user;
        private int amount;

        public TUser getUser() {
            return user;
        }

        public int getAmount() {
            return amount;
        }
    }
}
