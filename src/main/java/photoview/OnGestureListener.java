/*
 * Callbacks through which a gesture detector reports drags, flings and pinch scaling to its owner.
 */
package photoview;

/**
 * 手势检测回调接口
 * 职责：回调触摸手势事件
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
