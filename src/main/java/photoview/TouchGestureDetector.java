/*
 * Turns raw touch events into scale, drag and fling callbacks on an OnGestureListener.
 * onTouchEvent passes each event first to the platform ScaleGestureDetector, which reports pinch
 * factors with focus points. It then passes the event to handleTouchAction, which tracks a single
 * active pointer across calls. A drag starts once movement from the down point reaches touchSlop,
 * after which each move reports its delta. On release, the tracked velocity is reported as a fling
 * if either axis reaches minFlingVelocity. The last position, drag flag, velocity tracker and
 * active pointer id and index are state carried from one event to the next.
 */
package photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 触摸手势检测器
 * 职责：检测触摸事件，分发回调
 * 功能：支持缩放（多指）、拖动（单指）、甩动
 */
public class TouchGestureDetector {

    /**
     * Both thresholds come from ViewConfiguration scaled for the device, in pixels and in pixels
     * per second.
     */
    public final float touchSlop;          // 触摸滑动阈值（超过该值视为拖动）
    public final float minFlingVelocity;   // 最小甩动速度（超过该值视为甩动）
    public final ScaleGestureDetector scaleDetector;  // 缩放检测器
    /**
     * Obtained on each ACTION_DOWN, then recycled and nulled on UP or CANCEL.
     */
    public VelocityTracker velocityTracker;           // 速度追踪（用于捕获触摸速度）

    public OnGestureListener listener;                // 回调接口

    // 触摸状态缓存
    public float lastTouchX;          // 上一次触摸的x坐标
    public float lastTouchY;          // 上一次触摸的y坐标
    public boolean dragging;          // 是否处于拖动中
    /**
     * -1 means no pointer is being tracked.
     */
    public int activePointerId = -1;  // 活动指针ID
    /**
     * Recomputed at the end of every event, so reads during an event use the index worked out for
     * the previous one.
     */
    public int activePointerIndex = 0;// 活动指针索引

    /**
     * 构造方法
     * @param context 上下文
     * @param listener 回调接口：scale/fling/drag
     */
    public TouchGestureDetector(Context context, OnGestureListener listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;

        // 初始化缩放检测器
        ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            /**
             * 缩放中回调
             */
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();  // 缩放因子（当前帧与上一帧的比率）

                // 无效缩放直接返回
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
                    return false;
                // 回调缩放监听
                TouchGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                // Returning true marks the step as consumed, so the detector measures the next
                // factor from this span; NaN or infinite factors above skip the callback.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets every pinch begin scaling.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        // The detector takes the anonymous listener, which reads the listener field through the
        // outer instance at each scale step.
        scaleDetector = new ScaleGestureDetector(context, mScaleListener);
    }

    /**
     * 获取活动指针的x坐标
     */
    public final float getActivePointerX(MotionEvent e) {
        try {
            // Reads by the stored index; if that read throws, the first pointer's x is used
            // instead.
            return e.getX(activePointerIndex);
        } catch (Exception ignored) {
            return e.getX();
        }
    }

    /**
     * 获取活动指针的y坐标
     */
    public final float getActivePointerY(MotionEvent e) {
        try {
            return e.getY(activePointerIndex);
        } catch (Exception ignored) {
            return e.getY();
        }
    }

    /**
     * 是否处于拖动中
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * 是否处于缩放中
     */
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * 检测触摸事件（核心入口）
     */
    public boolean onTouchEvent(MotionEvent e) {
        // Scaling sees the event before drag handling; an IllegalArgumentException from either is
        // swallowed, and the event still counts as handled.
        try {
            // 先检测缩放
            scaleDetector.onTouchEvent(e);
            // 再检测拖动/甩动
            return handleTouchAction(e);
        } catch (IllegalArgumentException ignored) {
            // 捕获异常（如传入不合法事件）
            return true;
        }
    }

    /**
     * 处理触摸手势（拖动/甩动）
     */
    public final boolean handleTouchAction(MotionEvent e) {
        // ACTION_MASK removes the pointer-index bits, so secondary-finger actions match their base
        // constants.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            // 触摸按下
            case MotionEvent.ACTION_DOWN:
                // A new gesture resets tracking to the first pointer, a fresh velocity tracker and
                // a not-dragging state.
                activePointerId = e.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();  // 初始化速度追踪
                if (null != velocityTracker) {
                    velocityTracker.addMovement(e);
                }
                lastTouchX = getActivePointerX(e);
                lastTouchY = getActivePointerY(e);
                dragging = false;
                break;
            // 触摸滑动
            case MotionEvent.ACTION_MOVE:
                final float x = getActivePointerX(e);
                final float y = getActivePointerY(e);
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                // 判断是否为拖动：滑动距离超过阈值
                if (!dragging) {
                    // While not dragging, lastTouch stays at the down point, so the distance is
                    // measured from there: with touchSlop 8, a move of dx 6 and dy 6 gives about
                    // 8.49 and starts the drag.
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                // 回调拖动监听
                if (dragging) {
                    // The first drag callback carries the whole distance from the down point;
                    // later ones carry the step since the previous move.
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                    // 记录速度
                    if (velocityTracker != null) {
                        // Besides the down and up events, only moves made during a drag feed the
                        // tracker.
                        velocityTracker.addMovement(e);
                    }
                }
                break;
            // 触摸抬起
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                // 检测是否为甩动
                if (dragging && velocityTracker != null) {
                    lastTouchX = getActivePointerX(e);
                    lastTouchY = getActivePointerY(e);
                    // 记录最后一组移动数据
                    velocityTracker.addMovement(e);
                    // 计算1000ms内的速度（像素/秒）
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    final float vY = velocityTracker.getYVelocity();
                    // 速度超过阈值视为甩动
                    if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                        // Velocities are negated before reporting: with minFlingVelocity 50, vX
                        // 1200 and vY -40 pass the check and are reported as -1200 and 40.
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }
                // 回收速度追踪
                if (velocityTracker != null) {
                    // The tracker is released on every UP, whether or not a fling was reported.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            // 触摸取消/异常
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            // 多指抬起（切换活动指针）
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = PointerActionHelper.getPointerIndex(e.getAction());
                final int pointerId = e.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, tracking moves to index 1 if index 0 lifted,
                    // and to index 0 otherwise.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = e.getPointerId(newPointerIndex);
                    // Resetting the last position to the new finger keeps the next move delta from
                    // jumping.
                    lastTouchX = e.getX(newPointerIndex);
                    lastTouchY = e.getY(newPointerIndex);
                }
                break;
        }
        // 更新活动指针索引
        activePointerIndex = e.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        // Every event is reported as consumed; the index line above maps the active id, or id 0
        // when there is none, to this event.
        return true;
    }
}
