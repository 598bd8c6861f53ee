/*
 * Builds a small badge from a 27dp icon with tiny bold white text drawn over it at a tilt. The
 * text shows a discount value formatted into a string resource. Every constructor leads to the
 * four-argument one, which calls initViews once. setDiscount writes to discountText, so it works
 * only after construction has finished.
 */
package com.evdarex.sliao.ui.message.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.xiayueapp.love.R;

import text.StringFormatter;
import app.util.DensityUtils;

public class DiscountView extends FrameLayout {
    public TextView discountText;
    public ImageView icon;

    public DiscountView(Context context) {
        this(context, null);
    }

    /**
     * The icon is added before the text, so the FrameLayout draws the text on top of the icon. The
     * constructor calls this method, and each further call adds another icon and text pair.
     */
    public final void initViews(Context context) {
        icon = new ImageView(context);
        icon.setImageResource(R.mipmap.app_chat_input_gift_discount);
        LayoutParams iconLp = new LayoutParams(
                DensityUtils.dpToPxWithContext(context, 27f),
                DensityUtils.dpToPxWithContext(context, 27f));
        addView(icon, iconLp);
        discountText = new TextView(context);
        discountText.setTextColor(getResources().getColor(R.color.app_color_white));
        discountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        discountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        // A pivot X of 0 turns the text about its left edge when the -17° rotation is applied, so
        // the start and top margins set where the tilted text begins.
        discountText.setPivotX(0);
        discountText.setRotation(-17);
        discountText.setGravity(Gravity.CENTER);
        // Only the layout editor preview gets sample text. At runtime the text stays empty until
        // setDiscount is called.
        if(isInEditMode()){
            discountText.setText(context.getString(R.string.app_chat_gift_discount));
        }
        LayoutParams tvLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                DensityUtils.dpToPxWithContext(context, 10.3f));
        tvLp.topMargin = DensityUtils.dpToPxWithContext(context, 9.86f);
        tvLp.setMarginStart(DensityUtils.dpToPxWithContext(context,8));
        addView(discountText, tvLp);

    }

    public void setDiscount(float discount){
        // Rounded to the nearest percent. If the result ends in zero it drops a digit: 0.8 gives
        // 80, shown as 8; 0.85 gives 85 and stays 85.
        int temp = Math.round(discount * 100);
        // More worked cases: 1.0 gives 100, which becomes 10, and 0 stays 0. Only one trailing
        // zero is dropped, so 100 is not reduced further to 1.
        if(temp % 10 == 0){
            temp = temp / 10;
        }
        // The string is looked up through the application context from Utils, not through the
        // view's own context.
        discountText.setText(StringFormatter.format(Utils.getApp().getString(R.string.app_chat_gift_discount),temp));
    }

    public DiscountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DiscountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

}
