/*
 * Builds an input-bar icon button as a FrameLayout holding the icon and a 27dp badge that is
 * visible only when hasWechat is true. After the icon's first layout, a one-shot listener disables
 * clipping on the two nearest ancestors and moves the badge toward the icon's top right, the same
 * placement GiftButtonView uses. Clicks go through a throttled listener to the optional listener
 * passed in.
 */
package app.chat.input;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import com.xiayueapp.love.R;

import app.util.DensityUtils;

public class WechatInputButton {

    public final FrameLayout container;
    public final ImageView wechatView;

    public WechatInputButton(ComponentActivity activity, boolean hasWechat, View.OnClickListener listener) {
        container = new FrameLayout(activity);

        ImageView iconView = new ImageView(activity);
        iconView.setImageResource(R.mipmap.app_chat_input_wechat);

        container.addView(iconView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        wechatView = new ImageView(activity);
        wechatView.setImageResource(R.mipmap.app_chat_input_wechat_view);
        // The badge's visibility is set only here, and nothing in this class changes it
        // afterwards.
        wechatView.setVisibility(hasWechat ? View.VISIBLE : View.GONE);

        FrameLayout.LayoutParams lameLayoutParams = new FrameLayout.LayoutParams(
                DensityUtils.dpToPx(27.0f),
                DensityUtils.dpToPx(27.0f)
        );
        // The badge is lifted 9dp above the container's top edge, which shows only once ancestor
        // clipping is off.
        lameLayoutParams.topMargin = -DensityUtils.dpToPx(9.0f);
        container.addView(wechatView, lameLayoutParams);

        iconView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iconView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Let the badge draw outside the container bounds.
                ViewGroup parent = (ViewGroup) container.getParent();
                if (parent != null) {
                    parent.setClipChildren(false);
                    ViewGroup grandParent = (ViewGroup) parent.getParent();
                    grandParent.setClipChildren(false);
                }

                // Position the badge relative to the horizontally centered icon.
                int offset = (iconView.getWidth() - iconView.getHeight()) / 2;
                // Example: an icon 50px wide and 30px high gives offset 10, and the badge then
                // starts 17dp beyond that from the container's start edge.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) wechatView.getLayoutParams();
                layoutParams.setMarginStart(offset + DensityUtils.dpToPx(17.0f));
                wechatView.setLayoutParams(layoutParams);
            }
        });

        container.setOnClickListener(new WechatClickListener(listener));
    }

    public static void onWechatClicked(View.OnClickListener listener, View v) {
        // A null listener makes the click do nothing.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public View getContainer() {
        return container;
    }
}
