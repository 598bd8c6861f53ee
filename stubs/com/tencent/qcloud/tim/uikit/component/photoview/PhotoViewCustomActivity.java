// Stand-in for the chat UI kit's PhotoViewCustomActivity: the chat's image preview screen, a
// previewlibrary preview.
package com.tencent.qcloud.tim.uikit.component.photoview;

import com.previewlibrary.GPreviewActivity;

public class PhotoViewCustomActivity extends GPreviewActivity {
}
