/*
 * Adds a fixed gap after every RecyclerView item: spacing pixels on the right and bottom and none
 * on the left or top, so the last column and row also get a trailing gap.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = 0;
        outRect.left = 0;
        outRect.bottom = spacing;
        outRect.right = spacing;
    }
}
