/*
 * Carries a shared card's id, title and text across screens as a Parcelable. writeToParcel writes
 * the three fields, and the Parcel constructor reads them back in the same order. A subclass adds
 * its own fields after calling super on both sides.
 */
package share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a shared party (family) card carries: its id, title and text. CommonShareFriendsActivity
 * reads it from its extras when the share type is not 0.
 */
public class PartyShareData implements Parcelable {
    public final long id;
    public final String title;
    public final String content;

    public PartyShareData(long id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    /**
     * Reads a long and then two strings, the exact order writeToParcel writes them. Changing one
     * order without the other misreads every field after it.
     */
    protected PartyShareData(Parcel in) {
        id = in.readLong();
        title = in.readString();
        content = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel, such as when an Intent extra is read.
     */
    public static final Creator<PartyShareData> CREATOR = new Creator<PartyShareData>() {
        @Override
        public PartyShareData createFromParcel(Parcel in) {
            return new PartyShareData(in);
        }

        @Override
        public PartyShareData[] newArray(int size) {
            return new PartyShareData[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
    }
}
