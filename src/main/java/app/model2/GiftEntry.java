/*
 * Pairs one GiftBean from the hall ConfigBean with an int count, both public and mutable, with no
 * check that count is positive.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public class GiftEntry {
    public ConfigBean.GiftBean gift;
    public int count;

    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public void setGift(ConfigBean.GiftBean gift) {
        this.gift = gift;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
