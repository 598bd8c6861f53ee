/*
 * Pairs one gift config with a long count. Both stay null or zero until their setters are called,
 * and nothing here checks the sign of the count.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public class GiftCountEntry {
    public ConfigBean.GiftBean gift;
    public long count;

    public ConfigBean.GiftBean getGift() {
        return this.gift;
    }

    public long getCount() {
        return this.count;
    }

    public void setGift(ConfigBean.GiftBean giftBean) {
        this.gift = giftBean;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
