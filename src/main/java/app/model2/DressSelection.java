/*
 * Holds one chosen dress config with a count and an expiry time, and moves them through an Android
 * Parcel. writeToParcel writes count, dress and expireTime in that order, and the Parcel
 * constructor reads them back in the same order, so the two sides must change together. getCount
 * and getDressType both read the count field.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

public class DressSelection implements Parcelable {
    public int count;
    public ConfigBean.DressBean dress;
    public long expireTime;

    public void setDress(ConfigBean.DressBean dressBean) {
        this.dress = dressBean;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.count);
        // writeParcelable records the dress's class along with its data, which is why the read
        // side must supply a class loader that can find DressBean.
        parcel.writeParcelable(this.dress, flags);
        parcel.writeLong(this.expireTime);
    }

    public int getCount() {
        return this.count;
    }

    /**
     * count holds the seat dress type (see DressConverter).
     */
    public int getDressType() {
        return this.count;
    }

    public static final Parcelable.Creator<DressSelection> CREATOR = new Parcelable.Creator<DressSelection>() {
        @Override
        public DressSelection createFromParcel(Parcel parcel) {
            return new DressSelection(parcel);
        }

        @Override
        public DressSelection[] newArray(int size) {
            return new DressSelection[size];
        }
    };

    public DressSelection() {}

    public DressSelection(Parcel parcel) {
        this.count = parcel.readInt();
        // DressBean's own class loader is passed so that the dress class can be resolved when the
        // Parcel is read back.
        this.dress = (ConfigBean.DressBean) parcel.readParcelable(ConfigBean.DressBean.class.getClassLoader());
        this.expireTime = parcel.readLong();
    }
}
