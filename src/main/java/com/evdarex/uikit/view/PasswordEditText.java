/*
 * A password field built on RegexEditText with an eye icon at the end that switches the text
 * between masked and plain. Which eye is current follows the mode, and the icon shows only while
 * the field is focused and non-empty. It installs itself as its own touch and focus listener, and
 * stores callers' listeners in fields so it can call them after its own handling.
 */
package com.evdarex.uikit.view;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;

import com.xiayueapp.love.R;

public final class PasswordEditText extends RegexEditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {
    public Drawable eyeOpenDrawable;
    public Drawable eyeClosedDrawable;
    public Drawable currentDrawable;
    public View.OnTouchListener touchListener;
    public View.OnFocusChangeListener focusListener;

    /**
     * The field handles its own touches and focus changes (text changes reach onTextChanged as
     * the TextView's own). The open eye (app_modify_pwd_visible), shown while the text is hidden,
     * is current at first, and the icon stays hidden until the field is focused and non-empty.
     */
    public PasswordEditText() {
        eyeOpenDrawable = getResources().getDrawable(R.mipmap.app_modify_pwd_visible, null);
        eyeOpenDrawable.setBounds(0, 0, eyeOpenDrawable.getIntrinsicWidth(), eyeOpenDrawable.getIntrinsicHeight());
        eyeClosedDrawable = getResources().getDrawable(R.mipmap.app_modify_pwd_invisible, null);
        eyeClosedDrawable.setBounds(0, 0, eyeClosedDrawable.getIntrinsicWidth(), eyeClosedDrawable.getIntrinsicHeight());
        currentDrawable = eyeOpenDrawable;
        setDrawableVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    private void setDrawableVisible(boolean visible) {
        // The state is the current drawable's own visible flag, so each eye icon keeps its own
        // flag.
        if(currentDrawable.isVisible() == visible){
            return;
        }
        currentDrawable.setVisible(visible,false);
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Relative slots put the icon at the end of the field: the right in left-to-right layouts
        // and the left in right-to-left layouts.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible?currentDrawable:null,drawables[3]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Puts the current eye into the end slot whatever its visibility. It is called only after a
     * tap on the visible icon.
     */
    public final void updateDrawable() {
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], currentDrawable,drawables[3]);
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
        // The hit area is measured from the end padding (left in right-to-left layouts). Every
        // event there is consumed, and toggling happens only on ACTION_UP.
        boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if(currentDrawable.isVisible() && (rtl ? x < getPaddingLeft() + currentDrawable.getIntrinsicWidth()
                : x > getWidth() - getPaddingRight() - currentDrawable.getIntrinsicWidth())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(currentDrawable == eyeOpenDrawable){
                    currentDrawable = eyeClosedDrawable;
                    // Switching from the open eye shows the characters in plain text and makes the
                    // closed eye current.
                    setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    updateDrawable();
                }else if(currentDrawable == eyeClosedDrawable){
                    currentDrawable = eyeOpenDrawable;
                    // Switching back restores the masking and the open eye.
                    setTransformationMethod(PasswordTransformationMethod.getInstance());
                    updateDrawable();
                }
                Editable text = getText();
                if (text != null) {
                    // Keeps the cursor at the end of the text after the toggle.
                    setSelection(text.toString().length());
                }
            }
            return true;
        }
        return (touchListener != null && touchListener.onTouch(v, event));
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
        // Stores the listener instead of replacing this view's own, which keeps the icon
        // visibility logic running.
        this.focusListener = l;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Stores the listener; onTouch calls it only for touches outside the icon.
        this.touchListener = l;
    }
}
