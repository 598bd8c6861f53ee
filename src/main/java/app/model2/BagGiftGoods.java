package app.model2;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

/**
 * A gift in the user's bag, with how many the bag holds and the goods price of one.
 */
public class BagGiftGoods {
    public ConfigBean.GiftBean item;
    public long num;
    public double price;

    public void setItem(ConfigBean.GiftBean item) {
        this.item = item;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
