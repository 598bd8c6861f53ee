/*
 * Bundles two rectangles and two scale factors that describe a move from one rectangle to another,
 * stored as passed in. The RectF objects are kept by reference, so later changes to them show
 * through the getters.
 */
package app.image2;

import android.graphics.RectF;

public class RectTransition {
    public RectF sourceRect;
    public RectF targetRect;
    public float startScale;
    public float endScale;

    public RectTransition(RectF sourceRect, RectF targetRect, float startScale, float endScale) {
        this.sourceRect = sourceRect;
        this.targetRect = targetRect;
        this.startScale = startScale;
        this.endScale = endScale;
    }

    public RectF getSourceRect() {
        return this.sourceRect;
    }

    public float getEndScale() {
        return this.endScale;
    }

    public RectF getTargetRect() {
        return this.targetRect;
    }

    public float getStartScale() {
        return this.startScale;
    }
}
