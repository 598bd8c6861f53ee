package photoview;

import android.view.MotionEvent;

/**
 * 滑动事件监听接口，用于处理惯性滑动
 */
public interface OnFlingListener {

    /** 惯性滑动 */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
