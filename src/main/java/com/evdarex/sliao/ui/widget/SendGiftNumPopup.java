/*
 * Bottom-sliding popup that lets the user pick how many gifts to send, from eight fixed counts or
 * an "other" entry. The constructor sets the content layout, and onViewCreated binds the nine
 * option views and the background. Each tap reports the chosen count, or the request for another
 * count, to the NumSelectListener before closing. The listener is called without a null check, so
 * setListener must be called before the popup is used.
 */
package com.evdarex.sliao.ui.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.xiayueapp.love.R;

import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

import razerdp.basepopup.BasePopupWindow;

public class SendGiftNumPopup extends BasePopupWindow {
    public LinearLayout num1Layout;
    public LinearLayout num10Layout;
    public LinearLayout num66Layout;
    public LinearLayout num99Layout;
    public LinearLayout num188Layout;
    public LinearLayout num520Layout;
    public LinearLayout num999Layout;
    public LinearLayout num1314Layout;
    public LinearLayout otherNumLayout;
    public NumSelectListener listener;
    /**
     * Applied in onViewCreated, so it must hold the wanted drawable by the time the content view
     * is created.
     */
    public Drawable background;

    public SendGiftNumPopup(Fragment context) {
        super(context);
        initLayout();
    }

    /**
     * Every selection follows the same pattern: report the value first, then call dismiss().
     */
    private void selectNum1(View view) {
        // Passes the fixed count tied to this view; the other fixed handlers differ only in the
        // number.
        listener.onNumSelected(1);
        dismiss();
    }

    private void selectNum10(View view) {
        listener.onNumSelected(10);
        dismiss();
    }

    private void selectNum66(View view) {
        listener.onNumSelected(66);
        dismiss();
    }

    private void selectNum99(View view) {
        listener.onNumSelected(99);
        dismiss();
    }

    private void selectNum188(View view) {
        listener.onNumSelected(188);
        dismiss();
    }

    private void selectNum520(View view) {
        listener.onNumSelected(520);
        dismiss();
    }

    private void selectNum999(View view) {
        listener.onNumSelected(999);
        dismiss();
    }

    private void selectNum1314(View view) {
        listener.onNumSelected(1314);
        dismiss();
    }

    private void selectOtherNum(View view) {
        // Reports only that the custom entry was chosen; no count is passed.
        listener.onOtherNumSelected();
        dismiss();
    }

    @Override
    public Animation onCreateShowAnimation() {
        // Slides in from the bottom edge and, on dismiss, slides back out the same way.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    public Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }

    public final void initLayout() {
        // Called from the constructor; onViewCreated, which finds the option views, depends on
        // this layout being set.
        setContentView(R.layout.app_send_gift_num_popup);
    }

    public void setListener(NumSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View contentView) {
        // These views are assigned to LinearLayout fields, so the layout entries must be
        // LinearLayouts or the assignment fails with a ClassCastException.
        num1Layout = contentView.findViewById(R.id.tv_1);
        num10Layout = contentView.findViewById(R.id.tv_10);
        num66Layout = contentView.findViewById(R.id.tv_66);
        num99Layout = contentView.findViewById(R.id.tv_99);
        num188Layout = contentView.findViewById(R.id.tv_188);
        num520Layout = contentView.findViewById(R.id.tv_520);
        num999Layout = contentView.findViewById(R.id.tv_999);
        num1314Layout = contentView.findViewById(R.id.tv_1314);
        otherNumLayout = contentView.findViewById(R.id.ll_other_num);

        setBackground(background);

        // Method references bind each view to its own handler, so the reported count comes from
        // which handler runs, not from the view.
        num1Layout.setOnClickListener(this::selectNum1);
        num10Layout.setOnClickListener(this::selectNum10);
        num66Layout.setOnClickListener(this::selectNum66);
        num99Layout.setOnClickListener(this::selectNum99);
        num188Layout.setOnClickListener(this::selectNum188);
        num520Layout.setOnClickListener(this::selectNum520);
        num999Layout.setOnClickListener(this::selectNum999);
        num1314Layout.setOnClickListener(this::selectNum1314);
        otherNumLayout.setOnClickListener(this::selectOtherNum);
    }

    public interface NumSelectListener {
        void onNumSelected(int num);

        void onOtherNumSelected();
    }
}
