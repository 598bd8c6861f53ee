/*
 * Wraps a list of GiftOrderItem entries, each tying a buyer TUser and a GiftBean to an order id, a
 * count and a creation time; the list is stored by reference as set.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

public class GiftOrderList {
    public List<GiftOrderItem> orders;

    public List<GiftOrderItem> getOrders() {
        return orders;
    }

    public void setOrders(List<GiftOrderItem> orders) {
        this.orders = orders;
    }

    public static class GiftOrderItem {
        /**
         * orderId and count have setters but no getters, so readers take them from the public
         * fields.
         */
        public long orderId;
        public TUser buyer;
        public ConfigBean.GiftBean gift;
        public int count;
        /**
         * A long with no unit fixed here; it is stored exactly as passed to setCreateTime.
         */
        public long createTime;

        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public long getCreateTime() {
            return createTime;
        }

        public TUser getBuyer() {
            return buyer;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setBuyer(TUser buyer) {
            this.buyer = buyer;
        }
    }
}
