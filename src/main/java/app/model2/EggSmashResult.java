/*
 * Holds a result as a list of gift entries, each pairing a selected flag with a gift and its
 * count. The outer class is a plain holder, while GiftItem and its nested GiftSelection are
 * Parcelable. GiftItem writes its GiftSelection through writeParcelable, and GiftSelection in turn
 * writes its ConfigBean.GiftBean and then the count. Each Parcel constructor must read its fields
 * in exactly the order that writeToParcel writes them.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

/**
 * Not Parcelable itself; only the GiftItem entries in its list are.
 */
public class EggSmashResult {

    public List<GiftItem> entries;

    public List<GiftItem> getEntries() {
        return entries;
    }

    public void setEntries(List<GiftItem> entries) {
        this.entries = entries;
    }

    public static class GiftItem implements Parcelable {

        public boolean selected;
        public GiftSelection gift;

        public GiftItem() {}

        public GiftItem(Parcel in) {
            // Reads selected and then gift, mirroring writeToParcel; any byte other than 1 reads
            // back as false, and writeToParcel only ever writes 1 or 0.
            selected = in.readByte() == 1;
            gift = in.readParcelable(GiftSelection.class.getClassLoader());
        }

        public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
            @Override
            public GiftItem createFromParcel(Parcel in) {
                return new GiftItem(in);
            }

            @Override
            public GiftItem[] newArray(int size) {
                return new GiftItem[size];
            }
        };

        public boolean isSelected() {
            return selected;
        }

        public GiftSelection getGift() {
            return gift;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setGift(GiftSelection gift) {
            this.gift = gift;
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are among the marshalled contents.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean goes out as a byte, 1 for true and 0 for false, because the constructor
            // compares against 1.
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeParcelable(gift, flags);
        }

        public static class GiftSelection implements Parcelable {
            public ConfigBean.GiftBean gift;
            public int count;

            public GiftSelection() {}

            public GiftSelection(Parcel in) {
                // The class loader lets readParcelable find GiftBean's CREATOR; swapping these two
                // reads would misalign the stream against writeToParcel.
                gift = in.readParcelable(ConfigBean.GiftBean.class.getClassLoader());
                count = in.readInt();
            }

            public static final Creator<GiftSelection> CREATOR = new Creator<GiftSelection>() {
                @Override
                public GiftSelection createFromParcel(Parcel in) {
                    return new GiftSelection(in);
                }

                @Override
                public GiftSelection[] newArray(int size) {
                    return new GiftSelection[size];
                }
            };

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

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(gift, flags);
                dest.writeInt(count);
            }
        }
    }

}
