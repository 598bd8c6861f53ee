/*
 * An edit field built on RegexEditText that shows a clear icon at the end of the field while it is
 * focused and non-empty, and empties the text when that icon is tapped. It installs itself as its
 * own touch and focus listener. Listeners set by callers are stored in fields and called after its
 * own handling, and touches are passed on only when they fall outside the icon.
 */
package com.evdarex.uikit.view;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

public final class ClearEditText extends RegexEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {
    public Drawable clearDrawable;
    public View.OnTouchListener touchListener;
    public View.OnFocusChangeListener focusListener;

    /**
     * The field handles its own touches and focus changes (text changes reach onTextChanged as
     * the TextView's own), with the clear icon hidden until it is focused and non-empty.
     */
    public ClearEditText() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setDrawableVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    private void setDrawableVisible(boolean visible) {
        // The drawable's own visible flag holds the state, so repeated calls with the same value
        // leave the compound drawables alone.
        if(clearDrawable.isVisible() == visible){
            return;
        }
        clearDrawable.setVisible(visible,false);
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and changes only the right slot.
        setCompoundDrawables(drawables[0], drawables[1], visible?clearDrawable:null,drawables[3]);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && getText() != null) {
            setDrawableVisible(getText().length() > 0);
        } else {
            setDrawableVisible(false);
        }
        if(focusListener != null){
            focusListener.onFocusChange(v,hasFocus);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(isFocused()){
            setDrawableVisible(s.length() > 0);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // The hit area is the icon width inside the right padding. For example, width 600, padding
        // 20 and icon 48 make any x above 532 a hit.
        if(clearDrawable.isVisible() && x > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()){
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The text clears only on release, but down and move events on the icon are also
                // consumed, so the field itself never handles them.
                setText("");
            }
            return true;
        }
        return (touchListener != null && touchListener.onTouch(v, event));
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Stores the listener instead of replacing this view's own, which keeps the icon logic
        // running.
        this.focusListener = l;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        this.touchListener = l;
    }
}
