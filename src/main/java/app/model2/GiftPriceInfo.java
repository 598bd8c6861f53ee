/*
 * Holds a gift config with an amount and an optional discount, and carries them through an Android
 * Parcel. The write and read sides handle gift, amount and discount in the same order, so a field
 * added to one side must go at the same position on the other. Unlike amount, discount is a boxed
 * Double, so it can be absent.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public final class GiftPriceInfo implements Parcelable {
    public ConfigBean.GiftBean gift;
    public double amount;
    public Double discount;

    public Double getDiscount() {
        return this.discount;
    }

    public double getAmount() {
        return this.amount;
    }

    public void setGift(ConfigBean.GiftBean giftBean) {
        this.gift = giftBean;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.gift, flags);
        dest.writeDouble(this.amount);
        // writeValue takes the boxed Double, so a null discount is written as null instead of
        // failing on unboxing, as writeDouble(this.discount) would.
        dest.writeValue(this.discount);
    }

    public ConfigBean.GiftBean getGift() {
        return this.gift;
    }

    public static final Parcelable.Creator<GiftPriceInfo> CREATOR = new Parcelable.Creator<GiftPriceInfo>() {
        @Override
        public GiftPriceInfo createFromParcel(Parcel source) {
            return new GiftPriceInfo(source);
        }

        @Override
        public GiftPriceInfo[] newArray(int size) {
            return new GiftPriceInfo[size];
        }
    };

    public GiftPriceInfo() {}

    public GiftPriceInfo(Parcel in) {
        this.gift = (ConfigBean.GiftBean) in.readParcelable(ConfigBean.GiftBean.class.getClassLoader());
        this.amount = in.readDouble();
        // readValue returns the stored object, including null, and the cast turns it back into a
        // Double.
        this.discount = (Double) in.readValue(Double.class.getClassLoader());
    }
}
