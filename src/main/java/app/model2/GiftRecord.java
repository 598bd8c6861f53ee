/*
 * Records one gift sent: the gift config, a count and the sentAt time.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public class GiftRecord {
    public ConfigBean.GiftBean getGift() {
        return gift;
    }

    public Integer getCount() {
        return count;
    }

    public long getSentAt() {
        return sentAt;
    }

    public void setGift(ConfigBean.GiftBean gift) {
        this.gift = gift;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

    public ConfigBean.GiftBean gift;
    /**
     * Boxed Integer, so it is null until set, and unboxing it unchecked throws
     * NullPointerException.
     */
    public Integer count;
    public long sentAt;
}
