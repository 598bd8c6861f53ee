/*
 * Describes how the guide-view library places the intimacy guide bubble: the inflated layout,
 * fixed fit and anchor codes, and a small offset.
 */
package app.chat.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.xiayueapp.love.R;

import app.util.DensityUtils;
import com.binioter.guideview.Component;

public class IntimacyGuideStyle implements Component {

    public final Context context;

    public IntimacyGuideStyle(Context context) {
        this.context = context;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        // Both offsets are negative, pulling the bubble back by 6dp and 4dp, converted with this
        // context's density.
        return -DensityUtils.dpToPxWithContext(context, 6.0f);
    }

    @Override
    public int getYOffset() {
        return -DensityUtils.dpToPxWithContext(context, 4.0f);
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.app_widget_intimacy_guide, null);
    }
}
