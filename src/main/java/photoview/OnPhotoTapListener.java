package photoview;

import android.widget.ImageView;

/**
 * 点击事件监听接口
 * 职责：处理普通点击事件回调
 */
public interface OnPhotoTapListener {

    /**
     * 点击回调
     *
     * @param view - 被点击的 View
     * @param x    - 点击位置 x
     * @param y    - 点击位置 y
     */
    void onPhotoTap(ImageView view, float x, float y);


}
