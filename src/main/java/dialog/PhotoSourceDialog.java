package dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

/**
 * Asks where a picture or video comes from: the album or the camera. Each choice, and cancel,
 * closes the dialog and is reported to the listener.
 */
public class PhotoSourceDialog extends BaseDialog {

    public interface Listener {
        void onAlbumClick();

        void onCameraClick();

        /**
         * Nothing by default (see PhotoSourceListenerDefaults).
         */
        default void onCancel() {
            PhotoSourceListenerDefaults.onCancel(this);
        }
    }

    public final Listener listener;

    public PhotoSourceDialog(Activity activity, Listener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_photo_source;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getWindowWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        findViewById(R.id.tv_album).setOnClickListener(v -> {
            dismiss();
            listener.onAlbumClick();
        });
        findViewById(R.id.tv_camera).setOnClickListener(v -> {
            dismiss();
            listener.onCameraClick();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }
}
