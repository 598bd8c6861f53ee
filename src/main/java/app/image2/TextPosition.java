/*
 * Pairs a piece of text with an x,y position and implements Parcelable so the three values can be
 * written to a Parcel and rebuilt from one.
 */
package app.image2;

import android.os.Parcel;
import android.os.Parcelable;

public class TextPosition  implements Parcelable {
    public final String text;
    public final float x;
    public final float y;


    public TextPosition(String text, float x, float y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is text, then x, then y. The Parcel constructor must read them in the same
        // order, because a Parcel carries no field names.
        dest.writeString(this.text);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }

    public TextPosition(Parcel parcel) {
        this.text = parcel.readString();
        this.x = parcel.readFloat();
        this.y = parcel.readFloat();
    }

    /**
     * The Parcelable contract looks up this static CREATOR field to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<TextPosition> CREATOR = new Parcelable.Creator<TextPosition>() {
        @Override
        public TextPosition createFromParcel(Parcel source) {
            return new TextPosition(source);
        }

        @Override
        public TextPosition[] newArray(int size) {
            return new TextPosition[size];
        }
    };
}
