/*
 * Wraps a list of GiftRecord entries, each tying a sender TUser and a GiftBean to a record id, a
 * count and a send time; the outer class stores and returns the list by reference.
 */
package app.model2;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

public class GiftRecordList {
    /**
     * Stays null until setRecords is called, so readers of getRecords must allow for null.
     */
    public List<GiftRecord> records;

    public List<GiftRecord> getRecords() {
        return records;
    }

    public void setRecords(List<GiftRecord> records) {
        this.records = records;
    }

    public static class GiftRecord {
        public long recordId;
        public TUser sender;
        public ConfigBean.GiftBean gift;
        /**
         * count is the only record field with a setter and no getter, so it is read through the
         * public field.
         */
        public int count;
        public long sendTime;

        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public long getRecordId() {
            return recordId;
        }

        public long getSendTime() {
            return sendTime;
        }

        public TUser getSender() {
            return sender;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setRecordId(long recordId) {
            this.recordId = recordId;
        }

        public void setSendTime(long sendTime) {
            this.sendTime = sendTime;
        }

        public void setSender(TUser sender) {
            this.sender = sender;
        }
    }
}
