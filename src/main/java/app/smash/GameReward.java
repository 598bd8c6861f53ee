/*
 * Holds one reward entry (id, enabled flag, count, name, description, creation time and amount)
 * and lets Android pass it between components as a Parcelable.
 */
package app.smash;

import android.os.Parcel;
import android.os.Parcelable;

public class GameReward implements Parcelable {

    public long id;
    public boolean enabled;
    public int count;
    public String name;
    public String description; // 描述
    public long createdAt;
    public double amount;  // 价值金额

    public String getDescription() {
        return description;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name){
        this. name = name;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return count;
    }

    public GameReward(){

    }
    /**
     * Reads fields in exactly the order writeToParcel writes them: long, byte, int, two strings,
     * long, double. Any change to one side must be mirrored in the other, or later fields read
     * shifted bytes.
     */
    public GameReward(Parcel in) {
        id = in.readLong();
        // Any non-zero byte reads as true, matching the 1 or 0 written for enabled.
        enabled= in.readByte() != 0;
        count = in.readInt();
        name = in.readString();
        description = in.readString();
        createdAt = in.readLong();
        amount = in.readDouble();
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (enabled?1:0));
        dest.writeInt(count);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(createdAt);
        dest.writeDouble(amount);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild GameReward objects from a
     * Parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<GameReward> CREATOR = new Creator<GameReward>() {
        @Override
        public GameReward createFromParcel(Parcel in) {
            return new GameReward(in);
        }

        @Override
        public GameReward[] newArray(int size) {
            return new GameReward[size];
        }
    };

}
