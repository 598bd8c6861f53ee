package share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a user card shared with friends carries: the user shared, the id of the shared item, its
 * title and its text. CommonShareFriendsActivity reads it from its extras.
 */
public class PersonShareData implements Parcelable {
    public final Long userId;
    public final long id;
    public final String title;
    public final String content;

    public PersonShareData(Long userId, long id, String title, String content) {
        this.userId = userId;
        this.id = id;
        this.title = title;
        this.content = content;
    }

    protected PersonShareData(Parcel in) {
        userId = (Long) in.readValue(Long.class.getClassLoader());
        id = in.readLong();
        title = in.readString();
        content = in.readString();
    }

    public static final Creator<PersonShareData> CREATOR = new Creator<PersonShareData>() {
        @Override
        public PersonShareData createFromParcel(Parcel in) {
            return new PersonShareData(in);
        }

        @Override
        public PersonShareData[] newArray(int size) {
            return new PersonShareData[size];
        }
    };

    public Long getUserId() {
        return userId;
    }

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
        dest.writeValue(userId);
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(content);
    }
}
