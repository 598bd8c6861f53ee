/*
 * A banner indicator drawn as text, showing the current page as one-based "position/count" and
 * hiding itself when the banner has a single page.
 */
package com.evdarex.sliao.ui.user.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.Indicator;

import text.StringFormatter;

public class TextViewIndicator extends AppCompatTextView implements Indicator
{
    public int pageCount;

    public TextViewIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public IndicatorConfig getIndicatorConfig()
    {
        IndicatorConfig config = new IndicatorConfig();
        // Tells the banner not to attach this view itself, so it stays wherever the layout places
        // it.
        config.setAttachToBanner(false);
        return config;
    }

    @Override
    public View getIndicatorView()
    {
        return this;
    }

    @Override
    public void onPageChanged(int count, int position)
    {
        setText(StringFormatter.format("%d/%d", position + 1, count));
        // Kept because onPageSelected gets only a position; for example, index 2 of 5 pages later
        // shows "3/5".
        pageCount = count;
        // With one page the counter is hidden. Any other count, including zero, leaves it visible.
        setVisibility(count == 1 ? GONE : VISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        setText(StringFormatter.format("%d/%d", position + 1, pageCount));
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
