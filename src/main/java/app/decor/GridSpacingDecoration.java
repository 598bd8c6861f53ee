/*
 * Gives grid items equal horizontal gaps and a top gap on every row after the first; any layout
 * manager other than GridLayoutManager gets no offsets.
 */
package app.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{

    public final int spacing;
    public final int topSpacing;

    public GridSpacingDecoration(int spacing, int topSpacing)
    {
        this.spacing = spacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager)
        {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            int spanCount = manager.getSpanCount();
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            // Each item gets the same left plus right total, and neighbouring items add up to
            // exactly spacing. Example: spacing 30, spanCount 3 gives left/right 0/20, 10/10 and
            // 20/0, so both inner gaps are 30 and the outer edges 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;

            // Positions below spanCount form the first row and get no top offset.
            if (position >= spanCount)
            {
                outRect.top = topSpacing;
            }
        }
    }
}
