/*
 * Holds one page of gifts, each item pairing a gift config with a double price, plus an int count
 * set alongside the list.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

public class GiftPage {
    public List<GiftPageItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftPageItem> gifts) {
        this.gifts = gifts;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<GiftPageItem> gifts;
    /**
     * Set independently of the list, so it need not equal gifts.size().
     */
    public int count;

    public static class GiftPageItem {
        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public double getPrice() {
            return price;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public ConfigBean.GiftBean gift;
        public double price;
    }
}
