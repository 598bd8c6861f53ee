package com.evdarex.uikit.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.Utils;

import java.util.regex.Pattern;

/**
 * An edit field that can be limited to a pattern: with {@link #setInputRegex} set, typed or pasted
 * text that would make the content stop matching is refused.
 */
public class RegexEditText extends AppCompatEditText implements InputFilter {
    public Pattern inputPattern;

    /**
     * A field on the application context, for code that builds the view itself.
     */
    public RegexEditText() {
        this(Utils.getApp(), null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null lets any input through.
     */
    public void setInputRegex(String regex) {
        inputPattern = regex == null ? null : Pattern.compile(regex);
        setFilters(inputPattern == null ? new InputFilter[0] : new InputFilter[]{this});
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        return inputPattern.matcher(result).matches() ? null : "";
    }
}
