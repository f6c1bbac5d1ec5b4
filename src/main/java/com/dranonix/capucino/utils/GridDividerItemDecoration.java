/*
 * Spaces the cells of a RecyclerView grid. getItemOffsets splits the horizontal gap among the
 * columns so every cell keeps the same width, and adds the vertical gap above each item after the
 * first spanCount positions. Layout managers that are not grids count as one column. Only the
 * three-argument constructor creates a Paint, and onDraw fills the gaps around each child in that
 * colour only when it exists.
 */
package com.dranonix.capucino.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Gaps between the cells of a grid (or the rows of a list), painted in a colour when one is given.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;
    private final Paint paint;

    public GridDividerItemDecoration(int space) {
        this(space, space);
    }

    public GridDividerItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.paint = null;
    }

    public GridDividerItemDecoration(int horizontal, int vertical, int color) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.paint = new Paint();
        this.paint.setColor(color);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) return ((GridLayoutManager) lm).getSpanCount();
        if (lm instanceof StaggeredGridLayoutManager) return ((StaggeredGridLayoutManager) lm).getSpanCount();
        return 1;
    }

    private int column(View view, RecyclerView parent, int position, int spanCount) {
        // Staggered grids keep the span in the view's layout params, while plain grids ask their
        // span lookup.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            return ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(position, spanCount);
        }
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items that have no adapter position, such as ones being removed, get no offset.
        if (position == RecyclerView.NO_POSITION) return;
        int spanCount = spanCount(parent);
        int column = column(view, parent, position, spanCount);
        // With spanCount 3 and horizontal 30, columns 0, 1 and 2 get left 0, 10, 20 and right 20,
        // 10, 0, so every cell loses 20 and neighbouring cells leave 30 between them.
        outRect.left = column * horizontal / spanCount;
        outRect.right = horizontal - (column + 1) * horizontal / spanCount;
        // Positions below spanCount get no top gap; with 3 columns, that is items 0 to 2.
        outRect.top = position >= spanCount ? vertical : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Fills the strip above the child, widened by horizontal on each side, then the strip
            // to its right.
            c.drawRect(child.getLeft() - horizontal, child.getTop() - vertical,
                    child.getRight() + horizontal, child.getTop(), paint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + horizontal, child.getBottom(), paint);
        }
    }
}
