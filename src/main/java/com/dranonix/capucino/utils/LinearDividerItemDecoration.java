package com.dranonix.capucino.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A gap above every row of a vertical list but the first.
 */
public class LinearDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public LinearDividerItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? space : 0;
    }
}
