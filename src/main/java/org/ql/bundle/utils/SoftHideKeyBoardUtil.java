package org.ql.bundle.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * For full-screen or translucent-status activities, where adjustResize does not work: while the
 * soft keyboard is up the content is shrunk to the space above it, so the focused field stays
 * visible; when it goes the content gets its own height back. Call after setContentView.
 */
public class SoftHideKeyBoardUtil {
    private final FrameLayout mContent;
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private final int originalHeight;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        mContent = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = mContent.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        originalHeight = frameLayoutParams.height;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int[] loc = new int[2];
        mContent.getLocationOnScreen(loc);
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - loc[1];
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight() - loc[1];
            if (fullHeight - usableHeightNow > fullHeight / 4) {
                // the keyboard covers the lower part
                frameLayoutParams.height = usableHeightNow;
            } else {
                frameLayoutParams.height = originalHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
