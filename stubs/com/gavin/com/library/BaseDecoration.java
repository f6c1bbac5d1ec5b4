// Stand-in for StickyDecoration 1.5.x (com.gavin.com.library): the grouping logic, the header
// space above each group's first item, and header taps.
package com.gavin.com.library;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.gavin.com.library.listener.OnGroupClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDecoration extends RecyclerView.ItemDecoration {

    int mGroupHeight = 120;
    int mGroupBackground = 0xFF48BDFF;
    OnGroupClickListener mOnGroupClickListener;

    /** Header rectangles drawn in the last pass, with the group's first position. */
    final List<Rect> mHeaderRects = new ArrayList<>();
    final List<Integer> mHeaderPositions = new ArrayList<>();
    private RecyclerView mAttachedTo;

    abstract String getGroupName(int position);

    /** The id of the view in the header at (x, y) relative to the header, or View.NO_ID. */
    abstract int getClickedViewId(int position, int x, int y);

    boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        String name = getGroupName(position);
        return name != null && !TextUtils.equals(name, getGroupName(position - 1));
    }

    boolean isLastInGroup(int position, int itemCount) {
        if (position >= itemCount - 1) {
            return true;
        }
        return !TextUtils.equals(getGroupName(position), getGroupName(position + 1));
    }

    int firstPositionOfGroup(int position) {
        int p = position;
        while (p > 0 && !isFirstInGroup(p)) {
            p--;
        }
        return p;
    }

    /**
     * Only each group's first item is offset by the header height. StickyDecoration also offsets
     * the whole first row of a group under GridLayoutManager and adds its divide height between
     * items.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && getGroupName(position) != null && isFirstInGroup(position)) {
            outRect.top = mGroupHeight;
        } else {
            outRect.top = 0;
        }
    }

    /** Listens for header taps on the RecyclerView while this decoration is on it. */
    void attachClicks(final RecyclerView parent) {
        if (mOnGroupClickListener == null || mAttachedTo == parent) {
            return;
        }
        mAttachedTo = parent;
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private final int mTouchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
            private int mDownIndex = -1;
            private float mDownX;
            private float mDownY;

            private boolean attached() {
                for (int i = 0; i < parent.getItemDecorationCount(); i++) {
                    if (parent.getItemDecorationAt(i) == BaseDecoration.this) {
                        return true;
                    }
                }
                return false;
            }

            private int headerAt(MotionEvent e) {
                for (int i = 0; i < mHeaderRects.size(); i++) {
                    if (mHeaderRects.get(i).contains((int) e.getX(), (int) e.getY())) {
                        return i;
                    }
                }
                return -1;
            }

            /** A tap is a down and an up on the same header without moving; the up is consumed. */
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (!attached()) {
                    // RecyclerView is going through its listeners now: leave the list afterwards.
                    rv.post(() -> rv.removeOnItemTouchListener(this));
                    mAttachedTo = null;
                    return false;
                }
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownIndex = headerAt(e);
                        mDownX = e.getX();
                        mDownY = e.getY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(e.getX() - mDownX) > mTouchSlop || Math.abs(e.getY() - mDownY) > mTouchSlop) {
                            mDownIndex = -1;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        int index = mDownIndex;
                        mDownIndex = -1;
                        if (index < 0 || headerAt(e) != index || index >= mHeaderPositions.size()) {
                            return false;
                        }
                        Rect rect = mHeaderRects.get(index);
                        int position = mHeaderPositions.get(index);
                        int id = getClickedViewId(position, (int) e.getX() - rect.left, (int) e.getY() - rect.top);
                        mOnGroupClickListener.onClick(position, id);
                        return true;
                    default:
                        mDownIndex = -1;
                        return false;
                }
            }
        });
    }
}
