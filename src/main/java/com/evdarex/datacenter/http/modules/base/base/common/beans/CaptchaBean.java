/*
 * Holds an image captcha's id and picture address and can pass them between Android components as
 * a Parcelable; with no setters, values come only from a parser or a Parcel.
 */
package com.evdarex.datacenter.http.modules.base.base.common.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image captcha: its id and the address of its picture.
 */
public class CaptchaBean implements Parcelable {
    private String captchaId;
    private String captchaUrl;

    public String getCaptchaId() {
        return captchaId;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    public CaptchaBean() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; swapping either side would
     * swap the id and the address.
     */
    protected CaptchaBean(Parcel in) {
        captchaId = in.readString();
        captchaUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(captchaId);
        dest.writeString(captchaUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild the bean from a Parcel.
     */
    public static final Creator<CaptchaBean> CREATOR = new Creator<CaptchaBean>() {
        @Override
        public CaptchaBean createFromParcel(Parcel in) {
            return new CaptchaBean(in);
        }

        @Override
        public CaptchaBean[] newArray(int size) {
            return new CaptchaBean[size];
        }
    };
}
