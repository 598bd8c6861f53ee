/*
 * Callback pair, signalled when something is hidden and when it becomes visible.
 */
package app.message.ui;

public interface MessageCallbacks {
    void onHidden();

    void onVisible();
}
