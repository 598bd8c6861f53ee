/*
 * Holds one media file's path, timestamp, type, size, status and selection flag, and carries them
 * across Android Parcels. writeToParcel and the Parcel constructor must use the same field order,
 * and CREATOR lets the platform rebuild single items and arrays from a Parcel.
 */
package app.model5;

import android.os.Parcel;
import android.os.Parcelable;

import app.inject.ServiceLocator;
import resource.EggModule;

public class MediaFileItem implements Parcelable {
    public String path;
    public long timestamp;
    public boolean selected;
    public int status;
    public int type;
    public int size;

    /**
     * Leaves path null and every numeric field and selected at their zero defaults until the
     * setters run.
     */
    public MediaFileItem() {
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Looks up the EggModule registered in ServiceLocator on every call and passes it the stored
     * path. An item built with this no-arg constructor and never given setPath passes null.
     */
    public String getUrl() {
        return ((EggModule) ServiceLocator.get(EggModule.class)).buildUrl(this.path);
    }

    /**
     * Writes in the order timestamp, type, path, size, status, selected. The Parcel constructor
     * reads in exactly this order, so reordering or adding a field here without the same change
     * there shifts every later value. The flags argument is ignored.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.timestamp);
        parcel.writeInt(this.type);
        parcel.writeString(this.path);
        parcel.writeInt(this.size);
        parcel.writeInt(this.status);
        parcel.writeByte(this.selected ? (byte) 1 : 0);
    }

    public MediaFileItem(Parcel parcel) {
        this.timestamp = parcel.readLong();
        this.type = parcel.readInt();
        this.path = parcel.readString();
        this.size = parcel.readInt();
        this.status = parcel.readInt();
        // Any nonzero byte reads back as true, and writeToParcel only ever writes 1 or 0.
        boolean selectedValue = true;
        if (parcel.readByte() == 0) {
            selectedValue = false;
        }
        this.selected = selectedValue;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Android uses this to rebuild items from a Parcel. newArray only allocates an array of the
     * requested length, with every slot null.
     */
    public static final Creator<MediaFileItem> CREATOR = new Creator<MediaFileItem>() {
        public MediaFileItem createFromParcel(Parcel parcel) {
            return new MediaFileItem(parcel);
        }

        public MediaFileItem[] newArray(int i) {
            return new MediaFileItem[i];
        }
    };
}
