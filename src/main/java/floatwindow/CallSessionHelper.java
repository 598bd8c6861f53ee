/*
 * Keeps floating overlay windows in a static map keyed by tag. Builder collects the settings, and
 * its show() creates a FloatWindow, adds the inflated view to the application's WindowManager and
 * only then records it. The static show, hide and dismiss methods look a window up by tag; dismiss
 * takes it out of the map first, then removes its view either at once or after the exit animation.
 * After the first successful add, one lifecycle callback recomputes every window's visibility from
 * its user-hidden flag and its activity filter each time an activity resumes. Touches drag a
 * window by moving its layout params, and with RESULT_HORIZONTAL it snaps to a side when the drag
 * ends.
 */
package floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import floatanim.DefaultAnimator;
import floatcallback.FloatCallbacks;
import floatenum.ShowPattern;
import floatenum.SidePattern;

/**
 * Floating windows of a running call (the small call view shown while the user is elsewhere in
 * the app). Each window has a tag; the window of a call is ended with endSession(tag). A window
 * stays hidden while one of its filter activities is in front.
 */
public class CallSessionHelper {
    /**
     * Live windows by tag. An entry exists only after its view was added, and dismiss removes the
     * entry before the view goes, so a tag can be reused while an exit animation is still running.
     */
    public static final Map<String, FloatWindow> windows = new HashMap<>();
    /**
     * Set on the first successful show and never cleared, so the lifecycle callback is registered
     * at most once.
     */
    public static boolean lifecycleRegistered;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * False for an unknown tag; a window hidden by the user or by its filter is GONE, so it counts
     * as not showing.
     */
    public static boolean isShowing(String tag) {
        FloatWindow window = windows.get(tag);
        return window != null && window.view.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears the user-hidden flag so later resumes may show the window again; it becomes visible
     * now even if a filter activity is in front.
     */
    public static void show(String tag) {
        FloatWindow window = windows.get(tag);
        if (window != null) {
            window.hiddenByUser = false;
            window.setVisible(true);
        }
    }

    /**
     * The flag makes onActivityInFront keep the window hidden on every later resume, until
     * show(tag) clears it.
     */
    public static void hide(String tag) {
        FloatWindow window = windows.get(tag);
        if (window != null) {
            window.hiddenByUser = true;
            window.setVisible(false);
        }
    }

    /**
     * Removes the window. With force it goes at once, otherwise after its exit animation.
     */
    public static void dismiss(String tag, boolean force) {
        // Removed from the map first, so show, hide and lifecycle updates no longer reach the
        // window while its exit animation plays; an unknown tag does nothing.
        FloatWindow window = windows.remove(tag);
        if (window != null) {
            window.remove(force);
        }
    }

    /**
     * Ends the floating window of the call with this id.
     */
    public static void endSession(String tag) {
        // Not forced, so a window with an animator plays its exit animation before its view is
        // removed.
        dismiss(tag, false);
    }

    /**
     * Hides each window whose filter holds the activity now in front, and shows the others again.
     */
    public static void onActivityInFront(Activity activity) {
        // Example: a window with filter {A} that the user has not hidden becomes GONE when A
        // resumes and VISIBLE again when B resumes; setVisible skips unchanged states.
        for (FloatWindow window : windows.values()) {
            window.setVisible(!window.hiddenByUser && !window.filter.contains(activity.getClass()));
        }
    }

    public static void registerLifecycle(Context context) {
        if (lifecycleRegistered) {
            return;
        }
        // The application context is cast to Application, whose callback covers every activity of
        // the app, not only the caller's.
        lifecycleRegistered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        // Only resume is used: each activity that comes to the front recomputes
                        // the visibility of all windows.
                        onActivityInFront(activity);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    /**
     * Settings of one floating window; show() adds it.
     */
    public static class Builder {
        public final Context context;
        public int layoutId;
        public ShowPattern showPattern = ShowPattern.ALL_TIME;
        public SidePattern sidePattern;
        /**
         * The map key. Builders that never call setTag all share the empty tag, so only the first
         * of them is added.
         */
        public String tag = "";
        public boolean dragEnable = true;
        public boolean editText;
        public int x;
        public int y;
        /**
         * Only the horizontal part matters: add combines it with TOP, so y always counts from the
         * top edge.
         */
        public int gravity = Gravity.START;
        public boolean matchWidth;
        public boolean matchHeight;
        /**
         * Null means no animation: the window appears at once and dismiss removes it at once.
         */
        public DefaultAnimator animator;
        /**
         * FloatWindow keeps this same set, so setFilter calls on this builder after show still
         * change which activities hide the window.
         */
        public final Set<Class<?>> filter = new HashSet<>();
        /**
         * The default uses every empty default method, so the callback calls need no null checks
         * unless registerCallbacks is given null.
         */
        public FloatCallbacks callbacks = new FloatCallbacks() {
        };

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        /**
         * Whether the window holds an input field, and so must be able to take focus.
         */
        public Builder hasEditText(boolean editText) {
            this.editText = editText;
            return this;
        }

        public Builder setLocation(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setMatchParent(boolean matchWidth, boolean matchHeight) {
            this.matchWidth = matchWidth;
            this.matchHeight = matchHeight;
            return this;
        }

        public Builder setAnimator(DefaultAnimator animator) {
            this.animator = animator;
            return this;
        }

        /**
         * Adds to the set instead of replacing it, so repeated calls accumulate classes.
         */
        public Builder setFilter(Class<?>... activities) {
            filter.addAll(Arrays.asList(activities));
            return this;
        }

        public Builder registerCallbacks(FloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * Adds the window unless one with this tag exists. createdResult reports the outcome.
         */
        public void show() {
            // A duplicate tag reports failure and leaves the existing window untouched.
            if (windows.containsKey(tag)) {
                callbacks.createdResult(false, "Tag exists: " + tag, null);
                return;
            }
            FloatWindow window = new FloatWindow(this);
            // A RuntimeException from inflating or adding the view is reported as failure, and the
            // window is then not recorded.
            try {
                window.add();
            } catch (RuntimeException e) {
                callbacks.createdResult(false, e.getMessage(), null);
                return;
            }
            // Recorded only after a successful add; then the lifecycle hook is ensured and the
            // callbacks get createdResult followed by show.
            windows.put(tag, window);
            registerLifecycle(context);
            callbacks.createdResult(true, null, window.view);
            callbacks.show(window.view);
        }
    }

    /**
     * One window added to the application's window manager.
     */
    public static class FloatWindow {
        public final Builder builder;
        public final Set<Class<?>> filter;
        public final WindowManager windowManager;
        public final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        public View view;
        /**
         * Set by hide and cleared by show; while it is true, resumed activities never make the
         * window visible.
         */
        public boolean hiddenByUser;
        /**
         * Raw screen coordinates of the last point applied to the window. They advance only by the
         * whole pixels moved, so fractions carry over to the next event.
         */
        public float lastRawX;
        public float lastRawY;
        /**
         * Becomes true once a move passes the touch slop, stays true until the next ACTION_DOWN,
         * and decides whether the touch is consumed.
         */
        public boolean dragging;

        public FloatWindow(Builder builder) {
            this.builder = builder;
            this.filter = builder.filter;
            this.windowManager = (WindowManager) builder.context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        public void add() {
            Context appContext = builder.context.getApplicationContext();
            // Inflated without a parent, so the window's size comes from the width and height set
            // in params below.
            view = LayoutInflater.from(appContext).inflate(builder.layoutId, null);
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays; older
            // versions use TYPE_PHONE.
            params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_FOCUSABLE sends key input to the app beneath, so a window with an input
            // field leaves it out to take focus; FLAG_LAYOUT_NO_LIMITS lets the window extend past
            // the screen edges.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | (builder.editText ? 0 : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            params.gravity = builder.gravity | Gravity.TOP;
            params.x = builder.x;
            params.y = builder.y;
            params.width = builder.matchWidth ? WindowManager.LayoutParams.MATCH_PARENT
                    : WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = builder.matchHeight ? WindowManager.LayoutParams.MATCH_PARENT
                    : WindowManager.LayoutParams.WRAP_CONTENT;
            view.setOnTouchListener(this::onTouch);
            windowManager.addView(view, params);
            // The enter animation starts only after addView, from alpha and scale 0.
            if (builder.animator != null) {
                builder.animator.enterAnimator(view).start();
            }
        }

        public void setVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            // Unchanged visibility fires no show or hide callback, so repeated resumes stay quiet.
            if (view.getVisibility() == visibility) {
                return;
            }
            // The view stays attached to the WindowManager; only its visibility changes.
            view.setVisibility(visibility);
            if (visible) {
                builder.callbacks.show(view);
            } else {
                builder.callbacks.hide(view);
            }
        }

        public void remove(boolean force) {
            // Without an animator there is nothing to wait for, so the view goes at once either
            // way.
            if (force || builder.animator == null) {
                detach();
                return;
            }
            Animator exit = builder.animator.exitAnimator(view);
            // detach, and with it the dismiss callback, runs only when the exit animation ends.
            exit.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    detach();
                }
            });
            exit.start();
        }

        private void detach() {
            // Removes the view only while it is attached, and reports dismiss in both cases.
            if (view.isAttachedToWindow()) {
                windowManager.removeViewImmediate(view);
            }
            builder.callbacks.dismiss();
        }

        private boolean onTouch(View v, MotionEvent event) {
            // Every event reaches touchEvent first, even when dragging is off.
            builder.callbacks.touchEvent(v, event);
            if (!builder.dragEnable) {
                // Returning false lets the view's own touch handling, such as clicks, take the
                // event.
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastRawX;
                    float dy = event.getRawY() - lastRawY;
                    // Example: with a slop of 16 px, a finger 10 px right and 10 px down is about
                    // 14 px away, so no drag yet; at 12 and 12 (about 17 px) the window starts to
                    // move.
                    if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        break;
                    }
                    dragging = true;
                    // The cast truncates toward zero, so a 3.7 px move applies 3 px and leaves 0.7
                    // px for the next event.
                    int moveX = (int) dx;
                    int moveY = (int) dy;
                    lastRawX += moveX;
                    lastRawY += moveY;
                    // With END gravity x counts from the right edge, so a move to the right lowers it.
                    params.x += isEndGravity() ? -moveX : moveX;
                    params.y += moveY;
                    windowManager.updateViewLayout(view, params);
                    builder.callbacks.drag(v, event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap without a drag sends no dragEnd and no snap.
                    if (dragging) {
                        if (builder.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            snapToSide();
                        }
                        builder.callbacks.dragEnd(v);
                    }
                    break;
                default:
                    break;
            }
            // Events are consumed only once a drag has started, so a plain tap still reaches the
            // view's own handling.
            return dragging;
        }

        private boolean isEndGravity() {
            // Resolves START and END against the layout direction, so END in a left-to-right
            // layout counts as RIGHT.
            return (Gravity.getAbsoluteGravity(params.gravity, view.getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        }

        /**
         * Moves the window to the nearer horizontal screen edge.
         */
        private void snapToSide() {
            // x counts from the edge the gravity names. Example: screen 1080, view 200, x 300
            // gives center 400 < 540, so x becomes 0; x 500 gives center 600, so x becomes 880.
            int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
            int centerFromEdge = params.x + view.getWidth() / 2;
            params.x = centerFromEdge < screenWidth / 2 ? 0 : screenWidth - view.getWidth();
            windowManager.updateViewLayout(view, params);
        }
    }
}
