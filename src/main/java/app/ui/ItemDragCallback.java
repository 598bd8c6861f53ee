/*
 * Runs drag-and-drop for a RecyclerView through ItemTouchHelper, letting only items whose
 * Draggable reports true be lifted or swapped with. ItemTouchHelper calls onSelectedChanged when a
 * drag starts and ends, and onChildDraw on each frame, where updateOverTarget tests the dragged
 * item against a separate target view. selectedViewHolder and overTarget carry that state between
 * calls. Ending a drag over the target hides the item and reports its position to the listener;
 * otherwise the item reappears. Moves are only reported to the listener and are not applied to the
 * adapter here.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import adapter.BaseRadioAdapter;

public class ItemDragCallback<T extends ItemDragCallback.Draggable> extends ItemTouchHelper.Callback {
    @Nullable
    public View targetView;
    @Nullable
    public DragListener listener;
    /**
     * Read when the drag ends to choose between dropping the item and restoring it.
     */
    public boolean overTarget = false;
    @Nullable
    public RecyclerView.ViewHolder selectedViewHolder;
    public final BaseRadioAdapter<T, BaseViewHolder> adapter;

    public ItemDragCallback(BaseRadioAdapter<T, BaseViewHolder> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (viewHolder == null) {
                return;
            }
            // INVISIBLE hides the row but keeps its slot in the layout; the holder is kept for the
            // hit test and for the release step.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
            selectedViewHolder = viewHolder;
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            RecyclerView.ViewHolder prevSelectedViewHolder = selectedViewHolder;
            if (prevSelectedViewHolder != null) {
                View itemView = prevSelectedViewHolder.itemView;
                if (overTarget) {
                    // The position is read before the view goes GONE and is handed to the listener
                    // as the released item.
                    int position = prevSelectedViewHolder.getBindingAdapterPosition();
                    itemView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onItemReleased(position);
                    }
                } else {
                    itemView.setVisibility(View.VISIBLE);
                }
                selectedViewHolder = null;
            }
        }
        // Only a drag start with a null holder skips this call. On idle, ItemTouchHelper passes a
        // null holder here.
        if (listener != null) {
            listener.onStateChanged(viewHolder, actionState);
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (listener != null) {
            listener.onItemReleased(viewHolder.getBindingAdapterPosition());
        }
    }

    public void setTargetView(@Nullable View targetView) {
        this.targetView = targetView;
    }

    public void setListener(@Nullable DragListener listener) {
        this.listener = listener;
    }

    /**
     * The selection counts as over the target when the centre of its on-screen rectangle lies
     * inside the target's rectangle. For example, an item at (100,200)-(300,400) has its centre at
     * (200,300), which lies inside a target at (0,250)-(500,600). targetView must be set before a
     * drag begins, because it is used without a null check. The listener hears the result on every
     * call, whether or not it changed.
     */
    public final void updateOverTarget() {
        if (selectedViewHolder == null) {
            overTarget = false;
        } else {
            Rect selectedViewRect = new Rect();
            selectedViewHolder.itemView.getGlobalVisibleRect(selectedViewRect);
            Rect targetViewRect = new Rect();
            targetView.getGlobalVisibleRect(targetViewRect);
            overTarget = targetViewRect.contains(selectedViewRect.centerX(), selectedViewRect.centerY());
        }
        if (listener != null) {
            listener.onOverTargetChanged(overTarget);
        }
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // A dragged item can swap only with draggable rows, so fixed rows keep their places.
        if (adapter != null && adapter.getItem(target.getBindingAdapterPosition()).isDraggable()) {
            return super.canDropOver(recyclerView, viewHolder, target);
        }
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int baseViewHolderPosition = viewHolder.getBindingAdapterPosition();
        // Non-draggable rows get no directions, so they cannot be lifted; no row gets swipe
        // directions.
        if (adapter != null && adapter.getItem(baseViewHolderPosition).isDraggable()) {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);  // LEFT, RIGHT, UP and DOWN indicates you can move in what directions
        }
        return makeMovementFlags(0, 0);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // This runs after super has applied this frame's dX/dY, so the hit test sees the item's
        // current position.
        updateOverTarget();
        if (listener != null) {
            listener.onItemDragged(viewHolder, dX, dY, actionState);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder selected, @NonNull RecyclerView.ViewHolder target) {
        if (adapter != null) {
            // Returning true lets ItemTouchHelper go on to onMoved, which only forwards both
            // positions to the listener.
            return adapter.getItem(selected.getBindingAdapterPosition()).isDraggable();
        } else {
            return false;
        }
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        if (listener != null) {
            listener.onItemMoved(viewHolder, fromPos, target, toPos);
        }
    }

    public interface DragListener {
        void onStateChanged(RecyclerView.ViewHolder viewHolder, int actionState);

        void onItemReleased(int position);

        void onOverTargetChanged(boolean overTarget);

        void onItemMoved(RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos);

        void onItemDragged(RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState);
    }

    public interface Draggable {
        boolean isDraggable();
    }
}
