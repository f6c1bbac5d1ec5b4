// Stand-in for StickyDecoration 1.5.x (com.gavin.com.library): draws each group's header view
// (from PowerGroupListener.getGroupView) above its first item; the header of the top group sticks
// to the top and is pushed up by the next group's header.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;

public class PowerfulStickyDecoration extends BaseDecoration {

    private final PowerGroupListener mGroupListener;
    private final Paint mBackgroundPaint = new Paint();
    /** Header views by group first position, with the name they were made for. */
    private final SparseArray<View> mViewCache = new SparseArray<>();
    private final SparseArray<String> mViewCacheNames = new SparseArray<>();

    private PowerfulStickyDecoration(PowerGroupListener groupListener) {
        mGroupListener = groupListener;
    }

    @Override
    String getGroupName(int position) {
        return mGroupListener == null ? null : mGroupListener.getGroupName(position);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        attachClicks(parent);
        mHeaderRects.clear();
        mHeaderPositions.clear();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int itemCount = state.getItemCount();
        mBackgroundPaint.setColor(mGroupBackground);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || getGroupName(position) == null) {
                continue;
            }
            int top;
            if (i == 0) {
                // The top visible group keeps its header at the top until its last item leaves.
                top = Math.max(parent.getPaddingTop(), child.getTop() - mGroupHeight);
                if (isLastInGroup(position, itemCount)) {
                    top = Math.min(top, child.getBottom() - mGroupHeight);
                }
            } else if (isFirstInGroup(position)) {
                top = child.getTop() - mGroupHeight;
            } else {
                continue;
            }
            int groupPosition = firstPositionOfGroup(position);
            Rect rect = new Rect(left, top, right, top + mGroupHeight);
            c.drawRect(rect, mBackgroundPaint);
            View header = headerView(groupPosition, right - left);
            if (header != null) {
                c.save();
                c.clipRect(rect);
                c.translate(left, top);
                header.draw(c);
                c.restore();
            }
            mHeaderRects.add(rect);
            mHeaderPositions.add(groupPosition);
        }
    }

    private View headerView(int groupPosition, int width) {
        String name = getGroupName(groupPosition);
        View view = mViewCache.get(groupPosition);
        if (view == null || !TextUtils.equals(name, mViewCacheNames.get(groupPosition))) {
            view = mGroupListener.getGroupView(groupPosition);
            if (view == null) {
                return null;
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mGroupHeight));
            }
            mViewCache.put(groupPosition, view);
            mViewCacheNames.put(groupPosition, name);
        }
        if (view.getWidth() != width || view.getHeight() != mGroupHeight) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, mGroupHeight);
        }
        return view;
    }

    @Override
    int getClickedViewId(int position, int x, int y) {
        View view = mViewCache.get(position);
        if (view == null) {
            return View.NO_ID;
        }
        int id = view.getId();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.getId() != View.NO_ID
                        && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    return child.getId();
                }
            }
        }
        return id;
    }

    public static class Builder {

        private final PowerfulStickyDecoration mDecoration;

        private Builder(PowerGroupListener groupListener) {
            mDecoration = new PowerfulStickyDecoration(groupListener);
        }

        public static Builder init(PowerGroupListener groupListener) {
            return new Builder(groupListener);
        }

        public Builder setGroupBackground(int background) {
            mDecoration.mGroupBackground = background;
            return this;
        }

        /** Header height in px. */
        public Builder setGroupHeight(int groupHeight) {
            mDecoration.mGroupHeight = groupHeight;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            mDecoration.mOnGroupClickListener = listener;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return mDecoration;
        }
    }
}
