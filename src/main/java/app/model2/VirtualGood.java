/*
 * Models one good with a name, price fields, label, description and default flag, built from a
 * GoodsInfoBean and passed between Android components as a Parcelable. fromBean copies seven
 * properties from the bean, and writeToParcel and the Parcel constructor move the same seven
 * fields in the same order, with originalPrice written as a boxed value so it can be null.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;

public final class VirtualGood implements Parcelable {
    public static final Creator<VirtualGood> CREATOR = new Creator<VirtualGood>() {
        @Override
        public VirtualGood createFromParcel(Parcel in) {
            return new VirtualGood(in);
        }

        @Override
        public VirtualGood[] newArray(int size) {
            return new VirtualGood[size];
        }
    };
    public long id;
    public String name;
    public double price;
    /**
     * A boxed Double, unlike price, so it can be null while price always holds a number.
     */
    public Double originalPrice;
    public String label;
    public String desc;
    public boolean defaultItem;

    public VirtualGood() {
    }

    /**
     * Field order must mirror writeToParcel exactly; readString returns null for a string written
     * as null.
     */
    public VirtualGood(Parcel in) {
        id = in.readLong();
        name = in.readString();
        price = in.readDouble();
        // readValue returns the boxed value written by writeValue, or null, so the cast keeps a
        // null originalPrice intact.
        originalPrice = (Double) in.readValue(Double.class.getClassLoader());
        label = in.readString();
        desc = in.readString();
        defaultItem = in.readByte() == 1;
    }

    /**
     * Builds a new item through its setters, with bean.isDefault feeding defaultItem; a null bean
     * throws NullPointerException at getId.
     */
    public static VirtualGood fromBean(GoodsInfoBean bean) {
        VirtualGood payChannelItem = new VirtualGood();
        payChannelItem.setId(bean.getId());
        payChannelItem.setName(bean.getName());
        payChannelItem.setPrice(bean.getPrice());
        payChannelItem.setOriginalPrice(bean.getOriginalPrice());
        payChannelItem.setLabel(bean.getLabel());
        payChannelItem.setDesc(bean.getDesc());
        payChannelItem.setDefaultItem(bean.isDefault());
        return payChannelItem;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(boolean defaultItem) {
        this.defaultItem = defaultItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeValue(originalPrice);
        dest.writeString(label);
        dest.writeString(desc);
        // Stored as one byte, 1 for true and 0 for false, decoded by the constructor's == 1 test.
        dest.writeByte((byte) (defaultItem ? 1 : 0));
    }

}
