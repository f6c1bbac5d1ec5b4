package org.ql.bundle.views.HoverItemView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

/**
 * Groups a message list by its time text: the text is drawn centred, in grey on the list's own
 * background, above the first message of each group; nothing is pinned.
 */
public class MessageItemDecoration extends HoverItemDecoration {

    public MessageItemDecoration(Context context, BindItemTextCallback callback) {
        super(context, callback);
        headerHeight = dp(context, 36);
        textPaint.setColor(0xFF999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    protected void drawHeader(Canvas c, RecyclerView parent, String text, int top, int bottom) {
        if (text != null) {
            float cx = (parent.getPaddingLeft() + parent.getWidth() - parent.getPaddingRight()) / 2f;
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
            c.drawText(text, cx, baseline, textPaint);
        }
    }
}
