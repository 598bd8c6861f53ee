/*
 * Gives the uikit dialogs' layout resources fixed names, so dialog code refers to these constants
 * instead of the generated R class.
 */
package uikit;

import com.xiayueapp.love.R;

/**
 * Layouts of the uikit dialogs.
 */
public final class LayoutResIds {
    public static final int dialogCommon = R.layout.uikit_dialog_common;
    public static final int dialogListSelection = R.layout.uikit_dialog_common_list_selection;
    public static final int itemListSelection = R.layout.uikit_item_list_selection;
    public static final int dialogLoading = R.layout.uikit_dialog_loading;
}
