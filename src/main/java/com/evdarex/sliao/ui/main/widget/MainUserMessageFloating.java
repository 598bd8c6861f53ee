/*
 * Shows a message banner that slides down from above its position, can be dragged or flicked
 * upward to dismiss, and holds back other actions until it is idle. show binds a message and runs
 * the show animator. hideBanner runs the hide animator, and at its end either tells the hide
 * callback (after a user swipe) or runs an action queued by runWhenIdle. Drags move the content
 * with scrollBy, and on release a Scroller fling read by computeScroll decides between snapping
 * back and hiding. The shared flags isAnimating, isShown and isTouching gate each of these paths.
 */
package com.evdarex.sliao.ui.main.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xiayueapp.love.R;

import chat.UserMessage;

import app.navigation.AppNavigator;

import app.util.ImageLoader;

/**
 * 首页用户消息Banner
 */
public class MainUserMessageFloating extends FrameLayout {

    /**
     * Told when a hide started by a swipe or fling has finished; when null, nothing is notified.
     */
    public UserHideCallback userHideCallback;

    /**
     * True from an animation's start to its end; while set, showBanner and hideBanner return at
     * once, drags are ignored and runWhenIdle waits.
     */
    public boolean isAnimating = false;

    /**
     * Becomes true only when the show animation ends, and false when a hide ends or reset runs, so
     * it is still false while the banner slides in.
     */
    public boolean isShown = false;

    /**
     * Y of the previous touch sample within this view; 0 means there is no sample yet.
     */
    public float lastTouchY;

    public Scroller scroller;

    /**
     * Obtained on every ACTION_DOWN and recycled in finishTouch, so finishTouch relies on an
     * earlier ACTION_DOWN.
     */
    public VelocityTracker velocityTracker;

    public ObjectAnimator showAnimator;

    public ObjectAnimator hideAnimator;

    /**
     * Scroller Y saved on the first computeScroll frame of a fling; the next frame compares
     * against it and resets it to 0.
     */
    public int pendingScrollY;

    public boolean isTouching = false;

    /**
     * Set once a move actually scrolls the content; it turns the release into a fling decision and
     * blocks performClick.
     */
    public boolean isDragging = false;

    public ImageView avatarView;

    public TextView nameView;

    public TextView messageView;

    /**
     * Action queued by runWhenIdle while the banner was shown; it runs when a hide started with
     * showNext false ends.
     */
    public Runnable pendingAction;

    // Whether the running hide animation should notify userHideCallback instead of running pendingAction
    private boolean notifyHideCallback;

    public MainUserMessageFloating(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void runDelayed(Runnable runnable) {
        runWhenIdle(runnable);
    }

    @Override
    public void computeScroll() {
        // Works over two frames: the first stores the fling's Y and scrolls there, and the second
        // compares. If the content is moving back (dY > 0) it snaps to 0, otherwise the banner
        // hides. Example: 55 then 60 gives dY -5 and hides; 55 then 30 gives 25 and snaps back. A
        // first Y of exactly 0 is not kept, so the next frame counts as a first frame again.
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();

            if (pendingScrollY == 0) {
                pendingScrollY = currY;
                scrollTo(0, currY);
                postInvalidate();
            } else {
                int dY = pendingScrollY - currY;
                if (dY > 0 && !isAnimating) {
                    scrollTo(0, 0);
                } else {
                    hideBanner(true);
                }
                pendingScrollY = 0;
            }
        }
    }

