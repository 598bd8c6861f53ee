/*
 * Gathers a room's state: members, seats, status and room, PK, my and game beans, all as plain
 * public fields. Its RoomMember entries sort by rank and cross process boundaries as Parcelables,
 * so writeToParcel and the Parcel constructor must keep the same field order. Several RoomMember
 * accessors are aliases that read or write another field under a different name, so a value set
 * through one shows through the other.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoomState {
    public List<RoomMember> members;
    public DetailBean.RoomBean room;
    public DetailBean.PKBean pk;
    public DetailBean.MyBean my;
    /**
     * A CopyOnWriteArrayList, so iterating it works on a snapshot while other threads add or
     * remove seats, at the cost of copying the backing array on each write.
     */
    public CopyOnWriteArrayList<BaseKeyedEntity> seats;
    public int status;
    /**
     * game has a setter but no getter here; readers use the public field.
     */
    public DetailBean.GameBean game;

    public CopyOnWriteArrayList<BaseKeyedEntity> getSeats() {
        return seats;
    }

    public int getStatus() {
        return status;
    }

    public DetailBean.MyBean getMy() {
        return my;
    }

    public DetailBean.PKBean getPk() {
        return pk;
    }

    public DetailBean.RoomBean getRoom() {
        return room;
    }

    public List<RoomMember> getMembers() {
        return members;
    }

    public void setGame(DetailBean.GameBean game) {
        this.game = game;
    }

    public void setSeats(CopyOnWriteArrayList<BaseKeyedEntity> seats) {
        this.seats = seats;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMembers(List<RoomMember> members) {
        this.members = members;
    }

    public static class RoomMember implements Comparable<RoomMember>, Parcelable {
        /**
         * Android needs this static CREATOR to rebuild members from a Parcel; it delegates to the
         * Parcel constructor.
         */
        public static final Creator<RoomMember> CREATOR = new Creator<RoomMember>() {
            @Override
            public RoomMember createFromParcel(Parcel in) {
                return new RoomMember(in);
            }

            @Override
            public RoomMember[] newArray(int size) {
                return new RoomMember[size];
            }
        };
        public int rank;
        public TUser user;
        public long joinTime;
        public boolean muted;
        public boolean speaking;
        public Boolean vip;
        public Boolean admin;
        public Long score;
        public List<DressCollection> badges;
        public List<DressSelection> effects;
        public boolean isBoss;
        public boolean isLock;
        public boolean isMicBan;
        public long giftId;

        public RoomMember() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; reordering either side
         * shifts every later read onto the wrong bytes.
         */
        public RoomMember(Parcel in) {
            rank = in.readInt();
            // The TUser class loader lets the Parcel find and instantiate the TUser type.
            user = in.readParcelable(TUser.class.getClassLoader());
            joinTime = in.readLong();
            muted = in.readByte() == 1;
            speaking = in.readByte() == 1;
            // 2 marks a null Boolean
            byte isVip = in.readByte();
            // Three-way decode: 1 gives true, 0 gives false and 2 gives null, so a vip written as
            // null comes back null rather than false.
            vip = isVip != 2 ? isVip == 1 : null;
            byte isAdmin = in.readByte();
            admin = isAdmin != 2 ? isAdmin == 1 : null;
            // score is prefixed by a presence byte; the long follows only when that byte is 1,
            // otherwise score stays null.
            if (in.readByte() == 1)
                score = in.readLong();
            // Relies on the DressCollection and DressSelection CREATORs matching what
            // writeTypedList wrote; a list written as null reads back as null.
            badges = in.createTypedArrayList(DressCollection.CREATOR);
            effects = in.createTypedArrayList(DressSelection.CREATOR);
            isBoss = in.readByte() == 1;
            isLock = in.readByte() == 1;
            isMicBan = in.readByte() == 1;
            giftId = in.readLong();
        }

        public Boolean getVip() {
            return vip;
        }

        public List<DressSelection> getEffects() {
            return effects;
        }

        public int getRank() {
            return rank;
        }

        public TUser getUser() {
            return user;
        }

        @Override
        public int compareTo(RoomMember o) {
            // Ascending by rank: ranks 2 and 5 give 2 - 5 = -3, so rank 2 sorts first, and equal
            // ranks compare as 0.
            return rank - o.rank;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors or other special objects.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(rank);
            dest.writeParcelable(user, flags);
            dest.writeLong(joinTime);
            dest.writeByte((byte) (muted ? 1 : 0));
            dest.writeByte((byte) (speaking ? 1 : 0));
            // Encodes the nullable Boolean in one byte as 2 for null, 1 for true and 0 for false,
            // matching the constructor's decode.
            dest.writeByte((byte) (vip == null ? 2 : vip ? 1 : 0));
            dest.writeByte((byte) (admin == null ? 2 : admin ? 1 : 0));
            // Writes only a 0 byte for a null score, so the reader must check the flag before
            // reading a long.
            if (score == null)
                dest.writeByte((byte) 0);
            else {
                dest.writeByte((byte) 1);
                dest.writeLong(score);
            }
            dest.writeTypedList(badges);
            dest.writeTypedList(effects);
            dest.writeByte((byte) (isBoss ? 1 : 0));
            dest.writeByte((byte) (isLock ? 1 : 0));
            dest.writeByte((byte) (isMicBan ? 1 : 0));
            dest.writeLong(giftId);
        }

        public void setJoinTime(long joinTime) {
            this.joinTime = joinTime;
        }

        public void setBadges(List<DressCollection> badges) {
            this.badges = badges;
        }

        public void setScore(Long score) {
            this.score = score;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public void setSpeaking(boolean speaking) {
            this.speaking = speaking;
        }

        public void setAdmin(Boolean admin) {
            this.admin = admin;
        }

        public void setVip(Boolean vip) {
            this.vip = vip;
        }

        public void setEffects(List<DressSelection> effects) {
            this.effects = effects;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setUser(TUser user) {
            this.user = user;
        }

        /**
         * The seat number is the member's rank, so members sort by seat.
         */
        public int getSeatNo() {
            return rank;
        }

        public void setSeatNo(int seatNo) {
            // Writes rank, so changing the seat number also changes where the member sorts.
            this.rank = seatNo;
        }

        /**
         * A member whose microphone is off is muted.
         */
        public boolean getIsMicOff() {
            return muted;
        }

        public void setIsMicOff(boolean isMicOff) {
            // Shares the muted field with setMuted; whichever runs last wins.
            this.muted = isMicOff;
        }

        public void setIsBoss(boolean isBoss) {
            this.isBoss = isBoss;
        }

        public void setIsLock(boolean isLock) {
            this.isLock = isLock;
        }

        public void setIsMicBan(boolean isMicBan) {
            this.isMicBan = isMicBan;
        }

        public void setGiftId(long giftId) {
            this.giftId = giftId;
        }

        /**
         * The dresses the member wears are kept as badges.
         */
        public void setDresses(List<DressCollection> dresses) {
            this.badges = dresses;
        }

        /**
         * The seat dresses are kept as effects.
         */
        public List<DressSelection> getSeatDresses() {
            return effects;
        }

        public void setSeatDresses(List<DressSelection> seatDresses) {
            // Shares effects with setEffects, so a later call to either replaces the list the
            // other set.
            this.effects = seatDresses;
        }
    }
}
