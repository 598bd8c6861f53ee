package share;

import android.os.Parcel;

/**
 * What a user card shared with friends carries: the user shared, and as in a party card the id of
 * the shared item, its title and its text. CommonShareFriendsActivity reads it from its extras.
 */
public class PersonShareData extends PartyShareData {
    public final Long userId;

    public PersonShareData(Long userId, long id, String title, String content) {
        super(id, title, content);
        this.userId = userId;
    }

    protected PersonShareData(Parcel in) {
        super(in);
        userId = (Long) in.readValue(Long.class.getClassLoader());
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(userId);
    }
}
