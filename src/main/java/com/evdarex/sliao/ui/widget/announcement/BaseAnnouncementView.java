/*
 * Runs a sliding announcement banner as two linked state machines. state moves the whole banner
 * through hidden, slide in, showing and slide out, while contentState cycles each text through
 * wait, scroll, wait, swap out and swap in. Subclasses supply the notice source, the text view for
 * a notice and the background for a type tag, and the base decides when to ask for them. Each text
 * waits 1.5 s, scrolls left if it is wider than the frame, and waits 1.5 s again. It is then
 * replaced by the next notice, or the banner slides out when none is left.
 */
package com.evdarex.sliao.ui.widget.announcement;

import io.reactivex.Completable;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import com.xiayueapp.love.R;

import app.util.DensityUtils;
import app.util.ViewUtil;

import java.util.concurrent.TimeUnit;

import util.CommonUtil;

public abstract class BaseAnnouncementView<T> extends FrameLayout
{
    // States of the whole banner
    protected static final int STATE_NOTHING = 0;
    protected static final int STATE_SLIDE_IN = 1;
    protected static final int STATE_SHOWING = 2;
    protected static final int STATE_SLIDE_OUT = 3;

    // States of the text currently shown inside the banner
    protected static final int CONTENT_NOTHING = 0;
    protected static final int CONTENT_CHILD_IN = 1;
    protected static final int CONTENT_SCROLL_DELAY = 2;
    protected static final int CONTENT_SCROLL = 3;
    protected static final int CONTENT_NEXT_DELAY = 4;
    protected static final int CONTENT_CHILD_OUT = 5;

    public boolean attached = false;
    public int state = STATE_NOTHING;
    public int contentState = CONTENT_NOTHING;
    public ConstraintLayout rootLayout;
    public ImageView iconView;
    public FrameLayout contentFrame;
    /**
     * Each animator field keeps the last started animation so cancelAll can stop it. Each paired
     * flag is set before cancelling, because Android also fires onAnimationEnd on cancel and the
     * listeners check the flag to skip advancing the state machine.
     */
    public ValueAnimator slideInAnimator;
    public boolean slideInCancelled;
    public ValueAnimator slideOutAnimator;
    public boolean slideOutCancelled;
    public ValueAnimator childInAnimator;
    public boolean childInCancelled;
    public ValueAnimator childOutAnimator;
    public boolean childOutCancelled;
    public ValueAnimator scrollAnimator;
    public boolean scrollCancelled;
    /**
     * Handles for the two 1.5 s timers. Each callback clears its own field, and cancelAll disposes
     * whichever is still pending.
     */
    public Disposable advanceDisposable;
    public Disposable resetDisposable;

    public BaseAnnouncementView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    /**
     * A WRAP_CONTENT child in a FrameLayout is held to the frame's width, which would leave
     * nothing to scroll, so the measured width is set explicitly. A null view, which a subclass
     * returns for unknown types, is skipped.
     */
    public void fitWidth(TextView view)
    {
        if (view == null)
        {
            return;
        }
        float width = measureTextWidth(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) width;
        view.setLayoutParams(params);
    }

    public void attach()
    {
        if (attached)
        {
            return;
        }
        attached = true;
        // With no notice waiting, nothing becomes visible until showAnnouncement runs again.
        showAnnouncement();
    }

    /**
     * Meant for an idle banner. It is called from attach, at the end of a slide-out after state is
     * reset, and by AnnouncementView.onQueueChanged only when state is STATE_NOTHING. The new text
     * sits at translation 0, so it is already in place when the banner arrives, and its tag picks
     * the background.
     */
    public void showAnnouncement()
    {
        T notice = getAnnouncement();
        if (notice != null)
        {
            View view = createAnnouncementView(notice);
            if (view == null)
            {
                return;
            }
            contentFrame.addView(view);
            applyBackground((int) view.getTag());
            setState(STATE_SLIDE_IN);
        }
    }

