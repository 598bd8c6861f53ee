/*
 * Spaces the items of a LinearLayoutManager list along its axis: firstSpacing before the first
 * item, innerSpacing before every other item and lastSpacing after the last. Vertical lists use
 * top and bottom, horizontal ones left and right. A GridLayoutManager, being a
 * LinearLayoutManager, also matches; other layout managers get no offsets.
 */
package app.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearSpacingDecoration extends RecyclerView.ItemDecoration
{
    public final int firstSpacing;
    public final int innerSpacing;
    public final int lastSpacing;

    public LinearSpacingDecoration(int innerSpacing, int firstSpacing, int lastSpacing)
    {
        this.innerSpacing = innerSpacing;
        this.firstSpacing = firstSpacing;
        this.lastSpacing = lastSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager)
        {
            int position = parent.getChildAdapterPosition(view);
            boolean first = position == 0;
            // Last is judged by the layout manager's item count; a single-item list is both first
            // and last, so it gets firstSpacing before and lastSpacing after.
            boolean last = position == layoutManager.getItemCount() - 1;
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // Example: three vertical items with inner 8, first 16 and last 24 get tops 16, 8, 8,
            // and the third also gets bottom 24.
            if (manager.getOrientation() == LinearLayoutManager.VERTICAL)
            {
                if (first)
                {
                    outRect.top = firstSpacing;
                }
                else
                {
                    outRect.top = innerSpacing;
                }
                if (last)
                {
                    outRect.bottom = lastSpacing;
                }
            }
            else
            {
                if (first)
                {
                    outRect.left = firstSpacing;
                }
                else
                {
                    outRect.left = innerSpacing;
                }
                if (last)
                {
                    outRect.right = lastSpacing;
                }
            }

        }
    }
}