    @Override
    public boolean performClick() {
        // A release that ended a drag must not count as a tap.
        if (isDragging) {
            return false;
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentY = event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                isTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = currentY - lastTouchY;
                // The first move has no earlier sample to measure from, so it only records its Y.
                if (lastTouchY != 0) {
                    if (Math.abs(deltaY) > 5) {
                        int dy = (int) deltaY;
                        // A move is applied only if scrollY stays above 0, so the content can only
                        // be pushed upward. Example: at scrollY 0, a finger-up move of -12 gives 0
                        // - (-12) = 12 > 0 and scrolls 12; a move of +12 gives -12 and is ignored.
                        if (getScrollY() - dy > 0 && !isAnimating) {
                            velocityTracker.addMovement(event);
                            scrollBy(0, -dy);
                            isDragging = true;
                        }
                    }
                }
                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    // A tap counts only if no drag happened and the release Y is above
                    // getBottom().
                    if (currentY < getBottom()) {
                        performClick();
                    }
                }
                finishTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                break;
        }
        // Every event is consumed, so the view keeps getting the rest of the gesture.
        return true;
    }

    public final void finishTouch() {
        if (isDragging) {
            // Velocity in px per second; 0.4 of it, negated, starts a fling clamped to ±200 px.
            // Example: a flick of -1000 px/s flings at +400.
            velocityTracker.computeCurrentVelocity(1000);
            int speed = (int) velocityTracker.getYVelocity();
            scroller.forceFinished(true);
            scroller.fling(getScrollX(), getScrollY(), 0, -(int) (0.4 * speed), -200, 200, -200, 200);
            // A drag past a quarter of the height hides at once: with height 120 the limit is 30,
            // so scrollY 35 hides. Otherwise the content snaps back only if the fling has nothing
            // left to run; a running fling is settled in computeScroll.
            if (getScrollY() > Math.abs((getTop() - getBottom()) / 4)) {
                hideBanner(true);
            } else if (!scroller.computeScrollOffset() && !isAnimating) {
                scrollTo(0, 0);
            }
        }
        isDragging = false;
        isTouching = false;
        lastTouchY = 0;
        velocityTracker.recycle();
    }

    public void runWhenIdle(Runnable action) {
        if (isTouching || isAnimating) {
            // During a gesture or animation the action is retried every 500 ms through runDelayed
            // until the banner is idle.
            postDelayed(() -> runDelayed(action), 500);
        } else {
            if (!isShown) {
                action.run();
            } else {
                // A visible banner is hidden first, and the action runs when that hide ends.
                pendingAction = action;
                hideBanner(false);
            }
        }
    }

    public final void initViews(Context context) {
        scroller = new Scroller(context);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.app_user_message_floating_main, this);
        avatarView = root.findViewById(R.id.iv_user_avatar);
        nameView = root.findViewById(R.id.tv_user_name);
        messageView = root.findViewById(R.id.tv_message);

        setVisibility(INVISIBLE);
    }

    private void openUserProfile(UserMessage UserMessage, View clickView) {
        // The context is cast to FragmentActivity, so the banner must be hosted in one.
        AppNavigator.getInstance().toPrivateChat((FragmentActivity) getContext(), UserMessage.getUser().getUserId(), false);
    }

    public void show(UserMessage item) {
        // Data is bound before showBanner's guards, so a call while visible or animating swaps the
        // texts and click target without animating.
        bindData(item);
        showBanner();
    }

    public final void showBanner() {
        if (isAnimating) {
            return;
        }
        if (isShown) {
            return;
        }
        // Pre Draw first
        setVisibility(VISIBLE);
        scrollTo(0, 0);

        // Start show animation
        if (showAnimator == null) {
            // Built once with the height measured then, so later size changes do not alter the
            // offset; slides from one height above down to 0.
            showAnimator = ObjectAnimator.ofFloat(this, "translationY", -getMeasuredHeight(), 0F);
            showAnimator.setDuration(500);
            showAnimator.setInterpolator(new DecelerateInterpolator());
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                    isShown = true;
                }

            });
        }
        showAnimator.start();
    }

    public final void hideBanner(boolean showNext) {

        if (isAnimating) {
            return;
        }
        if (!isShown) {
            return;
        }
        if (hideAnimator == null) {
            // Built once like showAnimator, sliding up by the height measured at the first hide.
            hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0F, -getMeasuredHeight());
            hideAnimator.setDuration(500);
            hideAnimator.setInterpolator(new AccelerateInterpolator());
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    isAnimating = false;
                    isShown = false;
                    // Swipe and fling hides pass true and notify the callback; runWhenIdle passes
                    // false so its queued action runs instead.
                    if (notifyHideCallback) {
                        if (userHideCallback != null) {
                            userHideCallback.onHide();
                        }
                    } else {
                        if (pendingAction != null) {
                            pendingAction.run();
                            pendingAction = null;
                        }
                    }
                    setVisibility(INVISIBLE);
                }

            });
        }
        // Set before start so the end listener reads this hide's choice.
        notifyHideCallback = showNext;
        hideAnimator.start();
    }

    public void reset() {
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // Cleared after the cancels, because a cancel runs the end callback, which sets them.
        isAnimating = false;
        isShown = false;
        setTranslationY(0);
        setVisibility(INVISIBLE);
        // A queued action still runs, since the banner now counts as hidden.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public final void bindData(UserMessage UserMessage) {
        ImageLoader.getInstance().load(getContext(), UserMessage.getUser().getPortrait(), avatarView, null);

        nameView.setText(UserMessage.getUser().getNickName());

        messageView.setText(UserMessage.getMessage());

        // The listener captures this item, so each bind replaces the previous target.
        setOnClickListener(v -> openUserProfile(UserMessage, v));
    }

    public void setUserHideCallBack(UserHideCallback callback) {
        userHideCallback = callback;
    }

    public interface UserHideCallback {
        void onHide();
    }
}
