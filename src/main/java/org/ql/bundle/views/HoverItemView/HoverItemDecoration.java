/*
 * Finds group boundaries only by comparing neighbouring rows' texts in isGroupFirst, which all
 * three decoration callbacks use. getItemOffsets reserves headerHeight above each group's first
 * row. onDraw paints a header into that gap for every such row on screen. onDrawOver then paints,
 * over the rows, the header of the top child's group. drawHeader is the single painting routine,
 * and a subclass can replace it or change the size and the paints.
 */
package org.ql.bundle.views.HoverItemView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * Group headers for a vertical list: the callback gives each row's group text (e.g. its first
 * letter), a header with that text is drawn above the first row of every group, and the header of
 * the group at the top stays pinned there until the next one pushes it up.
 */
public class HoverItemDecoration extends RecyclerView.ItemDecoration {

    public interface BindItemTextCallback {
        String getItemText(int position);
    }

    protected final BindItemTextCallback callback;
    protected final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used both for the gap reserved and for the height drawn, so the two stay aligned; it is not
     * final so that a subclass constructor can change it.
     */
    protected int headerHeight;
    protected int textPaddingLeft;

    public HoverItemDecoration(Context context, BindItemTextCallback callback) {
        this.callback = callback;
        headerHeight = dp(context, 30);
        textPaddingLeft = dp(context, 15);
        bgPaint.setColor(0xFFF2F2F2);
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows that report NO_POSITION, such as rows being removed, get no gap.
        if (position != RecyclerView.NO_POSITION && isGroupFirst(position)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && isGroupFirst(position)) {
                // The header fills the gap directly above the child, minus its top margin; e.g.
                // with top 200, margin 0 and height 90, it spans 110 to 200.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawHeader(c, parent, callback.getItemText(position), bottom - headerHeight, bottom);
            }
        }
    }

    /**
     * The pinned header of the top group.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // By default the pinned header sits at the list's top padding.
        int top = parent.getPaddingTop();
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // the last row of a group scrolling out: the next group's header pushes this one up
        if (position + 1 < itemCount && isGroupFirst(position + 1) && first.getBottom() < top + headerHeight) {
            top = first.getBottom() - headerHeight;
        }
        c.save();
        // Clips to the padded area, so a header pushed up is cut off instead of drawn over the
        // list's padding.
        c.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
        drawHeader(c, parent, callback.getItemText(position), top, top + headerHeight);
        c.restore();
    }

    protected void drawHeader(Canvas c, RecyclerView parent, String text, int top, int bottom) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        c.drawRect(left, top, right, bottom, bgPaint);
        if (text != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting half their sum moves the
            // glyphs' visual middle onto the header's middle.
            float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
            c.drawText(text, left + textPaddingLeft, baseline, textPaint);
        }
    }

    protected boolean isGroupFirst(int position) {
        // Neighbouring rows with equal texts, including two nulls, stay in one group; row 0 always
        // starts one.
        return position == 0
                || !TextUtils.equals(callback.getItemText(position), callback.getItemText(position - 1));
    }

    protected static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 30 dp at density 3 gives 90 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
