/*
 * Two callbacks with no arguments, one for confirm and one for cancel.
 */
package capture;

public interface ConfirmDialogListener {
    void confirm();
    void cancel();
}
