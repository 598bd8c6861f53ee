/*
 * Holds the hall configuration read from the server: scalar settings plus gift and dress catalogs.
 * getGiftById and getDressById scan their list linearly and return the first match or null, so a
 * duplicate id resolves to its earlier entry. GiftBean and DressBean share ItemBean's fields and
 * Parcelable code. Each subclass writes the base fields first and then its own, and reads them
 * back in that same order, so both can travel between Android components in a Parcel.
 */
package com.evdarex.datacenter.http.modules.business.voice.hall.common.beans;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The shop config: every gift and dress item with its look and price, the egg shop and the notice settings.
 */
public class ConfigBean {
    private int eggShopId;
    private String talriVexRoom;
    private int luckyGiftMinLottery;
    private int noticeQueueSize;
    /**
     * Null when the reply omits it; both lookups treat null the same as an empty list.
     */
    private List<GiftBean> gifts;
    private List<DressBean> dresses;

    public int getEggShopId() {
        return eggShopId;
    }

    public String getTalriVexRoom() {
        return talriVexRoom;
    }

    public int getLuckyGiftMinLottery() {
        return luckyGiftMinLottery;
    }

    public int getNoticeQueueSize() {
        return noticeQueueSize;
    }

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public List<DressBean> getDresses() {
        return dresses;
    }

    /**
     * The gift with this id, or null.
     */
    public GiftBean getGiftById(long giftId) {
        // The null guard turns a missing list into "not found" instead of a NullPointerException.
        if (gifts != null) {
            for (GiftBean gift : gifts) {
                // Both sides are longs, so == compares the values directly; the first gift with a
                // matching id wins.
                if (gift.getGiftId() == giftId) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * The dress item with this id, or null.
     */
    public DressBean getDressById(long dressId) {
        if (dresses != null) {
            for (DressBean dress : dresses) {
                // Same first-match rule as getGiftById, keyed on DressBean.id.
                if (dress.getId() == dressId) {
                    return dress;
                }
            }
        }
        return null;
    }

    /**
     * What gifts and dress items have in common: their kind and look.
     */
    public abstract static class ItemBean implements Parcelable {
        private int type;
        private String name;
        private String icon;
        private String effect;

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getEffect() {
            return effect;
        }

        /**
         * Declaring the Parcel constructor removes Java's default one, so this explicit no-arg
         * constructor is what the subclasses' no-arg constructors call implicitly.
         */
        public ItemBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: int type, then name, icon and effect.
         * Changing one order without the other shifts every later value, GiftBean's and
         * DressBean's included.
         */
        protected ItemBean(Parcel in) {
            type = in.readInt();
            name = in.readString();
            icon = in.readString();
            effect = in.readString();
        }

        /**
         * Subclasses call this first, so the four base fields always lead the parcel, ahead of the
         * subclass fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(name);
            dest.writeString(icon);
            dest.writeString(effect);
        }

        /**
         * Returns 0 because none of the fields is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class GiftBean extends ItemBean {
        private long giftId;
        private long price;
        private long income;
        private int pondLevel;

        public long getGiftId() {
            return giftId;
        }

        public long getPrice() {
            return price;
        }

        public long getIncome() {
            return income;
        }

        public int getPondLevel() {
            return pondLevel;
        }

        public GiftBean() {
        }

        /**
         * super(in) runs first because the base fields come first in the parcel. Then giftId,
         * price and income are read as longs and pondLevel as an int, matching writeToParcel
         * below.
         */
        protected GiftBean(Parcel in) {
            super(in);
            giftId = in.readLong();
            price = in.readLong();
            income = in.readLong();
            pondLevel = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The base fields go first, then giftId, price, income and pondLevel; the Parcel
            // constructor above depends on this exact order.
            super.writeToParcel(dest, flags);
            dest.writeLong(giftId);
            dest.writeLong(price);
            dest.writeLong(income);
            dest.writeInt(pondLevel);
        }

        /**
         * Android finds a Parcelable's creator through the public static field named CREATOR, so
         * the name must stay. ItemBean is abstract and has none, so only the concrete subclasses
         * can be rebuilt from a Parcel.
         */
        public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
            @Override
            public GiftBean createFromParcel(Parcel in) {
                return new GiftBean(in);
            }

            @Override
            public GiftBean[] newArray(int size) {
                // Returns an array of nulls of the requested size, as the Parcelable contract
                // expects.
                return new GiftBean[size];
            }
        };
    }

    public static class DressBean extends ItemBean {
        private long id;

        public long getId() {
            return id;
        }

        public DressBean() {
        }

        /**
         * As in GiftBean, the base fields come first and then the long id.
         */
        protected DressBean(Parcel in) {
            super(in);
            id = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeLong(id);
        }

        /**
         * Without this field Android could not rebuild a DressBean from a Parcel, because
         * GiftBean's CREATOR builds only GiftBeans.
         */
        public static final Creator<DressBean> CREATOR = new Creator<DressBean>() {
            @Override
            public DressBean createFromParcel(Parcel in) {
                return new DressBean(in);
            }

            @Override
            public DressBean[] newArray(int size) {
                return new DressBean[size];
            }
        };
    }
}
