/*
 * Dialog bound to an Activity, with overridable hooks for layout, size, gravity, dim, animation
 * and a status bar placeholder view. onCreate applies them in a fixed order: onPreCreate,
 * setContentView, status bar setup, then window attributes. Subclasses that look up views can do
 * so in setupWindow, because the content exists by then. The constructor wraps the window callback
 * with ActivityWindowCallback, and focus gain triggers a layout pass when the decor view still has
 * no size.
 */
package com.evdarex.uikit.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import app.config.StyleResIds;

import com.gyf.immersionbar.ImmersionBar;

import callback.ActivityWindowCallback;

public abstract class BaseDialog extends AppCompatDialog {
    /**
     * Kept so ImmersionBar and subclasses can reach the owning activity.
     */
    public final Activity activity;

    public BaseDialog(@NonNull Activity context) {
        // Theme 0 lets AppCompatDialog resolve the context's default dialog theme.
        this(context, 0);
    }

    public BaseDialog(@NonNull Activity context, int theme) {
        super(context, theme);
        this.activity = context;
        if (getWindow() != null) {
            // Wraps the dialog window's existing callback, passing the activity along with it.
            getWindow().setCallback(new ActivityWindowCallback(context, getWindow().getCallback()));
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void onPreCreate(@Nullable Bundle savedInstanceState) {
    }

    public int getContentLayoutId() {
        return 0;
    }

    public float getDimAmount() {
        // Default dim of 0.5 darkens the content behind the dialog by half.
        return 0.5f;
    }

    public int getWindowAnimations() {
        // setupWindow applies only a positive value, so returning 0 turns the animation off.
        return StyleResIds.dialogAnimation;
    }

    public int getWindowWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getWindowHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getStatusBarViewId() {
        // Id of a view in this dialog's layout that ImmersionBar uses as the status bar
        // placeholder; zero or less skips it.
        return 0;
    }

    public final void setupStatusBar() {
        if (getStatusBarViewId() > 0) {
            // findViewById runs after setContentView, so the id must belong to this dialog's
            // layout.
            ImmersionBar.with(activity).statusBarView(findViewById(getStatusBarViewId())).init();
        }
    }

    public void setupWindow(@Nullable Bundle savedInstanceState) {
        Window window = getWindow();
        if (window != null) {
            if (getWindowAnimations() > 0) {
                window.setWindowAnimations(getWindowAnimations());
            }
            // 作用：去掉对话框默认的背景
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The current attributes are edited in place and set back, so fields not touched here
            // keep their values.
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = getWindowWidth();
            attributes.height = getWindowHeight();
            attributes.dimAmount = getDimAmount();
            attributes.gravity = getGravity();
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so subclasses can set window flags and cancel behavior
        // before the layout is inflated.
        onPreCreate(savedInstanceState);
        if (getContentLayoutId() > 0) {
            setContentView(getContentLayoutId());
        }
        // Status bar setup needs the inflated layout, so it comes after setContentView.
        setupStatusBar();
        setupWindow(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        if (hasFocus && window != null) {
            // Re-layout the decor view if it has no size yet.
            View decorView = window.getDecorView();
            if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
                decorView.requestLayout();
            }
        }
    }
}
