/*
 * Image entry for a preview viewer. It holds a photo path or name, pixel size and on-screen
 * bounds, and turns them into URLs through the EggModule obtained from ServiceLocator. getUrl
 * prefers a resized URL built from photoPath and falls back to photoName, while getVideoUrl always
 * uses photoName. The entry is also parceled, with the bounds stored as a nested Parcelable.
 */
package app.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.image.ImageSize;

import resource.EggModule;

import app.inject.ServiceLocator;

public class PhotoItem implements com.previewlibrary.enitity.IThumbViewInfo {

    public String photoPath;
    public String photoName;
    public int width;
    public int height;
    /**
     * Screen rectangle reported to the viewer through getBounds; it may stay null if never set.
     */
    public Rect bounds;

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public String getUrl() {
        EggModule eggModule = ServiceLocator.get(EggModule.class);
        // A null or empty photoPath selects the name-based URL; otherwise the path is resized to
        // the ImageSize width and height.
        if (TextUtils.isEmpty(photoPath)) {
            return eggModule.getImageUrl(photoName);
        } else {
            return eggModule.getResizedImageUrl(photoPath, ImageSize.getWidth(), ImageSize.getHeight());
        }
    }

    @Override
    public String getVideoUrl() {
        EggModule eggModule = ServiceLocator.get(EggModule.class);
        return eggModule.getSourceUrl(photoName);
    }

    public PhotoItem(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoPath);
        dest.writeString(this.photoName);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        // A null bounds is written as a null marker, and readParcelable in the constructor turns
        // it back into null.
        dest.writeParcelable(this.bounds, flags);
    }

    public PhotoItem(Parcel in) {
        this.photoPath = in.readString();
        this.photoName = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        // Rect's class loader is passed so that the nested Rect can be rebuilt from the parcel.
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
