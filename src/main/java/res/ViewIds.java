package res;

import com.xiayueapp.love.R;

/**
 * View ids of the video play view.
 */
public final class ViewIds {
    public static final int textureView = R.id.textureView;

    private ViewIds() {
    }
}
