/*
 * Search-filter settings passed between Android components as a Parcelable: a sort type, optional
 * online and verified flags, an optional age range, and city and province names. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order, and the CREATOR sends
 * every incoming parcel to that constructor. The nullable fields keep their null state across
 * parceling, so "not set" survives the round trip.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterParams implements Parcelable {

    public int sortType;

    /**
     * Three states: null, true or false; null is kept distinct from false when parceled.
     */
    public Boolean onlineOnly;
    public Boolean verifiedOnly;

    public Integer minAge;
    public Integer maxAge;
    public String city;
    public String province;

    public Boolean getVerifiedOnly() {
        return verifiedOnly;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public Integer getMinAge() {
        return minAge;
    }

    public Boolean getOnlineOnly() {
        return onlineOnly;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public int getSortType() {
        return sortType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setVerifiedOnly(Boolean verifiedOnly) {
        this.verifiedOnly = verifiedOnly;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public void setMinAge(Integer minAge) {
        this.minAge = minAge;
    }

    public void setOnlineOnly(Boolean onlineOnly) {
        this.onlineOnly = onlineOnly;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public FilterParams(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sortType);
        // Packs each Boolean into one byte, with 0 for null, 1 for true and 2 for false. For
        // example, onlineOnly = false writes 2, and the reader maps 2 back to false because it is
        // neither 0 nor 1.
        dest.writeByte((byte) (this.onlineOnly == null ? 0 : (this.onlineOnly ? 1 : 2)));
        dest.writeByte((byte) (this.verifiedOnly == null ? 0 : (this.verifiedOnly ? 1 : 2)));
        // Each nullable Integer is written as a presence byte, followed by the int only when
        // present. A null age therefore costs one byte, and the reader must check the flag before
        // reading an int.
        if (this.minAge == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.minAge);
        }
        if (this.maxAge == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.maxAge);
        }
        dest.writeString(this.city);
        dest.writeString(this.province);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A change to either method must be
     * mirrored in the other, or every later field will be misread.
     */
    public FilterParams(Parcel in) {
        this.sortType = in.readInt();
        byte tmpOnlineOnly = in.readByte();
        this.onlineOnly = tmpOnlineOnly == 0 ? null : tmpOnlineOnly == 1;
        byte tmpVerifiedOnly = in.readByte();
        this.verifiedOnly = tmpVerifiedOnly == 0 ? null : tmpVerifiedOnly == 1;
        if (in.readByte() == 0) {
            this.minAge = null;
        } else {
            this.minAge = in.readInt();
        }
        if (in.readByte() == 0) {
            this.maxAge = null;
        } else {
            this.maxAge = in.readInt();
        }
        this.city = in.readString();
        this.province = in.readString();
    }

    public static final Creator<FilterParams> CREATOR = new Creator<FilterParams>() {
        @Override
        public FilterParams createFromParcel(Parcel source) {
            return new FilterParams(source);
        }

        @Override
        public FilterParams[] newArray(int size) {
            return new FilterParams[size];
        }
    };
}
