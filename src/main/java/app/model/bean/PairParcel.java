/*
 * Carries two strings through an Android Parcel. writeToParcel writes first and then second, and
 * the Parcel constructor reads them back in that same order, so both sides must change together.
 * Either value may be null.
 */
package app.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PairParcel implements Parcelable {
    /**
     * Required by Parcelable for unmarshalling. newArray only allocates an array of nulls of the
     * requested size.
     */
    public static final Creator<PairParcel> CREATOR = new Creator<PairParcel>() {
        @Override
        public PairParcel createFromParcel(Parcel in) {
            return new PairParcel(in);
        }

        @Override
        public PairParcel[] newArray(int size) {
            return new PairParcel[size];
        }
    };
    public String first;
    public String second;

    public PairParcel() {
    }

    public PairParcel(Parcel in) {
        first = in.readString();
        second = in.readString();
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }
}
