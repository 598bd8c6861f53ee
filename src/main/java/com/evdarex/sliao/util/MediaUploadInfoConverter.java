/*
 * Turns a picked LocalMedia into an IntRangeItem of its resolved path and size, preferring the
 * crop size over the original size.
 */
package com.evdarex.sliao.util;

import com.luck.picture.lib.entity.LocalMedia;

import app.model2.IntRangeItem;
import app.util.MediaPathResolver;

/**
 * 统一处理裁剪尺寸的转换方法
 */
public class MediaUploadInfoConverter {
    public static IntRangeItem toUploadInfo(LocalMedia media) {
        int width;
        int height;
        // Both crop dimensions must be non-zero; for example, a crop of 800x0 falls back to the
        // original width and height.
        if (media.getCropImageWidth() != 0 && media.getCropImageHeight() != 0) {
            width = media.getCropImageWidth();
            height = media.getCropImageHeight();
        } else {
            width = media.getWidth();
            height = media.getHeight();
        }
        return new IntRangeItem(MediaPathResolver.getPath(media), width, height);
    }
}
