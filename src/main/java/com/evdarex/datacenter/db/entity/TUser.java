/*
 * Holds a user's profile as a Room entity keyed by userId and also passes it between Android
 * components as a Parcelable. The copy constructor, the Parcel constructor and writeToParcel each
 * list every field, so a new field must be added to all three, and the Parcel read and write must
 * keep the same order. newInstance gives a user that has only an id and uses that id as its name.
 * getShowName, getAge and isVip derive display values from the stored fields without changing
 * them.
 */
package com.evdarex.datacenter.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Calendar;

/**
 * A user's base profile, as the server sends it and as the {@code user} table stores it. The
 * columns follow Database_Impl's schema; remark is the name the signed-in user gave this user.
 */
@Entity(tableName = "user")
public class TUser implements Parcelable {
    /**
     * Room uses userId as the table key, so two users with the same id map to one row.
     */
    @PrimaryKey
    private long userId;
    private String nickName;
    private String chatNo;
    private String portrait;
    private int gender;
    private String sign;
    private String region;
    /**
     * Epoch milliseconds, as getAge passes it to Calendar.setTimeInMillis; null means no birthday.
     */
    private Long birthday;
    private String job;
    private Integer star;
    private String remark;
    private int level;
    private int charmLvl;
    private boolean isShowMyLevel;
    /**
     * Boxed, like vip and star, so each can be null; isVip treats a null vip as no VIP.
     */
    private Integer showMedal;
    private Integer vip;
    private boolean isCertified;
    private boolean isCharged;
    private boolean isRealPerson;

    public TUser() {
    }

    /**
     * Copies every column of the given user.
     */
    public TUser(@NonNull TUser other) {
        // Every field is a primitive, a String or a boxed number, all immutable, so this
        // field-by-field copy shares no mutable state with the source.
        this.userId = other.userId;
        this.nickName = other.nickName;
        this.chatNo = other.chatNo;
        this.portrait = other.portrait;
        this.gender = other.gender;
        this.sign = other.sign;
        this.region = other.region;
        this.birthday = other.birthday;
        this.job = other.job;
        this.star = other.star;
        this.remark = other.remark;
        this.level = other.level;
        this.charmLvl = other.charmLvl;
        this.isShowMyLevel = other.isShowMyLevel;
        this.showMedal = other.showMedal;
        this.vip = other.vip;
        this.isCertified = other.isCertified;
        this.isCharged = other.isCharged;
        this.isRealPerson = other.isRealPerson;
    }

    /**
     * A placeholder user that knows only its id, for a user whose profile is not loaded yet.
     */
    public static TUser newInstance(long userId) {
        TUser user = new TUser();
        user.userId = userId;
        // The decimal id becomes the nickname, so getShowName shows "10086" for user 10086 until a
        // real name is set.
        user.nickName = String.valueOf(userId);
        return user;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field. Nullable wrappers use readValue, which reads the type tag that writeValue stored, so
     * a null birthday, star, showMedal or vip comes back as null.
     */
    protected TUser(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        chatNo = in.readString();
        portrait = in.readString();
        gender = in.readInt();
        sign = in.readString();
        region = in.readString();
        birthday = (Long) in.readValue(Long.class.getClassLoader());
        job = in.readString();
        star = (Integer) in.readValue(Integer.class.getClassLoader());
        remark = in.readString();
        level = in.readInt();
        charmLvl = in.readInt();
        // Booleans travel as one byte each: 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        isShowMyLevel = in.readByte() != 0;
        showMedal = (Integer) in.readValue(Integer.class.getClassLoader());
        vip = (Integer) in.readValue(Integer.class.getClassLoader());
        isCertified = in.readByte() != 0;
        isCharged = in.readByte() != 0;
        isRealPerson = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(chatNo);
        dest.writeString(portrait);
        dest.writeInt(gender);
        dest.writeString(sign);
        dest.writeString(region);
        dest.writeValue(birthday);
        dest.writeString(job);
        dest.writeValue(star);
        dest.writeString(remark);
        dest.writeInt(level);
        dest.writeInt(charmLvl);
        dest.writeByte((byte) (isShowMyLevel ? 1 : 0));
        dest.writeValue(showMedal);
        dest.writeValue(vip);
        dest.writeByte((byte) (isCertified ? 1 : 0));
        dest.writeByte((byte) (isCharged ? 1 : 0));
        dest.writeByte((byte) (isRealPerson ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild a TUser from a
     * Parcel.
     */
    public static final Creator<TUser> CREATOR = new Creator<TUser>() {
        @Override
        public TUser createFromParcel(Parcel in) {
            return new TUser(in);
        }

        @Override
        public TUser[] newArray(int size) {
            return new TUser[size];
        }
    };

    /**
     * The remark when one is set, else the nickname.
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" the same, so an empty remark also falls back to the
        // nickname.
        return TextUtils.isEmpty(remark) ? nickName : remark;
    }

    /**
     * Full years since the birthday (milliseconds), or null when no birthday is set.
     */
    public Integer getAge() {
        if (birthday == null) {
            return null;
        }
        // Both calendars use the device's default time zone, so the result can differ by a day
        // near midnight across zones.
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        // Subtracting years alone overcounts until this year's birthday has passed. For a birthday
        // of 15 August 2000 checked on 10 August 2024 the difference is 24; the months match and
        // day 10 is before 15, so it drops to 23.
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday later than today gives a negative difference, which is clamped to 0.
        return Math.max(age, 0);
    }

    /**
     * True while the user holds a VIP level above zero.
     */
    public boolean isVip() {
        // Null and 0 both count as not VIP; any positive level counts.
        return vip != null && vip > 0;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChatNo() {
        return chatNo;
    }

    public void setChatNo(String chatNo) {
        this.chatNo = chatNo;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public Integer getStar() {
        return star;
    }

    public void setStar(Integer star) {
        this.star = star;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCharmLvl() {
        return charmLvl;
    }

    public void setCharmLvl(int charmLvl) {
        this.charmLvl = charmLvl;
    }

    public boolean getIsShowMyLevel() {
        return isShowMyLevel;
    }

    public void setIsShowMyLevel(boolean isShowMyLevel) {
        this.isShowMyLevel = isShowMyLevel;
    }

    public Integer getShowMedal() {
        return showMedal;
    }

    public void setShowMedal(Integer showMedal) {
        this.showMedal = showMedal;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public boolean getIsCertified() {
        return isCertified;
    }

    public void setIsCertified(boolean isCertified) {
        this.isCertified = isCertified;
    }

    public boolean getIsCharged() {
        return isCharged;
    }

    public void setIsCharged(boolean isCharged) {
        this.isCharged = isCharged;
    }

    public boolean getIsRealPerson() {
        return isRealPerson;
    }

    public void setIsRealPerson(boolean isRealPerson) {
        this.isRealPerson = isRealPerson;
    }
}
