/*
 * Builds the animations a floating window plays when it is added and when it is removed, running
 * alpha and both scale axes together over 250 ms.
 */
package floatanim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades and scales a floating window in when it appears and out when it is dismissed.
 */
public class DefaultAnimator {
    public static final long DURATION = 250L;

    public Animator enterAnimator(View view) {
        return build(view, 0f, 1f);
    }

    public Animator exitAnimator(View view) {
        return build(view, 1f, 0f);
    }

    /**
     * One from and to pair drives all three properties: enter runs 0 to 1, exit runs 1 to 0, and
     * the caller starts the returned set.
     */
    private Animator build(View view, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
        set.setDuration(DURATION);
        return set;
    }
}
