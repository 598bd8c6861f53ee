package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.xiayueapp.love.R;

import java.security.MessageDigest;

/**
 * Loads images (URLs, files, resource ids, drawables) into views through Glide. A target that is
 * an ImageView gets the image as its content; any other view gets it as its background. A
 * placeholder id of 0 means none. The callback may be null.
 */
public class ImageLoader {

    public static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Why a load failed.
     */
    public static class LoadResult {
        public final Throwable error;

        public LoadResult(Throwable error) {
            this.error = error;
        }
    }

    /**
     * A failed load as {@link Listener} reports it.
     */
    public static class LoadError extends LoadResult {
        public LoadError(Throwable error) {
            super(error);
        }
    }

    /**
     * What a load reports; every method does nothing unless overridden.
     */
    public interface LoadCallback {
        default void onLoadSuccess() {
        }

        default void onLoadFailed(LoadResult result) {
        }

        default void onLoadCleared() {
        }
    }

    /**
     * A callback for the success and the failure of a load.
     */
    public interface LoadListener extends LoadCallback {
    }

    /**
     * A callback under the names onLoaded and onError.
     */
    public interface Listener extends LoadCallback {
        void onLoaded();

        void onError(LoadError error);

        @Override
        default void onLoadSuccess() {
            onLoaded();
        }

        @Override
        default void onLoadFailed(LoadResult result) {
            onError(new LoadError(result.error));
        }
    }

    /** Loads the model into the view. */
    public void loadImage(Context context, Object model, View view, @Nullable LoadCallback callback) {
        into(request(Glide.with(context), model, 0, 0, 0), view, callback);
    }

    /** Loads the model into the view, with a placeholder. */
    public void loadImage(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        into(request(Glide.with(context), model, placeholder, 0, 0), view, callback);
    }

    /** Loads the model blurred (radius, and the factor the image is scaled down by first). */
    public void loadImage(Context context, Object model, View view, int radius, int sampling, @Nullable LoadCallback callback) {
        loadBlur(context, model, view, radius, sampling, callback);
    }

    /** Loads the model at the given size, with a placeholder. */
    public void loadImage(Context context, Object model, View view, int placeholder, int width, int height, @Nullable LoadCallback callback) {
        into(request(Glide.with(context), model, placeholder, width, height), view, callback);
    }

    /** Same as loadImage. */
    public void load(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Same as loadImage. */
    public void load(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, callback);
    }

