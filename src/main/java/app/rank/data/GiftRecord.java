/*
 * Holds one gift transfer between two TUser accounts: a double amount, an int count and an Extra
 * block with display text and media paths. The outer fields are final and fixed at construction,
 * so a record cannot be re-pointed later. Extra stays mutable through its setters and can be
 * filled in after the record exists.
 */
package app.rank.data;

import com.evdarex.datacenter.db.entity.TUser;

public class GiftRecord {
    public final TUser sender,//发送者
            receiver;//接收者
    public final double amount;
    public final int count;
    public final Extra extra;

    /**
     * Stores the given references as they are. No argument is checked, so sender, receiver or
     * extra is null whenever a caller passes null.
     */
    public GiftRecord(TUser sender, TUser receiver, double amount, int count, Extra extra) {
        this.sender = sender;
        this.receiver = receiver;
        this.amount = amount;
        this.count = count;
        this.extra = extra;
    }

    /**
     * Returns the same Extra instance the record holds, so its setters change what every holder of
     * this record sees.
     */
    public Extra getExtra() {
        return extra;
    }

    public int getCount() {
        return count;
    }

    public double getAmount() {
        return amount;
    }

    public TUser getReceiver() {
        return receiver;
    }

    public TUser getSender() {
        return sender;
    }

    /**
     * Every field stays null until it is set.
     */
    public static class Extra {
        /**
         * Plain text fields, read and written through the getters and setters below.
         */
        public String label;
        public String desc;
        /**
         * The gift's image and its effect file, as the effect player loads them.
         */
        public String imageUrl;
        public String effectPath;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getEffectPath() {
            return effectPath;
        }

        public void setEffectPath(String effectPath) {
            this.effectPath = effectPath;
        }

        public String getLabel() {
            return label;
        }

        public String getDesc() {
            return desc;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
