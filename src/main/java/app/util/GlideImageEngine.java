/*
 * Supplies the picture selector's ImageEngine with Glide-based loading for folder covers, grid
 * thumbnails and previews. Folder covers are decoded as bitmaps and drawn with rounded corners.
 * Grid images go straight into the ImageView. Both plain-image calls go through ImageLoader. The
 * preview call also reports loading state to the listener and shows either the ordinary ImageView
 * or the subsampling view, depending on the image's proportions.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;

public class GlideImageEngine implements ImageEngine {
    public static GlideImageEngine instance;

    /**
     * Lazily created shared engine; every caller of getInstance receives the same object.
     */
    public static GlideImageEngine getInstance() {
        if (instance == null) {
            instance = new GlideImageEngine();
        }
        return instance;
    }


    /**
     * 加载相册目录封面
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 承载图片ImageView
     */
    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // The 180x180 override combined with sizeMultiplier(0.5f) asks Glide for about 90x90
        // pixels, center-cropped, which keeps folder covers small.
        RequestBuilder<Bitmap> bitmapRequestBuilder = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(url)
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f);
        // This target shows the bitmap through the drawable built from RoundedBitmapDrawableFactory.create, not as a raw bitmap.
        bitmapRequestBuilder.into(new BitmapImageViewTarget(imageView) {
            @Override
            public void setResource(Bitmap resource) {
                RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                // setCornerRadius takes pixels, so the corners are 8 px whatever the screen
                // density.
                imageDrawable.setCornerRadius(8);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    /**
     * 加载图片列表图片
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 承载图片ImageView
     */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Loads with Glide's default resource type at 200x200, center-cropped, with no rounding,
        // unlike the folder cover.
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .override(200, 200)
                .centerCrop()
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param url       图片路径
     * @param imageView 承载图片ImageView
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Forwards to ImageLoader.loadImage with 0 and null as the last two arguments.
        ImageLoader.getInstance().loadImage(context, url, imageView, 0, null);
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback listener) {
        // A custom ImageViewTarget is used so that setResource can pick which of the two views
        // shows the bitmap instead of always filling imageView.
        ImageLoader.getInstance().loadIntoTarget(context, url, 0, 0, new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A null listener is allowed; loading-state calls are skipped in that case.
                if (listener != null) {
                    listener.onHideLoading();
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (listener != null) {
                    listener.onShowLoading();
                }
            }

            @Override
            public void setResource(Bitmap resource) {
                // Loading is hidden before the null check, so the indicator also goes away when
                // the bitmap is null.
                if (listener != null) {
                    listener.onHideLoading();
                }
                if (resource != null) {
                        // MediaUtils.isLongImg decides from the width and height; exactly one of
                        // the two views is made visible.
                        boolean isLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                        longImageView.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                        imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                        if (isLongImg) {
                            longImageView.setQuickScaleEnabled(true);
                            longImageView.setZoomEnabled(true);
                            longImageView.setPanEnabled(true);
                            longImageView.setDoubleTapZoomDuration(100);
                            longImageView.setMinimumScaleType(2);
                            longImageView.setDoubleTapZoomDpi(2);
                            // The long image is handed over as a bitmap source, and panning, zoom
                            // and quick scale were enabled just above.
                            longImageView.setImage(ImageSource.bitmap(resource), new ImageViewState(0, new PointF(0, 0), 0));
                        } else {
                            imageView.setImageBitmap(resource);
                        }
                    }
                }
        });
    }

}
