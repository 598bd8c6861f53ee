package com.tencent.qcloud.tim.uikit.component.photoview;

import com.previewlibrary.GPreviewActivity;

/**
 * The chat kit's image preview screen: the app's preview screen (kept beside the app's copy of
 * GPreviewActivity, which it extends).
 */
public class PhotoViewCustomActivity extends GPreviewActivity {
}
