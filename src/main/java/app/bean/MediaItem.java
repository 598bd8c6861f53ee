/*
 * Holds one image or video entry for the preview library: remote and local paths, size, list
 * position, duration, type flags and on-screen bounds. getUrl and getLocalUrl choose between a raw
 * path and a URL built by the EggModule found through ServiceLocator, depending on the local flag.
 * The Parcel constructor and writeToParcel read and write the same fields in the same order, so
 * CREATOR can rebuild an item from a Parcel.
 */
package app.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.inject.ServiceLocator;

import screen.ScreenUtil;

import resource.EggModule;

import com.previewlibrary.enitity.IThumbViewInfo;

public class MediaItem implements IThumbViewInfo
{
    public int getMediaType()
    {
        return mediaType;
    }

    /**
     * 网络地址
     */
    public String imageUrl;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    /**
     * 本地地址
     */
    public String localPath;

    public int width;
    public int height;
    public int position;
    public long duration;
    public int mediaType;

    public boolean isVideo;

    public boolean isVideo()
    {
        return isVideo;
    }

    public Rect bounds;

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setBounds(Rect bounds)
    {
        this.bounds = bounds;
    }

    public void setLocal(boolean local)
    {
        this.local = local;
    }

    public boolean local;

    public void setVideo(boolean video)
    {
        isVideo = video;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    @Override
    public Rect getBounds()
    {
        return bounds;
    }

    @Override
    public String getUrl()
    {
        // For local items a non-empty imageUrl wins and localPath is the fallback; no URL is built
        // from either.
        if (local)
        {
            return TextUtils.isEmpty(imageUrl) ? localPath : imageUrl;
        }
        else
        {
            // Remote case: an empty imageUrl means only localPath is known, and EggModule turns it
            // into a path URL; otherwise imageUrl becomes a thumbnail URL sized to the screen
            // width and height.
            EggModule eggModule = ServiceLocator.get(EggModule.class);
            return TextUtils.isEmpty(imageUrl)
                   ? eggModule.getPathUrl(localPath)
                   : eggModule.getThumbUrl(imageUrl, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        }
    }

    /** The full file of a video item, or null for an image. */
    @Override
    public String getVideoUrl()
    {
        return isVideo ? getLocalUrl() : null;
    }

    /**
     * Local items give localPath itself, remote ones the file URL EggModule builds from localPath;
     * getVideoUrl uses this for videos.
     */
    public String getLocalUrl()
    {
        return local
               ? localPath
               : ServiceLocator.get(EggModule.class)
                       .getFileUrl(localPath);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other would misread every later field.
     */
    public MediaItem(Parcel in)
    {
        imageUrl = in.readString();
        localPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        position = in.readInt();
        duration = in.readLong();
        mediaType = in.readInt();

        // Booleans travel as ints, and any non-zero value reads back as true, matching the 1 or 0
        // written below.
        isVideo = in.readInt() != 0;
        // bounds may be null, since writeParcelable marks a null Rect and readParcelable returns
        // null for it.
        bounds = in.readParcelable(Rect.class.getClassLoader());
        local = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(imageUrl);
        dest.writeString(localPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(position);
        dest.writeLong(duration);
        dest.writeInt(mediaType);

        dest.writeInt(isVideo ? 1 : 0);
        dest.writeParcelable(this.bounds, flags);
        dest.writeInt(local ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>()
    {
        @Override
        public MediaItem createFromParcel(Parcel in)
        {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size)
        {
            return new MediaItem[size];
        }
    };

    public int getPosition()
    {
        return position;
    }

    /**
     * Empty constructor for building an item through the setters.
     */
    public MediaItem()
    {

    }


}
