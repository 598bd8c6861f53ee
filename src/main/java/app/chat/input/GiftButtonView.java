/*
 * Builds the gift entry button for the chat input bar as a FrameLayout that stacks the gift icon,
 * a hidden discount badge and a hidden new-gift badge. After the icon's first layout, a one-shot
 * layout listener turns off clipping on the two nearest ancestors. It also shifts both badges so
 * they sit near the icon's top right. Showing and hiding the badges, and handling clicks, are
 * handed to a GiftDiscountController built over the same views.
 */
package app.chat.input;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import com.evdarex.sliao.ui.message.widget.DiscountView;
import com.xiayueapp.love.R;

import app.util.DensityUtils;

public class GiftButtonView {

    public final FrameLayout container;
    public final DiscountView discountView;
    public final ImageView newBadgeView;

    public GiftButtonView(ComponentActivity activity, View.OnClickListener onClickListener) {
        container = new FrameLayout(activity);

        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(R.mipmap.app_chat_input_gift);
        container.addView(iconView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        discountView = new DiscountView(activity);
        discountView.setVisibility(View.GONE);
        FrameLayout.LayoutParams discountLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // A negative top margin lifts the badge 9dp above the container's top edge, and it stays
        // visible only because clipping is turned off on the ancestors later.
        discountLayoutParams.topMargin = -DensityUtils.dpToPx(9.0f);
        container.addView(discountView, discountLayoutParams);

        newBadgeView = new ImageView(activity);
        newBadgeView.setImageResource(R.mipmap.app_chat_input_gift_new);
        newBadgeView.setVisibility(View.GONE);
        FrameLayout.LayoutParams newBadgeLayoutParams = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(27.0f),
                DensityUtils.dpToPx(27.0f)
        );
        newBadgeLayoutParams.topMargin = -DensityUtils.dpToPx(9.0f);
        container.addView(newBadgeView, newBadgeLayoutParams);

        iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this block run only once, on the first layout
                // pass.
                iconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Let the badges draw outside the container bounds.
                ViewGroup parent = (ViewGroup) container.getParent();
                if (parent != null) {
                    parent.setClipChildren(false);
                    ViewGroup grandParent = (ViewGroup) parent.getParent();
                    grandParent.setClipChildren(false);
                }

                // Position the badges relative to the horizontally centered icon.
                int offset = (iconView.getWidth() - iconView.getHeight()) / 2;
                // Example: an icon 60px wide and 40px high gives offset 10, so if dpToPx(17) is
                // 34, each badge starts 44px from the container's start edge.
                FrameLayout.LayoutParams discountParams = (FrameLayout.LayoutParams) discountView.getLayoutParams();
                discountParams.setMarginStart(offset + DensityUtils.dpToPx(17.0f));
                discountView.setLayoutParams(discountParams);

                FrameLayout.LayoutParams newBadgeParams = (FrameLayout.LayoutParams) newBadgeView.getLayoutParams();
                newBadgeParams.setMarginStart(offset + DensityUtils.dpToPx(17.0f));
                newBadgeView.setLayoutParams(newBadgeParams);
            }
        });

        // The controller is not kept in a field; the lifecycle observer and the click listener it
        // installs hold the reference to it.
        new GiftDiscountController(activity, container, discountView, newBadgeView, onClickListener);
    }

    public View getContainer() {
        return container;
    }
}
