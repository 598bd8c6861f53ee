/*
 * Parcelable query that carries a timestamp, title, description and a paging window (start index
 * and page size) between components. The fields are plain public values with setters.
 * writeToParcel and the Parcel constructor share one fixed field order, and the CREATOR routes
 * unparceling through that constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PageQuery implements Parcelable {

    public long timestamp;
    public String title;
    public String description;

    /**
     * The paging window is not range-checked here; whatever values are set are parceled as they
     * are.
     */
    public int startIndex;
    public int pageSize;

    public long getTimestamp() {
        return timestamp;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PageQuery() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.pageSize);
    }

    /**
     * Mirrors writeToParcel's order: one long, two strings, then two ints. A new field must be
     * added at the same position in both methods.
     */
    public PageQuery(Parcel in) {
        this.timestamp = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.startIndex = in.readInt();
        this.pageSize = in.readInt();
    }

    public static final Creator<PageQuery> CREATOR = new Creator<PageQuery>() {
        @Override
        public PageQuery createFromParcel(Parcel source) {
            return new PageQuery(source);
        }

        @Override
        public PageQuery[] newArray(int size) {
            return new PageQuery[size];
        }
    };
}
