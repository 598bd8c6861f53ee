/*
 * Offers a bottom, full-width choice between two states, 1 and 2, and reports the tapped one to an
 * OnStateSelectListener before closing. The starting state travels as a fragment argument from
 * newInstance to onCreate. onCreateDialog then binds the views and highlights the matching row.
 * The rows use plain, unthrottled click listeners.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.xiayueapp.love.R;

import java.util.Objects;

public class OnlineStateDialog extends DialogFragment {
    public TextView tvTitle;
    public View llOnline;
    public View llWurao;
    public int state;
    public OnStateSelectListener listener; // 回调监听器

    /**
     * 1=在聊  2=无扰
     */
    public static OnlineStateDialog newInstance(Integer title) {
        // The Integer is unboxed for putInt, so passing null throws NullPointerException.
        OnlineStateDialog fragment = new OnlineStateDialog();
        Bundle args = new Bundle();
        args.putInt("title_second", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * There is no null check, so a listener must be set before either row is tapped. The callback
     * runs before state is updated, so a listener that reads state still sees the previous value.
     */
    private void onOnlineClick(View view){
        listener.onOnlineSelected(this,1);
        state=1;
        dismiss();
    }

    private void onWuraoClick(View view){
        listener.onWuraoSelected(this,2);
        state=2;
        dismiss();
    }

    /**
     * Only adds the highlight to the chosen row and never clears the other. Any value other than 1
     * or 2, including the 0 read when the argument is missing, leaves both rows as laid out.
     */
    public final void updateSelection(int state) {
        switch (state){
            case 1:{
                llOnline.setBackgroundResource(R.drawable.app_solid_wurao_select_bg_corners_20dp);
                break;
            }
            case 2:{
                llWurao.setBackgroundResource(R.drawable.app_solid_wurao_select_bg_corners_20dp);
                break;
            }
        }
    }

    public void setListener(OnStateSelectListener listener) {
        this.listener = listener;
    }

    // 定义回调接口
    public interface OnStateSelectListener {
        void onOnlineSelected(OnlineStateDialog dialogFragment, int value);

        void onWuraoSelected(OnlineStateDialog dialogFragment, int value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments were set, so the dialog
        // has to be built through newInstance.
        Bundle args = requireArguments();
        state = args.getInt("title_second");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.app_dialog_common_select_online_state, null);
        tvTitle = view.findViewById(R.id.tv_cancel);
        llOnline = view.findViewById(R.id.ll_online);
        llWurao = view.findViewById(R.id.ll_wurao);
        llOnline.setOnClickListener(this::onOnlineClick);
        llWurao.setOnClickListener(this::onWuraoClick);
        updateSelection(state);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Objects.requireNonNull(dialog);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes != null) {
            // Full width and content height at the bottom of the screen, with an 80% dim behind.
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.dimAmount = 0.8f;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }
    }
}
