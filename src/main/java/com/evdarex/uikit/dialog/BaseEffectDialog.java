package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A full-screen overlay with no animation, dim or cancel that neither takes focus nor receives
 * touches, so the activity underneath stays usable while it shows. Status bar handling comes from
 * KeepStatusDialog.
 */
public abstract class BaseEffectDialog extends KeepStatusDialog {

    public BaseEffectDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public void onPreCreate(@Nullable Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Let touches and focus pass through to the window below.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            // Clears the dim flag so the screen behind is not darkened, regardless of the dim
            // amount set later.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The back key does not dismiss it, so the owner must call dismiss.
        setCancelable(false);
    }

    @Override
    public int getWindowWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }
}
