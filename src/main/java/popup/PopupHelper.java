package popup;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.widget.QuickPopup;

/**
 * Builds a quick popup menu (BasePopup's QuickPopupBuilder): a layout, a config with gravity,
 * offsets and click handlers, shown at an anchor view. A popup built for a fragment or an
 * activity is dismissed when it is destroyed.
 */
public final class PopupHelper {

    private final QuickPopupBuilder builder;

    private PopupHelper(QuickPopupBuilder builder) {
        this.builder = builder;
    }

    public static PopupHelper with(Context context) {
        return new PopupHelper(QuickPopupBuilder.with(context));
    }

    public static PopupHelper with(Fragment fragment) {
        return new PopupHelper(QuickPopupBuilder.with(fragment));
    }

    public static PopupHelper from(Fragment fragment) {
        return with(fragment);
    }

    public PopupHelper contentView(int layoutId) {
        builder.contentView(layoutId);
        return this;
    }

    public PopupHelper layout(int layoutId) {
        return contentView(layoutId);
    }

    public PopupHelper config(QuickPopupConfig config) {
        builder.config(config);
        return this;
    }

    public QuickPopup show(View anchor) {
        return builder.show(anchor);
    }

    public QuickPopup showAt(View anchor) {
        return show(anchor);
    }
}
