package dialog;

/**
 * The default actions of {@link PhotoSourceDialog.Listener}, for implementations that pass a
 * callback on to them.
 */
public final class PhotoSourceListenerDefaults {

    private PhotoSourceListenerDefaults() {
    }

    /**
     * Cancelling needs no action.
     */
    public static void onCancel(PhotoSourceDialog.Listener listener) {
    }
}
