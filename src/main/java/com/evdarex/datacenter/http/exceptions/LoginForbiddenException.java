package com.evdarex.datacenter.http.exceptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarex.datacenter.db.entity.TUser;

import app.error2.CodedException;

/**
 * Thrown for response code 18: the account may not log in. The data tells who is banned, until
 * when and why.
 */
public class LoginForbiddenException extends CodedException {
    public final Data data;

    public LoginForbiddenException(String message, Data data) {
        super(18, message);
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * The ban reason when the server gave one, else the response message.
     */
    public String getPunishInfo() {
        return data != null && data.getReason() != null ? data.getReason() : getMessage();
    }

    /**
     * The ban details of the response's data field.
     */
    public static class Data implements Parcelable {
        private TUser user;
        private long endTime;
        private String reason;

        public Data() {
        }

        protected Data(Parcel in) {
            user = in.readParcelable(TUser.class.getClassLoader());
            endTime = in.readLong();
            reason = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(user, flags);
            dest.writeLong(endTime);
            dest.writeString(reason);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        public TUser getUser() {
            return user;
        }

        /**
         * End of the ban in epoch milliseconds; 0 or less when it has no end.
         */
        public long getEndTime() {
            return endTime;
        }

        public String getReason() {
            return reason;
        }
    }
}
