/*
 * Decodes a Bitmap from a named app asset, using the AssetManager of the application returned by
 * Utils.getApp(). Returns null when the asset cannot be opened, and closes the stream whenever one
 * was opened.
 */
package com.evdarex.sliao.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.io.InputStream;

public class AssetImageLoader {

    public static Bitmap loadAssetBitmap(String assetName) {
        Bitmap bitmap = null;
        AssetManager assetManager = Utils.getApp().getResources().getAssets();
        InputStream is = null;

        try {
            is = assetManager.open(assetName);
            // decodeStream returns null for data it cannot decode, so callers must null-check the
            // result in every case.
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
