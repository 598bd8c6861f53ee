/*
 * Parcelable holder of a timestamp, title and description, so the three values can travel between
 * Android components. The CREATOR rebuilds instances through the Parcel constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemSummary implements Parcelable {

    public long timestamp;
    public String title;
    public String description;

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ItemSummary() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed here, since Parcel.writeString records null and readString
        // returns it.
        dest.writeLong(this.timestamp);
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    /**
     * Reads the long and both strings in the order writeToParcel writes them. Swapping the order
     * on either side would mix up the title and the description.
     */
    public ItemSummary(Parcel in) {
        this.timestamp = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
    }

    public static final Creator<ItemSummary> CREATOR = new Creator<ItemSummary>() {
        @Override
        public ItemSummary createFromParcel(Parcel source) {
            return new ItemSummary(source);
        }

        @Override
        public ItemSummary[] newArray(int size) {
            return new ItemSummary[size];
        }
    };
}
