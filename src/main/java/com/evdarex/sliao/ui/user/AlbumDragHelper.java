/*
 * Drives the drag interaction on the user's own album grid. It receives drag events from
 * ItemDragCallback and mirrors the dragged cell in a floating overlay added to the activity's root
 * layout. Reorders and deletions go to the adapter right away and to SelfRepository
 * asynchronously. On drag start it hides the confirm button and album view, shows the delete
 * target, places and fills the overlay, and starts a looping wobble. onItemDragged keeps the
 * overlay on the cell, and returning to idle restores the views and cancels the wobble, whose end
 * listener resets the overlay's transforms.
 */
package com.evdarex.sliao.ui.user;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.xiayueapp.love.R;

import functions.Consumers;

import app.ui.ItemDragCallback;

import app.inject.ServiceLocator;

import java.util.Collections;
import java.util.List;

import app.bean.SelectablePhoto;

import app.user2.SelfRepository;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ViewLocationUtils;
import app.util.ViewUtil;

//拖动监听器
public class AlbumDragHelper implements ItemDragCallback.DragListener {
    /**
     * Floating copy of the dragged cell. It stays null until the first drag starts, is then
     * inflated once and kept in the root layout, and between drags it is only hidden.
     */
    public View animatedView;
    /**
     * Built on the first startWobble and reused afterwards. Its animators stay bound to
     * animatedView, which is never replaced once created.
     */
    public AnimatorSet animatorSet;
    public final UserAlbumEditActivity activity;

