package res;

import com.xiayueapp.love.R;

/**
 * The layout of the video play view.
 */
public final class Layouts {
    public static final int videoPlayView = R.layout.video_play_view;

    private Layouts() {
    }
}
