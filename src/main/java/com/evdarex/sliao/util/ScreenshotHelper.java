/*
 * Detects new screenshots by watching the external images media store. startListening registers a
 * ContentObserver whose callbacks run on the main looper, and each change calls
 * checkLatestScreenshot. That method reads the newest image row and keeps it only if it was added
 * within the last 10 seconds and its name or path contains a screenshot keyword; after each
 * detection it skips checks for 2 seconds. A detection first reports the path and the
 * bounds-decoded size through onScreenshotDetected, then a background thread decodes the image and
 * delivers a same-sized all-black bitmap through onImageProcessed. Set the listener before calling
 * startListening to receive onStartListening, and call stopListening to unregister.
 */
package com.evdarex.sliao.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

import app.model2.IntRangeItem;

public class ScreenshotHelper {


    // 截屏文件名关键词
    public static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏", "Screenshots", "Screenshot"
    };

    public Context context;
    public ContentResolver contentResolver;
    public ScreenshotObserver screenshotObserver;
    public ScreenshotListener listener;

    // 用于避免重复处理
    public long lastHandledTime = 0;


    /**
     * Callbacks arrive on different threads. Start and stop come on the caller's thread,
     * onScreenshotDetected comes on the observer's main-looper thread, and onImageProcessed comes
     * on a background thread; onError comes on whichever of these raised it.
     */
    public interface ScreenshotListener {
        void onStartListening();
        void onStopListening();
        void onScreenshotDetected(String fileName, String path, IntRangeItem item);
        void onImageProcessed(Bitmap processedBitmap, String fileName);
        void onError(String error);
    }

    /**
     * Supplies only an empty onStopListening, so subclasses must still implement the other four
     * callbacks.
     */
    public abstract static class ScreenshotListenerAdapter implements ScreenshotListener {
        @Override
        public void onStopListening() {}
    }

    public ScreenshotHelper(Context context) {
        // Keeps only the application context, so the helper does not retain the passed-in context,
        // for example an Activity.
        this.context = context.getApplicationContext();
        this.contentResolver = this.context.getContentResolver();
    }

    /**
     * 获取图片尺寸
     * @param imagePath 图片路径
     * @return 宽和高
     */
    public static int[] getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不加载位图到内存，只获取大小信息
        options.inJustDecodeBounds = true;
        // In bounds-only mode, decodeFile loads no pixels and only fills outWidth and outHeight.
        BitmapFactory.decodeFile(imagePath, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 加载截屏图片并转换为纯黑色
     */
    private void processScreenshotImage(String imagePath, String fileName) {

        try {
            // 加载原始图片
            Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
            // An undecodable file ends processing silently: neither onImageProcessed nor onError
            // is called.
            if (originalBitmap == null) {
                return;
            }

            // 转换为纯黑色（这里以全黑色填充为例）
            Bitmap blackBitmap = blackenBitmap(originalBitmap);

            // 回调处理后的图片
            if (listener != null) {
                listener.onImageProcessed(blackBitmap, fileName );
            }

        } catch (Exception e) {
            Log.e("ScreenshotHelper", "处理截屏图片时出错: " + e.getMessage());
            if (listener != null) {
                listener.onError("处理截屏图片时出错: " + e.getMessage());
            }
        }
    }


    /**
     * 内容观察者，监听媒体库变化
     */
    public class ScreenshotObserver extends ContentObserver {

        public ScreenshotObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // selfChange is not inspected, so every notified change triggers a fresh query for the
            // newest row.
            checkLatestScreenshot();
        }
    }

    /**
     * 检查最新的截屏
     */
    public final void checkLatestScreenshot() {
        // 避免短时间内重复处理（去抖动）
        long currentTime = System.currentTimeMillis();
        // For example, a screenshot handled at 10000 ms blocks a change at 11500 ms (1500 < 2000)
        // but not one at 12100 ms. Only a detection updates lastHandledTime, so changes that are
        // not screenshots never start this window.
        if (currentTime - lastHandledTime < 2000) { // 2秒去抖动
            return;
        }

        // 查询最新的图片
        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DISPLAY_NAME
        };

        // Sorting newest first means moveToFirst lands on the most recently added image. The
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {

            if (cursor != null && cursor.moveToFirst()) {
                String imagePath = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String fileName = cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                long dateAdded = cursor.getLong(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));

                // 检查是否是最近添加的（10秒内）
                long currentTimeSec = System.currentTimeMillis() / 1000;
                // DATE_ADDED is in seconds, hence the division above. For example, an image added
                // at 1000 s passes when now is 1009 s (9 < 10) and is skipped at 1010 s.
                if (currentTimeSec - dateAdded >= 10) {
                    return;
                }

                // 检查是否为截屏
                if (isScreenshot(fileName, imagePath)) {
                    // Uses the time captured before the query, so the 2-second window counts from
                    // when this check began.
                    lastHandledTime = currentTime;
                    notifyScreenshot(imagePath, fileName);
                }
            }
        } catch (Exception e) {
            Log.e("ScreenshotHelper", "检查截屏时出错: " + e.getMessage());
            if (listener != null) {
                listener.onError("检查截屏时出错: " + e.getMessage());
            }
        }
    }


    public Bitmap blackenBitmap(Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        // The result is ARGB_8888 at the original's size, so it matches the screenshot's
        // dimensions; the original's pixels are never read.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 填充为纯黑色
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                result.setPixel(x, y, Color.BLACK);
            }
        }

        return result;
    }

    /**
     * 通知截屏事件
     */
    public final void notifyScreenshot(String path, String fileName) {
        Log.d("ScreenshotHelper", "检测到截屏: " + fileName);

        // Reads only the image bounds, without decoding pixels, on the observer's thread; the full
        // decode happens later on a background thread.
        int[] imageSize = getImageSize(path);


        IntRangeItem uploadInfo = new IntRangeItem(path, imageSize[0], imageSize[1]);


        if (listener != null) {
            listener.onScreenshotDetected(fileName, path, uploadInfo);
        }

        LogUtils.d("oosUrl--------->1 = "+ uploadInfo.getRemoteUrl()+"----imageName-- = " +uploadInfo.getName()+"uploadInfo---"+uploadInfo.toString());

        // 加载并处理截图图片
        new Thread(() -> {
            // A new thread is started for each detection, so onImageProcessed and its onError
            // arrive off the main thread.
            processScreenshotImage(path, fileName);
        }).start();
    }

    /**
     * 判断是否为截屏文件
     */
    public final boolean isScreenshot(String fileName, String imagePath) {
        // A null file name returns false even when the path would match.
        if (fileName == null) return false;

        // 检查文件名是否包含截屏关键词
        String lowerFileName = fileName.toLowerCase();
        // This is a case-insensitive substring match; for example, "IMG_Screen_Shot_01.png"
        // lowercases to a string containing "screen_shot" and matches.
        for (String keyword : SCREENSHOT_KEYWORDS) {
            if (lowerFileName.contains(keyword.toLowerCase())) {
                return true;
            }
        }

        // 检查文件路径是否包含截屏关键词
        if (imagePath != null) {
            String lowerPath = imagePath.toLowerCase();
            // The path check catches files whose names lack a keyword but whose folder has one,
            // such as a path containing "/Screenshots/".
            if (lowerPath.contains("screenshot") ||
                    lowerPath.contains("screenshots") ||
                    lowerPath.contains("captures") ||
                    lowerPath.contains("截屏")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 设置监听器
     */
    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * 开始监听截屏事件
     */
    public void startListening() {
        // The guard makes repeated calls do nothing, so the observer is registered at most once
        // per start and onStartListening fires once.
        if (screenshotObserver == null) {
            screenshotObserver = new ScreenshotObserver(new Handler(Looper.getMainLooper()));
            // notifyForDescendants is true, so changes to individual image URIs under the
            // collection also trigger onChange.
            contentResolver.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true,
                    screenshotObserver
            );
            Log.d("ScreenshotHelper", "开始监听截屏事件");
            if (listener != null) {
                listener.onStartListening();
            }
        }
    }

    /**
     * 停止监听截屏事件
     */
    public void stopListening() {
        if (screenshotObserver != null) {
            contentResolver.unregisterContentObserver(screenshotObserver);
            // Clearing the reference lets a later startListening register a fresh observer.
            screenshotObserver = null;
            Log.d("ScreenshotHelper", "停止监听截屏事件");
            if (listener != null) {
                listener.onStopListening();
            }
        }
    }
}