    public AlbumDragHelper(UserAlbumEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Static accessor that DragAnimationListener uses to reset the overlay after the animation
     * ends.
     */
    public static View getAnimatedView(AlbumDragHelper albumDragHelper) {
        return albumDragHelper.animatedView;
    }

    @Override
    public void onOverTargetChanged(boolean isOverTarget) {
        // Swaps the delete target's label and top icon depending on whether the dragged item is
        // over it, so the user can see whether releasing will delete.
        if (isOverTarget) {
            UserAlbumEditActivity.getDeleteView(activity).setText(R.string.app_activity_user_album_edit_delete_tip);
            UserAlbumEditActivity.getDeleteView(activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.app_user_album_edit_delete_icon2, 0, 0);
        } else {
            UserAlbumEditActivity.getDeleteView(activity).setText(R.string.app_activity_user_album_edit_delete_tip2);
            UserAlbumEditActivity.getDeleteView(activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.app_user_album_edit_delete_icon, 0, 0);
        }
    }

    @Override
    public void onItemReleased(int adapterPosition) {
        // The item must be read before removeItem, otherwise the position would point to the next
        // photo. The server delete runs on the io scheduler, is bound to the activity lifecycle,
        // ignores its result and only logs failures. The local removal happens at once without
        // waiting for it.
        SelectablePhoto item = (SelectablePhoto) UserAlbumEditActivity.getAdapter(activity).getItem(adapterPosition);
        SelfRepository.getInstance().deleteUserPhotos(Collections.singletonList(item.getId()))
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(Consumers.noOp(), ServiceLocator.get(Logger.class)::error);

        UserAlbumEditActivity.getAdapter(activity).removeItem(adapterPosition);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, int fromPosition, RecyclerView.ViewHolder target, int endPosition) {
        // A drop at the same position changes nothing, so no server request or list change is
        // made.
        if (fromPosition == endPosition) {
            return;
        }

        // Read before the local reorder so the id belongs to the dragged photo. The server
        // receives the adapter position endPosition as the new index.
        SelectablePhoto item = (SelectablePhoto) UserAlbumEditActivity.getAdapter(activity).getItem(fromPosition);
        SelfRepository.getInstance().movePhoto(item.getId(), endPosition)
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(Consumers.noOp(), ServiceLocator.get(Logger.class)::error);

        List<SelectablePhoto> data = UserAlbumEditActivity.getAdapter(activity).getData();
        // Remove-then-insert shifts the items in between. For [A, B, C, D] moving 1 to 3, removing
        // B gives [A, C, D], and inserting at 3 gives [A, C, D, B].
        data.add(endPosition, data.remove(fromPosition));
        // Only the move is notified, so the grid animates the single cell instead of rebinding
        // every item.
        UserAlbumEditActivity.getAdapter(activity).notifyItemMoved(fromPosition, endPosition);
    }

    @Override
    public void onItemDragged(RecyclerView.ViewHolder source, float dX, float dY, int actionState) {
        // Only drag moves are mirrored, and only once onStateChanged has created the overlay.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (animatedView != null) {
                // Converts the cell's origin (0, 0) into rootLayout coordinates, so the overlay,
                // anchored at the root's top-start, sits over the moving cell.
                int[] point = ViewLocationUtils.convertPointBetweenViews(source.itemView, UserAlbumEditActivity.getRootLayout(activity), new int[]{0, 0});
                ViewUtil.setX(animatedView, point[0]);
                ViewUtil.setY(animatedView, point[1]);
            }
        }
    }

    @Override
    public void onStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // Without a holder there is no cell to copy, so the drag UI is not shown.
            if (viewHolder == null) {
                return;
            }
            UserAlbumEditActivity.getConfirmButton(activity).setVisibility(View.INVISIBLE);
            UserAlbumEditActivity.getAlbumView(activity).setVisibility(View.INVISIBLE);
            UserAlbumEditActivity.getDeleteView(activity).setVisibility(View.VISIBLE);
            // Created on the first drag and kept for later ones. The 106dp square matches the size
            // the grid loads images at, and the top-start constraints make the X and Y set below
            // root coordinates.
            if (animatedView == null) {
                animatedView = View.inflate(activity, R.layout.app_item_user_album_image, null);
                ConstraintLayout.LayoutParams layoutParams =
                        new ConstraintLayout.LayoutParams(
                                DensityUtils.dpToPx(106),
                                DensityUtils.dpToPx(106)
                        );
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                UserAlbumEditActivity.getRootLayout(activity).addView(animatedView, layoutParams);
            }
            int[] point = ViewLocationUtils.convertPointBetweenViews(viewHolder.itemView, UserAlbumEditActivity.getRootLayout(activity), new int[]{0, 0});
            ViewUtil.setX(animatedView, point[0]);
            ViewUtil.setY(animatedView, point[1]);
            // The overlay uses the grid item layout, so the add icon is hidden and the cover
            // shown, as convert does for a real photo.
            animatedView.findViewById(R.id.iv_add_image).setVisibility(View.GONE);
            animatedView.findViewById(R.id.iv_image_and_video_cover).setVisibility(View.VISIBLE);
            // The photo is looked up by the holder's current binding position, so the overlay
            // shows the item actually being dragged.
            ImageLoader.getInstance().load(activity, ((SelectablePhoto) UserAlbumEditActivity.getAdapter(activity).getItem(viewHolder.getBindingAdapterPosition())).getUrl(), (ImageView) animatedView.findViewById(R.id.iv_image_and_video_cover), R.mipmap.app_tx_moren, DensityUtils.dpToPx(106), DensityUtils.dpToPx(106), null);
            animatedView.setVisibility(View.VISIBLE);
            startWobble();
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            UserAlbumEditActivity.getConfirmButton(activity).setVisibility(View.VISIBLE);
            UserAlbumEditActivity.getAlbumView(activity).setVisibility(View.VISIBLE);
            UserAlbumEditActivity.getDeleteView(activity).setVisibility(View.INVISIBLE);
            if (animatedView != null) {
                animatedView.setVisibility(View.GONE);
                stopWobble();
            }
        }
    }

    /**
     * Cancels any running set first, so a second call restarts from the beginning. The rotation
     * swings 0 → 2.5° → 0 → -2.5° → 0 every 300 ms and repeats forever, so the set never ends by
     * itself. Only the cancel in stopWobble ends it, which also fires onAnimationEnd in
     * DragAnimationListener. The 50 ms scale to 1.1 and the rise to z = 10dp run once and then
     * hold.
     */
    public final void startWobble() {
        stopWobble();
        if (animatorSet == null) {
            ObjectAnimator rotate = ObjectAnimator.ofFloat(animatedView, "rotation", 0f, 2.5f, 0f, -2.5f, 0f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(300);
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.setRepeatMode(ValueAnimator.RESTART);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(animatedView, "scaleX", 1.0f, 1.1f);
            scaleX.setInterpolator(new LinearInterpolator());
            scaleX.setDuration(50);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(animatedView, "scaleY", 1.0f, 1.1f);
            scaleY.setInterpolator(new LinearInterpolator());
            scaleY.setDuration(50);

            ObjectAnimator raiseUp = ObjectAnimator.ofFloat(animatedView, "z", DensityUtils.dpToPx(10));
            raiseUp.setInterpolator(new LinearInterpolator());
            raiseUp.setDuration(50);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(rotate, scaleY, scaleX, raiseUp);
            animatorSet.addListener(new DragAnimationListener(this));
        }
        animatorSet.start();
    }

    /**
     * Does nothing before the first startWobble. Cancelling ends the set and so triggers the
     * listener that resets rotation, scale and translationZ.
     */
    public final void stopWobble() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
