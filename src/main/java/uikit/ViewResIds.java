/*
 * Names the view ids found inside the uikit dialog layouts, one constant per view, so dialog code
 * looks its views up through these fields rather than through the generated R class directly.
 */
package uikit;

import com.xiayueapp.love.R;

/**
 * View ids inside the uikit dialog layouts.
 */
public final class ViewResIds {
    public static final int negativeButton = R.id.btn_negative;
    public static final int positiveButton = R.id.btn_positive;
    public static final int title = R.id.tv_title;
    public static final int message = R.id.tv_message;
    public static final int icon = R.id.iv_icon;
    public static final int divider = R.id.vw_divider;
    public static final int list = R.id.rv_title;
    public static final int cancel = R.id.tv_cancel;
    public static final int itemText = R.id.tv_item_text;
    public static final int loadingContainer = R.id.fl_loading;
}
