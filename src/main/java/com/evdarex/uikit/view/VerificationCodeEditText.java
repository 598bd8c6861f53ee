package com.evdarex.uikit.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.decor.TextChangeListener;

/**
 * A digits-only field for a code of a fixed length (the layout's android:maxLength, 4 when unset).
 * The listener hears every change and is told the code is settled once all digits are in.
 */
public class VerificationCodeEditText extends AppCompatEditText implements TextWatcher {
    public static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    public final int codeLength;
    public TextChangeListener listener;

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeLength = attrs == null ? 4 : attrs.getAttributeIntValue(ANDROID_NAMESPACE, "maxLength", 4);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
    }

    /**
     * Hides the digits as a password when true.
     */
    public void setPassWord(boolean password) {
        setInputType(password ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_CLASS_NUMBER);
    }

    public void setOnVerificationCodeChangedListener(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null && s.length() == codeLength) {
            listener.onTextSettled(s);
        }
    }
}