    /** Same as loadImage. */
    public void load(Context context, Object model, View view, int placeholder, int width, int height, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, width, height, callback);
    }

    /** Loads a drawable or mipmap resource id (or any other model) into the view. */
    public void loadResource(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Loads an icon into the view. */
    public void loadIcon(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Same as loadIcon. */
    public void loadImageWithDrawable(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Loads a local file path into the view. */
    public void loadFile(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Loads a URL into the view. */
    public void loadUrl(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Loads a URL into the view, with a placeholder. */
    public void loadUrl(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, callback);
    }

    /** Loads a cover image into the view. */
    public void loadCoverImage(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Same as loadImage. */
    public void display(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadImage(context, model, view, callback);
    }

    /** Same as loadImage. */
    public void displayImage(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, callback);
    }

    /** Loads a portrait, with the default avatar while loading and on failure. */
    public void loadAvatar(Context context, Object model, View view, @Nullable LoadCallback callback) {
        into(request(Glide.with(context), model, R.mipmap.app_tx_moren, 0, 0), view, callback);
    }

    /** Same as loadAvatar. */
    public void loadPortrait(Context context, Object model, View view, @Nullable LoadCallback callback) {
        loadAvatar(context, model, view, callback);
    }

    /** Loads the model as the view's background. */
    public void loadBackground(Context context, Object model, View view, @Nullable LoadCallback callback) {
        intoBackground(request(Glide.with(context), model, 0, 0, 0), view, callback);
    }

    /** Loads the model with a placeholder. */
    public void loadWithPlaceholder(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, callback);
    }

    /** Same as loadWithPlaceholder. */
    public void loadImageWithPlaceholder(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, callback);
    }

    /** Same as loadWithPlaceholder. */
    public void loadUrlWithPlaceholder(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, callback);
    }

    /** Loads the model at the given size. */
    public void loadSized(Context context, Object model, View view, int placeholder, int width, int height, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, width, height, callback);
    }

    /** Same as loadSized. */
    public void loadImageSized(Context context, Object model, View view, int placeholder, int width, int height, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, width, height, callback);
    }

    /** Same as loadSized. */
    public void loadWithSize(Context context, Object model, View view, int placeholder, int width, int height, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, width, height, callback);
    }

    /** Same as loadSized. */
    public void loadResized(Context context, Object model, View view, int placeholder, int width, int height, @Nullable LoadCallback callback) {
        loadImage(context, model, view, placeholder, width, height, callback);
    }

    /** Loads the model at the given size, without a placeholder. */
    public void loadImageWithSize(Context context, Object model, View view, int width, int height, @Nullable LoadCallback callback) {
        into(request(Glide.with(context), model, 0, width, height), view, callback);
    }

    /** Loads the model at the given size, for a fragment's lifecycle. */
    public void loadFragmentImage(Fragment fragment, Object model, View view, int placeholder, int width, int height, @Nullable LoadCallback callback) {
        into(request(Glide.with(fragment), model, placeholder, width, height), view, callback);
    }

    /** Loads the first frame of a video. */
    public void loadVideoCover(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        into(request(Glide.with(context), model, placeholder, 0, 0).frame(0), view, callback);
    }

    /** Same as loadVideoCover. */
    public void loadVideoFrame(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadVideoCover(context, model, view, placeholder, callback);
    }

    /** Same as loadVideoCover. */
    public void loadFrame(Context context, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        loadVideoCover(context, model, view, placeholder, callback);
    }

    /** Loads the model blurred: scaled down by sampling, then blurred with the radius. */
    public void loadBlur(Context context, Object model, View view, int radius, int sampling, @Nullable LoadCallback callback) {
        into(request(Glide.with(context), model, 0, 0, 0).transform(new BlurTransformation(radius, sampling)), view, callback);
    }

    /** Same as loadBlur. */
    public void loadBlurImage(Context context, Object model, View view, int radius, int sampling, @Nullable LoadCallback callback) {
        loadBlur(context, model, view, radius, sampling, callback);
    }

    /** Same as loadBlur. */
    public void loadImageWithBlur(Context context, Object model, View view, int radius, int sampling, @Nullable LoadCallback callback) {
        loadBlur(context, model, view, radius, sampling, callback);
    }

    /** Loads the model for a fragment's lifecycle, with a placeholder; skipMemory skips the memory cache. */
    public void display(Fragment fragment, Object model, View view, int placeholder, boolean skipMemory, @Nullable LoadCallback callback) {
        into(request(Glide.with(fragment), model, placeholder, 0, 0).skipMemoryCache(skipMemory), view, callback);
    }

    /** Same as display, for a model that is not a remote URL. */
    public void displayDefault(Fragment fragment, Object model, View view, int placeholder, boolean skipMemory, @Nullable LoadCallback callback) {
        display(fragment, model, view, placeholder, skipMemory, callback);
    }

    /** Loads the model for a fragment's lifecycle, with a placeholder. */
    public void preload(Fragment fragment, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        into(request(Glide.with(fragment), model, placeholder, 0, 0), view, callback);
    }

    /** Same as preload, for a model that is not a remote URL. */
    public void preloadDefault(Fragment fragment, Object model, View view, int placeholder, @Nullable LoadCallback callback) {
        preload(fragment, model, view, placeholder, callback);
    }

    /** Loads the model as a bitmap into the target, at the given size when both are above 0. */
    public void loadIntoTarget(Context context, Object model, int width, int height, Target<Bitmap> target) {
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap().load(model);
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        builder.into(target);
    }

    /** Resumes the paused requests of the context. */
    public void bind(Context context) {
        Glide.with(context).resumeRequests();
    }

    /** Resumes the paused requests of the fragment. */
    public void bind(Fragment fragment) {
        Glide.with(fragment).resumeRequests();
    }

    /** Cancels the view's load and frees its image. */
    public void clear(Context context, View view) {
        Glide.with(context).clear(view);
    }

    private RequestBuilder<Drawable> request(RequestManager manager, Object model, int placeholder, int width, int height) {
        RequestBuilder<Drawable> builder = manager.load(model);
        if (placeholder != 0) {
            builder = builder.placeholder(placeholder).error(placeholder);
        }
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        return builder;
    }

    private void into(RequestBuilder<Drawable> builder, View view, @Nullable LoadCallback callback) {
        if (!(view instanceof ImageView)) {
            intoBackground(builder, view, callback);
            return;
        }
        if (callback != null) {
            builder = builder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                    callback.onLoadFailed(new LoadResult(e));
                    return false;
                }

                @Override
                public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                    callback.onLoadSuccess();
                    return false;
                }
            });
        }
        builder.into((ImageView) view);
    }

    private void intoBackground(RequestBuilder<Drawable> builder, View view, @Nullable LoadCallback callback) {
        builder.into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
                if (callback != null) {
                    callback.onLoadSuccess();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (errorDrawable != null) {
                    view.setBackground(errorDrawable);
                }
                if (callback != null) {
                    callback.onLoadFailed(new LoadResult(null));
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                view.setBackground(placeholder);
                if (callback != null) {
                    callback.onLoadCleared();
                }
            }
        });
    }

    /**
     * Blurs a bitmap: scales it down by the sampling factor, then runs a box blur of the radius
     * over it three times, horizontally and vertically.
     */
    public static class BlurTransformation extends BitmapTransformation {
        public final int radius;
        public final int sampling;

        public BlurTransformation(int radius, int sampling) {
            this.radius = Math.max(1, radius);
            this.sampling = Math.max(1, sampling);
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
            int width = Math.max(1, source.getWidth() / sampling);
            int height = Math.max(1, source.getHeight() / sampling);
            Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(1f / sampling, 1f / sampling);
            canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, width, height, true);
                boxBlur(pixels, width, height, false);
            }
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        private void boxBlur(int[] pixels, int width, int height, boolean horizontal) {
            int lines = horizontal ? height : width;
            int length = horizontal ? width : height;
            int[] line = new int[length];
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < length; i++) {
                    line[i] = pixels[horizontal ? l * width + i : i * width + l];
                }
                for (int i = 0; i < length; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                        int c = line[k];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                    pixels[horizontal ? l * width + i : i * width + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(("blur" + radius + "," + sampling).getBytes());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                    && ((BlurTransformation) o).sampling == sampling;
        }

        @Override
        public int hashCode() {
            return ("blur" + radius + "," + sampling).hashCode();
        }
    }
}