    public void detach()
    {
        if (!attached)
        {
            return;
        }
        attached = false;
        // Resetting state hides the banner and removes every text. Resetting contentState lets a
        // later showing enter SCROLL_DELAY without hitting the same-state check. cancelAll then
        // stops timers and sets every cancelled flag so no pending callback restarts either
        // machine.
        if (state != STATE_NOTHING)
        {
            setState(STATE_NOTHING);
        }
        if (contentState != CONTENT_NOTHING)
        {
            setContentState(CONTENT_NOTHING);
        }
        cancelAll();
    }

    public abstract TextView createAnnouncementView(T announcement);

    public abstract T getAnnouncement();

    /**
     * The type goes into the tag as an Integer, which showAnnouncement and CONTENT_CHILD_IN later
     * unbox with an int cast, so banner texts must come from here. Height fills the frame, and the
     * single line is centered vertically.
     */
    public TextView createTextView(int type)
    {
        TextView view = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(getResources().getColor(R.color.app_min_my_hot));
        view.setSingleLine();
        view.setTag(type);
        return view;
    }

    public abstract void applyBackground(int type);

    /**
     * Keeps the views the banner works on: rootLayout's left margin slides the banner, rootLayout
     * and iconView receive the images, and contentFrame holds the texts.
     */
    public void initViews()
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_announcement_view, this);
        rootLayout = view.findViewById(R.id.cl_root);
        iconView = view.findViewById(R.id.iv_icon);
        contentFrame = view.findViewById(R.id.fl_content);
    }

    /**
     * Lays the text out with Integer.MAX_VALUE as the width so nothing wraps, sums the line widths
     * and adds 10 dp of slack. For example, a 240 px line on a device where 10 dp is 30 px
     * measures 270.
     */
    public final float measureTextWidth(TextView view)
    {
        TextPaint paint = view.getPaint();
        StaticLayout layout = new StaticLayout(view.getText(), paint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        int count = layout.getLineCount();
        float width = 0;
        for (int i = 0; i < count; i++)
        {
            width += layout.getLineWidth(i);
        }
        width += DensityUtils.dpToPx(10);
        return width;
    }

    /**
     * Same-state calls are logged and ignored, so a repeated request cannot restart an animation.
     * Each state starts the work whose callback leads to the next one, giving the order nothing,
     * slide in, showing, slide out, nothing; detach can jump straight to nothing.
     */
    private void setState(int newState)
    {
        if (state == newState)
        {
            CommonUtil.logError("State not changed: " + state + " | " + newState);
            return;
        }
        state = newState;
        switch (newState)
        {
            case STATE_NOTHING:
            {
                setVisibility(GONE);
                // Dropping every text here means the next showAnnouncement starts with a single
                // child at index 0.
                contentFrame.removeAllViews();
                break;
            }
            case STATE_SLIDE_IN:
            {
                setVisibility(VISIBLE);
                animateSlideIn(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!slideInCancelled)
                        {
                            setState(STATE_SHOWING);
                        }
                    }
                });
                break;
            }
            case STATE_SHOWING:
            {
                // The first text is already in place, so start by waiting before scrolling it
                setContentState(CONTENT_SCROLL_DELAY);
                break;
            }
            case STATE_SLIDE_OUT:
            {
                animateSlideOut(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!slideOutCancelled)
                        {
                            // The state goes back to idle first so showAnnouncement can start a
                            // fresh slide-in for a notice queued while this one was leaving.
                            setState(STATE_NOTHING);
                            showAnnouncement();
                        }
                    }
                });
                break;
            }
            default:
            {
                CommonUtil.logError("Wrong state: " + state);
            }
        }
    }

    /**
     * Content steps act on child 0 of contentFrame, the current text. During a swap, the next text
     * is child 1 until the old one is removed.
     */
    private void setContentState(int newState)
    {
        if (contentState == newState)
        {
            CommonUtil.logError("State not changed: " + newState);
            return;
        }
        contentState = newState;
        switch (newState)
        {
            case CONTENT_NOTHING:
            {
                break;
            }
            case CONTENT_CHILD_IN:
            {
                // The old text has been removed by now, so child 0 is the one added off to the
                // right. It slides from there to 0, and the background switches to its type.
                TextView view = (TextView) contentFrame.getChildAt(0);
                applyBackground((int) view.getTag());
                animateChildIn(view, (int) view.getTranslationX(), 0, new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!childInCancelled)
                        {
                            setContentState(CONTENT_SCROLL_DELAY);
                        }
                    }
                });
                break;
            }
            case CONTENT_SCROLL_DELAY:
            {
                // observeOn moves the callback to the main thread because it touches views.
                resetDisposable = Completable.timer(1500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onResetTimeout);
                break;
            }
            case CONTENT_SCROLL:
            {
                TextView view = (TextView) contentFrame.getChildAt(0);
                float width = measureTextWidth(view);
                if (width <= contentFrame.getWidth())
                {
                    setContentState(CONTENT_NEXT_DELAY);
                }
                else
                {
                    // The target puts the text's right end on the frame's right edge. For example,
                    // a 500 px text in a 300 px frame scrolls from 0 to -200.
                    animateScroll(view, (int) view.getTranslationX(), (int) Math.min(0, contentFrame.getWidth() - width), new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            if (!BaseAnnouncementView.this.scrollCancelled)
                            {
                                setContentState(CONTENT_NEXT_DELAY);
                            }
                        }
                    });
                }
                break;
            }
            case CONTENT_NEXT_DELAY:
            {
                advanceDisposable = Completable.timer(1500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onAdvanceTimeout);
                break;
            }
            case CONTENT_CHILD_OUT:
            {
                TextView current = (TextView) contentFrame.getChildAt(0);
                // Moves the current text left by its own width so it ends fully off the left side
                // while the next text waits at the right edge.
                animateChildOut(current, (int) current.getTranslationX(), -current.getWidth(), new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if (!childOutCancelled)
                        {
                            // Removing the old text before CHILD_IN makes the waiting text child
                            // 0.
                            contentFrame.removeView(current);
                            setContentState(CONTENT_CHILD_IN);
                        }
                    }
                });
                break;
            }
            default:
            {
                CommonUtil.logError("Wrong content state: " + newState);
            }
        }
    }

    private void onAdvanceTimeout() throws Exception
    {
        advanceDisposable = null;
        T notice = getAnnouncement();
        if (notice == null)
        {
            // A missing notice and a view the subclass could not build both end the banner.
            // contentState is reset first so the next showing starts clean.
            setContentState(CONTENT_NOTHING);
            setState(STATE_SLIDE_OUT);
        }
        else
        {
            View view = createAnnouncementView(notice);
            if (view == null)
            {
                setContentState(CONTENT_NOTHING);
                setState(STATE_SLIDE_OUT);
            }
            else
            {
                // The next text waits just beyond the right edge until the current one moves out
                view.setTranslationX(contentFrame.getWidth());
                contentFrame.addView(view);
                setContentState(CONTENT_CHILD_OUT);
            }
        }
    }

    private void onResetTimeout() throws Exception
    {
        resetDisposable = null;
        setContentState(CONTENT_SCROLL);
    }

    /**
     * Run by detach. A disposed timer never calls its callback, so neither timeout can restart the
     * content cycle.
     */
    public final void cancelAll()
    {
        if (advanceDisposable != null && !advanceDisposable.isDisposed())
        {
            advanceDisposable.dispose();
        }
        if (resetDisposable != null && !resetDisposable.isDisposed())
        {
            resetDisposable.dispose();
        }
        cancelSlideIn();
        cancelSlideOut();
        cancelChildIn();
        cancelChildOut();
        cancelScroll();
    }

    /**
     * The slide animators are built once and reused. removeAllListeners drops the previous run's
     * callback so only the new listener advances the state. The left margin runs from 375 to 17
     * over 300 ms.
     */
    public final void animateSlideIn(Animator.AnimatorListener listener)
    {
        ValueAnimator animator = this.slideInAnimator;
        if (animator == null)
        {
            animator = ValueAnimator.ofFloat(375.0F, 17.0F);
            animator.addUpdateListener(this::onSlideInUpdate);
            animator.setDuration(300);
            this.slideInAnimator = animator;
        }
        animator.removeAllListeners();
        animator.addListener(listener);
        slideInCancelled = false;
        animator.start();
    }

    private void onSlideInUpdate(ValueAnimator animation)
    {
        float margin = (float) animation.getAnimatedValue();
        ViewUtil.setLeftMargin(rootLayout, margin);
    }

    public final void animateSlideOut(Animator.AnimatorListener listener)
    {
        ValueAnimator animator = this.slideOutAnimator;
        if (animator == null)
        {
            // Slide-out runs the margin from 17, where slide-in stops, to -341.
            animator = ValueAnimator.ofFloat(17.0F, -341.0F);
            animator.addUpdateListener(this::onSlideOutUpdate);
            animator.setDuration(300);
            this.slideOutAnimator = animator;
        }
        animator.removeAllListeners();
        animator.addListener(listener);
        slideOutCancelled = false;
        animator.start();
    }

    private void onSlideOutUpdate(ValueAnimator animation)
    {
        float margin = (float) animation.getAnimatedValue();
        ViewUtil.setLeftMargin(rootLayout, margin);
    }

    /**
     * A new child animator is created for each run, and the field points at the latest one so it
     * can be cancelled. Start and end come from the caller, so a text moves on from wherever its
     * translation is.
     */
    public final void animateChildIn(View child, int fromX, int toX, Animator.AnimatorListener listener)
    {
        ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
        childInAnimator = animator;
        animator.addUpdateListener(animation -> translateChildIn(child, animation));
        animator.setDuration(300);
        animator.addListener(listener);
        childInCancelled = false;
        animator.start();
    }

    private static void translateChildIn(View child, ValueAnimator animation)
    {
        child.setTranslationX((int) animation.getAnimatedValue());
    }

    public final void animateChildOut(View child, int fromX, int toX, Animator.AnimatorListener listener)
    {
        ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
        childOutAnimator = animator;
        animator.addUpdateListener(animation -> translateChildOut(child, animation));
        animator.setDuration(300);
        animator.addListener(listener);
        childOutCancelled = false;
        animator.start();
    }

    private static void translateChildOut(View child, ValueAnimator animation)
    {
        child.setTranslationX((int) animation.getAnimatedValue());
    }

    public final void animateScroll(View child, int fromX, int toX, Animator.AnimatorListener listener)
    {
        ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
        scrollAnimator = animator;
        animator.addUpdateListener(animation -> translateScroll(child, animation));
        animator.setInterpolator(new LinearInterpolator());
        // Duration grows with distance, so the speed stays constant under the linear interpolator.
        // For example, a 200 px scroll gives 200 / 0.05 = 4000, which pxToDp then converts into
        // the duration in ms.
        animator.setDuration(DensityUtils.pxToDp(Math.abs(fromX - toX) / 0.05F));
        animator.addListener(listener);
        scrollCancelled = false;
        animator.start();
    }

    private static void translateScroll(View child, ValueAnimator animation)
    {
        child.setTranslationX((int) animation.getAnimatedValue());
    }

    public final void cancelSlideIn()
    {
        if (slideInAnimator != null)
        {
            slideInCancelled = true;
            slideInAnimator.cancel();
        }
    }

    public final void cancelSlideOut()
    {
        if (slideOutAnimator != null)
        {
            slideOutCancelled = true;
            slideOutAnimator.cancel();
        }
    }

    public final void cancelChildIn()
    {
        if (childInAnimator != null)
        {
            childInCancelled = true;
            childInAnimator.cancel();
        }
    }

    public final void cancelChildOut()
    {
        if (childOutAnimator != null)
        {
            childOutCancelled = true;
            childOutAnimator.cancel();
        }
    }

    public final void cancelScroll()
    {
        if (scrollAnimator != null)
        {
            scrollCancelled = true;
            scrollAnimator.cancel();
        }
    }

}
