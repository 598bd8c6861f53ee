/*
 * Full-screen loading dialog using the shared loading layout, with no dim and no animation. A
 * touch outside does not cancel it, but because setCancelable is left at the Dialog default, the
 * back key still can.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import uikit.LayoutResIds;

public class CommonCancelableLoadingDialog extends KeepStatusDialog {

    public CommonCancelableLoadingDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    public void onPreCreate(@Nullable Bundle savedInstanceState) {
        super.onPreCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Clearing the dim flag keeps the activity visible behind the full-screen window.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // With a MATCH_PARENT window there is little outside area, and this also blocks cancel
        // from it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getContentLayoutId() {
        return LayoutResIds.dialogLoading;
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
