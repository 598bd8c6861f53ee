/*
 * Groups the nested types of a room's detail data; the outer class has no fields of its own.
 * GameBean and SeatBean can only be read, while MyBean and PKBean can only be written from code.
 * RoomBean is mostly written, but its id and type can also be read. Values in the read-only types
 * arrive through reflective population, since none of them has a setter or constructor.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.DressBaseInfo;
import com.evdarex.datacenter.notify.base.SeatDressBaseInfo;

/**
 * Data of the server's business.voice.room.common API; the field names are the JSON names.
 */
public class DetailBean {
    /**
     * Carries only a game id; with no setter, the value can only be filled reflectively.
     */
    public static class GameBean {
        private long id;

        public long getId() {
            return id;
        }
    }

    /**
     * Holds black-list and chat-ban flags and a role; the three setters fill them and nothing in
     * this class reads them back.
     */
    public static class MyBean {
        private boolean isBlack;
        private boolean isChatBan;
        /**
         * A role as a plain int code, with no values defined here.
         */
        private int role;

        public void setIsBlack(boolean isBlack) {
            this.isBlack = isBlack;
        }

        public void setIsChatBan(boolean isChatBan) {
            this.isChatBan = isChatBan;
        }

        public void setRole(int role) {
            this.role = role;
        }
    }

    /**
     * A PK round: a phase code, start and end times, a result and a punishment as strings, and
     * counts for the red and blue sides. Every field has a setter and none a getter.
     */
    public static class PKBean {
        private int phase;
        private long startTime;
        private long endTime;
        private String result;
        private int redNum;
        private int blueNum;
        private String punish;

        public void setPhase(int phase) {
            this.phase = phase;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setRedNum(int redNum) {
            this.redNum = redNum;
        }

        public void setBlueNum(int blueNum) {
            this.blueNum = blueNum;
        }

        public void setPunish(String punish) {
            this.punish = punish;
        }
    }

    /**
     * Room settings; most fields are set through setters, and only id and type can be read back.
     */
    public static class RoomBean {
        private long id;
        private boolean isCounterOpen;
        private long timerEndTime;
        private int seat;
        private boolean isScreenOpen;
        private String notice;
        private int onlineNum;
        private boolean isMicBan;
        private boolean hasPassword;
        private long endTime;
        private String bgImg;
        /**
         * Kept as a String, not a number, so callers pass the text as is.
         */
        private String hot;
        private String name;
        /**
         * An int code whose values are not defined in this class.
         */
        private int micUseType;
        private String topic;
        /**
         * The room's kind, as the server gives it.
         */
        private int type;

        public int getType() {
            return type;
        }

        public long getId() {
            return id;
        }

        public void setIsCounterOpen(boolean isCounterOpen) {
            this.isCounterOpen = isCounterOpen;
        }

        public void setTimerEndTime(long timerEndTime) {
            this.timerEndTime = timerEndTime;
        }

        public void setSeat(int seat) {
            this.seat = seat;
        }

        public void setIsScreenOpen(boolean isScreenOpen) {
            this.isScreenOpen = isScreenOpen;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setOnlineNum(int onlineNum) {
            this.onlineNum = onlineNum;
        }

        public void setIsMicBan(boolean isMicBan) {
            this.isMicBan = isMicBan;
        }

        public void setHasPassword(boolean hasPassword) {
            this.hasPassword = hasPassword;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setBgImg(String bgImg) {
            this.bgImg = bgImg;
        }

        public void setHot(String hot) {
            this.hot = hot;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMicUseType(int micUseType) {
            this.micUseType = micUseType;
        }

        public void setTopic(String topic) {
            this.topic = topic;
        }
    }

    /**
     * One seat, read-only: its number, occupant, a count, several flags, a gift id and two dress
     * arrays.
     */
    public static class SeatBean {
        private int seatNo;
        private TUser user;
        /**
         * A boxed Long, unlike the other numeric fields, so it can be null; unboxing it into a
         * long then throws NullPointerException, so callers check for null first.
         */
        private Long count;
        /**
         * The boolean getters are named getIsX rather than isX, after the field names.
         */
        private boolean isBoss;
        private boolean isLock;
        private boolean isMicOff;
        private boolean isMicBan;
        private long giftId;
        /**
         * Both arrays are null until populated, and the getters return the same array objects, so
         * a caller's changes to them show up in this bean.
         */
        private DressBaseInfo[] dresses;
        private SeatDressBaseInfo[] seatDresses;

        public int getSeatNo() {
            return seatNo;
        }

        public TUser getUser() {
            return user;
        }

        public Long getCount() {
            return count;
        }

        public boolean getIsBoss() {
            return isBoss;
        }

        public boolean getIsLock() {
            return isLock;
        }

        public boolean getIsMicOff() {
            return isMicOff;
        }

        public boolean getIsMicBan() {
            return isMicBan;
        }

        public long getGiftId() {
            return giftId;
        }

        public DressBaseInfo[] getDresses() {
            return dresses;
        }

        public SeatDressBaseInfo[] getSeatDresses() {
            return seatDresses;
        }
    }
}
