/*
 * Single-line, centred text view used as a pager title. It reports where its drawn text sits, so
 * an indicator can line up with the text rather than with the whole view. Colour, size, bold and
 * gradient fields are public state that subclasses read during scroll callbacks. This base class
 * only shows normalColor when a scroll starts and selectedColor when it ends. Horizontal content
 * bounds come from the measured text width centred in the view's position in its parent. Vertical
 * bounds come from the font metrics centred in the view itself.
 */
package com.evdarex.sliao.magicindicator.title;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.pager.PageContentInsets;

public class SimplePagerTitleView extends AppCompatTextView implements PageContentInsets {

    /**
     * ColorFlipPagerTitleView reads 0 in either solid colour as the cue to use the matching
     * gradient pair.
     */
    public int selectedColor ;
    public int normalColor;
    public int normaledGradientStartColor;
    public int normaledGradientEndColor;
    public int selectedGradientStartColor;
    public int selectedGradientEndColor;

    public boolean normalBold=false;
    public boolean selectedBold=false;

    /**
     * Passed to setTextSize by subclasses. If either size is 0, those subclasses skip size
     * interpolation.
     */
    public int normalSize;
    public int selectedSize;
    public SimplePagerTitleView(Context context) {
        super(context,null);
        initView(context);
    }

    /**
     * Wrap-content parameters let the title size itself to its text inside a LinearLayout row. The
     * end ellipsis keeps an over-long title on its single line.
     */
    public final void initView(Context context) {
        setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(lp);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onScrollChanged(int index , int totalCount , float leavePercent , boolean leftToRight)
    {

    }

    @Override
    public void onScrollProgress(int index , int totalCount , float leavePercent , boolean leftToRight)
    {

    }

    @Override
    public void onScrollStart(int index , int totalCount)
    {
        // The unselected colour shows while a page change is in progress, and onScrollEnd switches
        // back to selectedColor.
        setTextColor(normalColor);
    }

    @Override
    public void onScrollEnd(int index , int totalCount)
    {
        setTextColor(selectedColor);
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;

        // Content is taken as centred vertically: with height 100 and a metrics span of 40, bottom
        // is 50 + 20 = 70 and top is 50 - 20 = 30. These values are relative to the view itself,
        // not offset by getTop.
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    @Override
    public int getContentLeft() {
        Rect bound = new Rect();
        String text=getText().toString();
        // multi-line text is measured by its longest line
        if(getText().toString().contains("\n"))
        {
           String mText="";
           // The longest piece is picked by character count, not measured width: for "ab\ncdef"
           // the width is taken from "cdef". When pieces tie, the first one is kept.
           String[] texts=text.split("\\n");
           for(String item:texts)
           {
               if(item.length()>mText.length())
                   mText=item;
           }
           text=mText;
        }

        // getTextBounds returns the tight ink width of the glyphs, so padding is not counted.
        getPaint().getTextBounds(text, 0, text.length(), bound);
        int contentWidth = bound.width();

        // The result is in the parent's coordinates: with getLeft 200, width 120 and text width
        // 60, left is 200 + 60 - 30 = 230.
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        String text=getText().toString();
        // multi-line text is measured by its longest line
        if(getText().toString().contains("\n"))
        {
            String mText="";
            String[] texts=text.split("\\n");
            for(String item:texts)
            {
                if(item.length()>mText.length())
                    mText=item;
            }
            text=mText;
        }
        getPaint().getTextBounds(text, 0, text.length(), bound);
        int contentWidth = bound.width();

        // With the same numbers as getContentLeft, right is 200 + 60 + 30 = 290.
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;

        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * These m-prefixed accessors read and write normalSize and selectedSize.
     */
    public int getmNormalSize() {
        return normalSize;
    }

    public void setmNormalSize(int normalSize) {
        this.normalSize = normalSize;
    }

    public int getmSelectedSize() {
        return selectedSize;
    }

    public void setmSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    /**
     * The gradient accessors feed the colour pairs that subclasses use whenever the matching solid
     * colour is 0.
     */
    public int getNormaledLinearGradientStarColor() {
        return normaledGradientStartColor;
    }

    public void setNormaledLinearGradientStarColor(int normaledGradientStarColor) {
        this.normaledGradientStartColor = normaledGradientStarColor;
    }

    public int getNormaledLinearGradientEndColor() {
        return normaledGradientEndColor;
    }

    public void setNormaledLinearGradientEndColor(int normaledGradientEndColor) {
        this.normaledGradientEndColor = normaledGradientEndColor;
    }

    public int getSelectedLinearGradientStarColor() {
        return selectedGradientStartColor;
    }

    public void setSelectedLinearGradientStarColor(int selectedGradientStarColor) {
        this.selectedGradientStartColor = selectedGradientStarColor;
    }

    public int getSelectedLinearGradientEndColor() {
        return selectedGradientEndColor;
    }

    public void setSelectedLinearGradientEndColor(int selectedGradientEndColor) {
        this.selectedGradientEndColor = selectedGradientEndColor;
    }

    public void setNormalBold(boolean normalBold)
    {
        this.normalBold=normalBold;
    }

    public void setSelectedBold(boolean selectedBold)
    {
        this.selectedBold=selectedBold;
    }
}
