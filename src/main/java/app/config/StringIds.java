package app.config;

import com.xiayueapp.love.R;

/**
 * Strings of the animation effect loading.
 */
public final class StringIds {
    public static final int loadFailed = R.string.effect_load_failed;

    private StringIds() {
    }
}
