package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Small layout changes on a single view: sizes and offsets in pixels, margins in dp (the
 * "left margin" of a slide animation is in pixels). A margin change needs a view whose layout
 * params are margin params; other views are left as they are.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Makes the view a square of the given side.
     */
    public static void setSize(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size;
        params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * Height of a divider line, in pixels.
     */
    public static void setLineHeight(View view, int height) {
        setHeight(view, height);
    }

    public static void setMarginStart(View view, float dp) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            params.setMarginStart(DensityUtils.dpToPx(dp));
            view.setLayoutParams(params);
        }
    }

    public static void setMarginTop(View view, float dp) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            params.topMargin = DensityUtils.dpToPx(dp);
            view.setLayoutParams(params);
        }
    }

    public static void setMarginBottom(View view, float dp) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            params.bottomMargin = DensityUtils.dpToPx(dp);
            view.setLayoutParams(params);
        }
    }

    /**
     * The space above the view, in dp.
     */
    public static void setSpacing(View view, float dp) {
        setMarginTop(view, dp);
    }

    public static void setLeftMargin(View view, float pixels) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        if (params != null) {
            params.leftMargin = (int) pixels;
            view.setLayoutParams(params);
        }
    }

    public static void setHorizontalOffset(View view, float offset) {
        view.setTranslationX(offset);
    }

    public static void setVerticalOffset(View view, float offset) {
        view.setTranslationY(offset);
    }

    public static void setOffsetX(View view, float offset) {
        view.setTranslationX(offset);
    }

    public static void setOffsetY(View view, float offset) {
        view.setTranslationY(offset);
    }

    public static void setX(View view, float x) {
        view.setX(x);
    }

    public static void setY(View view, float y) {
        view.setY(y);
    }

    /**
     * Places the view's top-left corner at (left, top) in its parent.
     */
    public static void moveTo(View view, int left, int top) {
        view.setX(left);
        view.setY(top);
    }

    /**
     * Shows a drawable resource as the image of a background view.
     */
    public static void applyBackground(ImageView view, int drawableRes) {
        ImageLoader.getInstance().load(view.getContext(), drawableRes, view, null);
    }

    public static void loadBackground(ImageView view, int drawableRes) {
        applyBackground(view, drawableRes);
    }

    private static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }
}
