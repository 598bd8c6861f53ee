/*
 * Pairs a level number with a list of dress configs and carries both through an Android Parcel.
 * writeToParcel writes the level and then the list, and the Parcel constructor, reached through
 * CREATOR, reads them back in that order. A new field must go at the same position on both sides.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

public class DressCollection implements Parcelable {
    public int level;
    public List<ConfigBean.DressBean> dresses;

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.level);
        parcel.writeTypedList(this.dresses);
    }

    public void setDresses(List<ConfigBean.DressBean> list) {
        this.dresses = list;
    }

    public static final Parcelable.Creator<DressCollection> CREATOR = new Parcelable.Creator<DressCollection>() {
        @Override
        public DressCollection createFromParcel(Parcel parcel) {
            return new DressCollection(parcel);
        }

        @Override
        public DressCollection[] newArray(int size) {
            return new DressCollection[size];
        }
    };

    public DressCollection() {}

    public DressCollection(Parcel parcel) {
        this.level = parcel.readInt();
        // createTypedArrayList rebuilds each element with DressBean.CREATOR, matching
        // writeTypedList on the write side.
        this.dresses = parcel.createTypedArrayList(ConfigBean.DressBean.CREATOR);
    }
}
