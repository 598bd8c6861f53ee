/*
 * A name, count and label record that can travel in an Android Parcel. writeToParcel and CREATOR
 * must read and write the fields in the same order: string, int, string.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelRecord implements Parcelable {
    public String name;
    public int count;
    public String label;
    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; swapping either side
     * would shift the values between fields.
     */
    public static final Creator<ParcelRecord> CREATOR = new Creator<ParcelRecord>() {
        @Override
        public ParcelRecord createFromParcel(Parcel in) {
            return new ParcelRecord(in.readString(), in.readInt(), in.readString());
        }

        @Override
        public ParcelRecord[] newArray(int size) {
            return new ParcelRecord[size];
        }
    };
    @Override
    public int describeContents() {
        // Returns 0 because the record holds only strings and an int, with no file descriptors.
        return 0;
    }
    public ParcelRecord(String name, int count, String label) {
        this.name = name;
        this.count = count;
        this.label = label;
    }
    //将数据传递出去
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeInt(this.count);
        parcel.writeString(this.label);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves name and label null and count 0 until the setters are called.
     */
    public ParcelRecord() {
    }
}
