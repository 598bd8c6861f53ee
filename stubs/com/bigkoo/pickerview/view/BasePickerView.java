// Stand-in for Android-PickerView's BasePickerView: shows the picker's content in a dialog with a
// title and confirm and cancel buttons.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public abstract class BasePickerView {
    public final Context context;
    public String title = "";
    public View.OnClickListener cancelListener;
    public AlertDialog dialog;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    /** The picker's wheels. */
    protected abstract View createContent();

    /** Called with the dialog's content when the user confirms. */
    protected abstract void confirm(View content);

    public void show() {
        View content = createContent();
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(content)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> confirm(content))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(content);
                    }
                })
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
