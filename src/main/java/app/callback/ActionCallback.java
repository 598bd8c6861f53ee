/*
 * Callback contract with one hook for confirmation and one for cancellation.
 */
package app.callback;

public interface ActionCallback {
    void onConfirmed();

    void onCancelled();
}
