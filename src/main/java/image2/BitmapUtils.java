/*
 * Encodes a Bitmap as PNG bytes in memory, optionally recycling the bitmap once it is encoded.
 */
package image2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * 获取Bitmap的Buffer
     *
     * @param bitmap  图片
     * @param recycle 是否回收该bitmap
     * @return 获取Bitmap的Buffer
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling comes after compress, when the pixels are already in the stream; when recycle
        // is true the caller must not use the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }

        byte[] buffer = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return buffer;
    }

}
