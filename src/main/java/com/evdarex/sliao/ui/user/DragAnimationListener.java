/*
 * Resets the drag overlay's rotation, scale and translationZ whenever the wobble set ends, which
 * cancel() also triggers, so the reused overlay starts each later drag at rest.
 */
package com.evdarex.sliao.ui.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class DragAnimationListener extends AnimatorListenerAdapter {
    public final AlbumDragHelper helper;

    public DragAnimationListener(AlbumDragHelper albumDragHelper) {
        this.helper = albumDragHelper;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        AlbumDragHelper.getAnimatedView(helper).setRotation(0);
        AlbumDragHelper.getAnimatedView(helper).setScaleY(1);
        AlbumDragHelper.getAnimatedView(helper).setScaleX(1);
        AlbumDragHelper.getAnimatedView(helper).setTranslationZ(0);
    }
}
