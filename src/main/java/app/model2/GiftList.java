/*
 * Holds gift slots, each pairing a gift config with an int count; for example, a gift held three
 * times has count 3.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

public class GiftList {
    public List<GiftSlot> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftSlot> gifts) {
        this.gifts = gifts;
    }

    public List<GiftSlot> gifts;

    public static class GiftSlot {
        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public int getCount() {
            return count;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ConfigBean.GiftBean gift;
        /**
         * Defaults to 0 in a new slot until setCount runs.
         */
        public int count;
    }
}
