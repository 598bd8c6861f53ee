/*
 * Plays a repeating right-to-left marquee of one chat message. setContent stores the text and
 * waits for the next pre-draw pass, when the frame's width is known. playMarquee then adds a new
 * label and animates it across. When that label's right end comes within edgeMargin of the right
 * edge, the next copy is launched, so copies follow one another with a gap. The ready flag keeps
 * only one launch pending at a time, and attached stops the chain once the view leaves its window.
 */
package com.evdarex.sliao.ui.widget.announcement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.DensityUtils;

public class ChatAnnouncementView extends FrameLayout
{
    /**
     * 20 dp in pixels: the gap left between a label's right end and the frame's right edge before
     * the next copy starts.
     */
    public final int edgeMargin;
    public boolean ready = true;
    /**
     * Removes itself before starting the marquee, so it runs once, on the first draw after
     * setContent, when getWidth has a value.
     */
    public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
    {
        @Override
        public boolean onPreDraw()
        {
            getViewTreeObserver().removeOnPreDrawListener(this);
            playMarquee();
            return true;
        }
    };
    public String text;
    public boolean attached;

    public ChatAnnouncementView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChatAnnouncementView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        edgeMargin = DensityUtils.dpToPxWithContext(context, 20);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    /**
     * Children are measured with an unspecified width so a label keeps its full text width instead
     * of being squeezed to this frame.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.measure(
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    heightMeasureSpec);
        }
    }

    public void setContent(String msg)
    {
        text = msg;
        if (TextUtils.isEmpty(msg))
        {
            setVisibility(GONE);
        }
        else
        {
            setVisibility(VISIBLE);
            // Removing first stops the listener from being registered twice when setContent is
            // called again before a draw.
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    public final void playMarquee()
    {
        if (ready && attached && !TextUtils.isEmpty(text))
        {
            TextView label = createLabel(text);
            addView(label);
            animateMarquee(label, new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    removeView(label);
                }
            });
        }
    }

    public final TextView createLabel(String msg)
    {
        TextView view = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.WHITE);
        view.setSingleLine();
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        view.setText(msg);
        return view;
    }

    public final int measureTextWidth(TextView view)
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
        return (int) width;
    }

    /**
     * A frame no wider than edgeMargin has no room. The listener is called directly, which removes
     * the label, and ready is restored.
     */
    public final void animateMarquee(TextView child, Animator.AnimatorListener listener)
    {
        ready = false;
        int width = getWidth();
        if (width <= edgeMargin)
        {
            ready = true;
            listener.onAnimationEnd(null);
            return;
        }
        int childWidth = measureTextWidth(child);
        // For example, width 400, label 150 and edgeMargin 60 give a threshold of 190. The label
        // starts at 400, so the next copy starts after it has moved 210 px.
        int moveThreshold = width - edgeMargin - childWidth;
        ObjectAnimator marqueeAnimator = ObjectAnimator.ofFloat(child, "translationX", width, -childWidth);
        marqueeAnimator.setInterpolator(new LinearInterpolator());
        marqueeAnimator.addListener(listener);
        // Speed is 0.1 px per ms: 400 + 150 px of travel lasts 5500 ms.
        marqueeAnimator.setDuration((long) ((width + childWidth) / 0.1F));

        long startTime = System.currentTimeMillis();
        marqueeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Object value = animation.getAnimatedValue();
                if (value instanceof Float)
                {
                    // The listener removes itself before launching the next copy, so each label
                    // triggers only one successor. The 100 ms check keeps launches at least that
                    // far apart.
                    if ((Float) value <= moveThreshold &&
                            System.currentTimeMillis() - startTime >= 100)//Threshold
                    {
                        marqueeAnimator.removeUpdateListener(this);
                        ready = true;
                        playMarquee();
                    }
                }
            }
        });
        marqueeAnimator.start();
    }
}
