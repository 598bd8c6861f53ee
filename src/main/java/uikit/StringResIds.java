package uikit;

import com.xiayueapp.love.R;

/**
 * Button texts of the uikit dialogs.
 */
public final class StringResIds {
    public static final int dialogPositive = R.string.uikit_dialog_positive;
    public static final int dialogNegative = R.string.uikit_dialog_negative;
}
