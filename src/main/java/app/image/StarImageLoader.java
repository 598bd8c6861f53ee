/*
 * Loads images into ImageViews through the shared ImageLoader, serving both the app's
 * FragmentImageLoader interface and the preview library's IZoomMediaLoader. Each load picks
 * ImageLoader's remote or default call by NumberFormatUtil.isRemoteUrl, then adapts its callbacks
 * to an ImageLoadCallback: success hands on the view's drawable, failure sets a fallback image and
 * hands on null, and clear is passed through. displayImage reuses loadImage with a callback that
 * does nothing, and preloadImage follows the same pattern with ImageLoader's preload calls.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.previewlibrary.loader.IZoomMediaLoader;
import com.xiayueapp.love.R;

import app.imagecontrol.FragmentImageLoader;
import app.imagecontrol.ImageLoadCallback;
import app.util.ImageLoader;

import format.NumberFormatUtil;

public class StarImageLoader implements FragmentImageLoader, IZoomMediaLoader
{
    /**
     * Created on the first getInstance call and shared from then on.
     */
    public static StarImageLoader instance;

    public static StarImageLoader getInstance()
    {
        if (instance == null)
        {
            instance = new StarImageLoader();
        }
        return instance;
    }

    /** Shows an image of the preview screens, which need no load result. */
    @Override
    public void displayImage(Fragment fragment, String path, ImageView imageView)
    {
        loadImage(fragment, path, imageView, new ImageLoadCallback()
        {
            @Override
            public void onResourceReady(Drawable resource)
            {
            }

            @Override
            public void onLoadCleared()
            {
            }
        });
    }

    @Override
    public void loadImage(Fragment fragment, String url, ImageView imageView, ImageLoadCallback callback)
    {
        // Remote URLs go to display, anything else to displayDefault; both get the same other
        // arguments and the same callback handling.
        if (NumberFormatUtil.isRemoteUrl(url))
        {
            ImageLoader.getInstance().display(fragment, url, imageView, 0, true, new ImageLoader.LoadCallback()
            {
                @Override
                public void onLoadSuccess()
                {
                    // Glide sets the image into the view right after this call; it is handed on once there.
                    imageView.post(() -> callback.onResourceReady(imageView.getDrawable()));
                }

                @Override
                public void onLoadFailed(ImageLoader.LoadResult result)
                {
                    // On failure the view shows app_today_star_moren and the callback gets null
                    // rather than nothing, so callers must accept a null drawable.
                    imageView.setImageResource(R.mipmap.app_today_star_moren);
                    callback.onResourceReady(null);
                }

                @Override
                public void onLoadCleared()
                {
                    // A clear from ImageLoader is passed on unchanged so callers can drop the
                    // drawable they hold.
                    callback.onLoadCleared();
                }
            });
        }
        else
        {
            ImageLoader.getInstance().displayDefault(fragment, url, imageView, 0, true, new ImageLoader.LoadCallback()
            {
                @Override
                public void onLoadSuccess()
                {
                    // Glide sets the image into the view right after this call; it is handed on once there.
                    imageView.post(() -> callback.onResourceReady(imageView.getDrawable()));
                }

                @Override
                public void onLoadFailed(ImageLoader.LoadResult result)
                {
                    // Same fallback as the remote branch: the placeholder image is set and null is
                    // handed on.
                    imageView.setImageResource(R.mipmap.app_today_star_moren);
                    callback.onResourceReady(null);
                }

                @Override
                public void onLoadCleared()
                {
                    callback.onLoadCleared();
                }
            });
        }
    }

    /**
     * Both bind methods only forward the context or fragment to the shared ImageLoader.
     */
    @Override
    public void bindContext(Context context)
    {
        ImageLoader.getInstance().bind(context);
    }

    @Override
    public void bindFragment(Fragment fragment)
    {
        ImageLoader.getInstance().bind(fragment);
    }

    @Override
    public void preloadImage(Fragment fragment, String url, ImageView imageView, ImageLoadCallback callback)
    {
        // Mirrors loadImage with preload and preloadDefault, without the boolean argument the
        // display calls take, and with the same success, failure and clear handling.
        if (NumberFormatUtil.isRemoteUrl(url))
        {
            ImageLoader.getInstance().preload(fragment, url, imageView, 0, new ImageLoader.LoadCallback()
            {
                @Override
                public void onLoadSuccess()
                {
                    // Glide sets the image into the view right after this call; it is handed on once there.
                    imageView.post(() -> callback.onResourceReady(imageView.getDrawable()));
                }

                @Override
                public void onLoadFailed(ImageLoader.LoadResult result)
                {
                    // Even a preload sets the placeholder into the view on failure and reports
                    // null.
                    imageView.setImageResource(R.mipmap.app_today_star_moren);
                    callback.onResourceReady(null);
                }

                @Override
                public void onLoadCleared()
                {
                    callback.onLoadCleared();
                }
            });
        }
        else
        {
            ImageLoader.getInstance().preloadDefault(fragment, url, imageView, 0, new ImageLoader.LoadCallback()
            {
                @Override
                public void onLoadSuccess()
                {
                    // Glide sets the image into the view right after this call; it is handed on once there.
                    imageView.post(() -> callback.onResourceReady(imageView.getDrawable()));
                }

                @Override
                public void onLoadFailed(ImageLoader.LoadResult result)
                {
                    imageView.setImageResource(R.mipmap.app_today_star_moren);
                    callback.onResourceReady(null);
                }

                @Override
                public void onLoadCleared()
                {
                    callback.onLoadCleared();
                }
            });
        }
    }
}
