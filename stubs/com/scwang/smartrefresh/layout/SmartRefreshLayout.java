// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout): a ViewGroup hosting one
// content view, with a header pulled down to refresh and a footer pulled up to load more (both
// translate with the content). Auto load on scroll is not implemented: loading starts by pull-up
// or autoLoadMore() only, which is what the project configures.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * There is no nested scrolling: unlike SmartRefreshLayout, this layout does not take part as a
 * nested-scrolling parent, so pulls are seen only through its own touch dispatch.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD = 2;

    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshLoadMoreListener mListener;
    private RefreshState mState = RefreshState.None;
    private int mSpinner;
    private ValueAnimator mAnimator;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mEnablePureScrollMode = false;
    private boolean mEnableScrollContentWhenLoaded = true;
    private boolean mDisableContentWhenRefresh = false;
    private boolean mDisableContentWhenLoading = false;

    private final int mTouchSlop;
    private float mTouchY;
    private int mDragMode = DRAG_NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ------------------------------------------------------------------ parts

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureParts();
    }

    private void ensureParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                if (mHeader == null) mHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                if (mFooter == null) mFooter = (RefreshFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        if (mFooter == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        if (header != null) {
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            header.onStateChanged(this, RefreshState.None, RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        if (footer != null) {
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            footer.onStateChanged(this, RefreshState.None, RefreshState.None);
        }
        return this;
    }

    // ------------------------------------------------------------------ settings

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    /** Accepted for the API; loading on scroll-to-end is not implemented (the project turns it off). */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    /** Pure scroll mode: the content can be over-dragged and bounces back, nothing is triggered. */
    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mEnablePureScrollMode = enabled;
        return this;
    }

    /** Accepted for the API; the header closes over the content either way. */
    @Override
    public RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        return this;
    }

    /** When loading ends, scroll the content by the footer height so the new rows show. */
    @Override
    public RefreshLayout setEnableScrollContentWhenLoaded(boolean enabled) {
        mEnableScrollContentWhenLoaded = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        mDisableContentWhenLoading = disable;
        return this;
    }

    // ------------------------------------------------------------------ measure / layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (mContent != null) {
            LayoutParams lp = mContent.getLayoutParams();
            mContent.measure(getChildMeasureSpec(widthMeasureSpec, hPadding, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, vPadding, lp.height));
            contentWidth = mContent.getMeasuredWidth();
            contentHeight = mContent.getMeasuredHeight();
        }
        int width = resolveSize(contentWidth + hPadding, widthMeasureSpec);
        int height = resolveSize(contentHeight + vPadding, heightMeasureSpec);
        int barWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - hPadding), MeasureSpec.EXACTLY);
        int barHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mContent) {
                child.measure(barWidthSpec, barHeightSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = top;
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
            bottom = top + mContent.getMeasuredHeight();
        }
        if (mHeader != null) {
            View v = mHeader.getView();
            v.layout(left, top - v.getMeasuredHeight(), left + v.getMeasuredWidth(), top);
        }
        if (mFooter != null) {
            View v = mFooter.getView();
            v.layout(left, bottom, left + v.getMeasuredWidth(), bottom + v.getMeasuredHeight());
        }
        applySpinner();
    }

    private int headerHeight() {
        return mHeader == null ? 0 : mHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return mFooter == null ? 0 : mFooter.getView().getMeasuredHeight();
    }

    // ------------------------------------------------------------------ touch

    private boolean contentBlocked() {
        switch (mState) {
            case Refreshing:
            case RefreshFinish:
                return mDisableContentWhenRefresh;
            case Loading:
            case LoadFinish:
                return mDisableContentWhenLoading;
            default:
                return false;
        }
    }

    private boolean canPullDown() {
        return (mEnableRefresh || mEnablePureScrollMode) && mHeader != null
                && (mContent == null || !mContent.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        if (!(mEnableLoadMore || mEnablePureScrollMode) || mFooter == null) {
            return false;
        }
        if (mContent == null) {
            return mEnableLoadMoreWhenContentNotFull;
        }
        if (mContent.canScrollVertically(1)) {
            return false;
        }
        // Content that does not fill the layout cannot scroll at all.
        return mEnableLoadMoreWhenContentNotFull || mContent.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (contentBlocked()) {
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = e.getY();
                mDragMode = DRAG_NONE;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mTouchY;
                if (mDragMode == DRAG_NONE) {
                    if (mState == RefreshState.None && (mAnimator == null || !mAnimator.isRunning())) {
                        if (dy > mTouchSlop && canPullDown()) {
                            mDragMode = DRAG_REFRESH;
                            mTouchY += mTouchSlop;
                        } else if (dy < -mTouchSlop && canPullUp()) {
                            mDragMode = DRAG_LOAD;
                            mTouchY -= mTouchSlop;
                        }
                    }
                    if (mDragMode == DRAG_NONE) {
                        return super.dispatchTouchEvent(e);
                    }
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // The pull is half the finger travel, linear up to the layout height, whereas
                // SmartRefreshLayout damps the pull more and more once it passes the header
                // height.
                int spinner = (int) ((e.getY() - mTouchY) * 0.5f);
                spinner = mDragMode == DRAG_REFRESH ? Math.max(0, spinner) : Math.min(0, spinner);
                moveSpinner(Math.max(-getHeight(), Math.min(getHeight(), spinner)), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragMode != DRAG_NONE) {
                    mDragMode = DRAG_NONE;
                    onRelease();
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                return mDragMode != DRAG_NONE || super.dispatchTouchEvent(e);
        }
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            setState(RefreshState.None);
            animateSpinner(0, null);
        }
    }

    // ------------------------------------------------------------------ spinner and states

    private void moveSpinner(int spinner, boolean byUser) {
        mSpinner = spinner;
        applySpinner();
        if (byUser && !mEnablePureScrollMode) {
            if (spinner > 0) {
                setState(spinner >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            } else if (spinner < 0) {
                setState(-spinner >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            } else {
                setState(RefreshState.None);
            }
        }
    }

    private void applySpinner() {
        if (mContent != null) mContent.setTranslationY(mSpinner);
        if (mHeader != null) mHeader.getView().setTranslationY(mSpinner);
        if (mFooter != null) mFooter.getView().setTranslationY(mSpinner);
    }

    private void animateSpinner(int target, final Runnable onEnd) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, target);
        // SmartRefreshLayout's default rebound duration is 300 ms.
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        if (onEnd != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        mAnimator.start();
    }

    private void setState(RefreshState state) {
        if (mState == state) {
            return;
        }
        RefreshState old = mState;
        mState = state;
        if (mHeader != null) mHeader.onStateChanged(this, old, state);
        if (mFooter != null) mFooter.onStateChanged(this, old, state);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight(), null);
        // onRefresh runs at once while the header is still opening, whereas SmartRefreshLayout
        // calls it only when the opening animation ends.
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-footerHeight(), null);
        // onLoadMore runs at once while the footer is still opening, whereas SmartRefreshLayout
        // calls it only when that animation ends.
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !mEnableRefresh || mHeader == null) {
            return false;
        }
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (mState != RefreshState.None || !mEnableLoadMore || mFooter == null) {
            return false;
        }
        startLoadMore();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState != RefreshState.Refreshing) {
            return this;
        }
        // Closing starts at once, whereas SmartRefreshLayout's no-argument finishRefresh keeps the
        // header open for a short minimum time after the refresh began.
        setState(RefreshState.RefreshFinish);
        int delay = mHeader == null ? 0 : mHeader.onFinish(this, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.RefreshFinish) {
                    animateSpinner(0, new Runnable() {
                        @Override
                        public void run() {
                            if (mState == RefreshState.RefreshFinish) setState(RefreshState.None);
                        }
                    });
                }
            }
        }, Math.max(0, delay));
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState != RefreshState.Loading) {
            return this;
        }
        // Closing starts at once, whereas SmartRefreshLayout's no-argument finishLoadMore keeps
        // the footer open for a short minimum time after loading began.
        setState(RefreshState.LoadFinish);
        int delay = mFooter == null ? 0 : mFooter.onFinish(this, true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.LoadFinish) {
                    return;
                }
                if (mAnimator != null) {
                    mAnimator.removeAllListeners();
                    mAnimator.cancel();
                }
                int offset = -mSpinner;
                if (mEnableScrollContentWhenLoaded && offset > 0 && mContent != null
                        && mContent.canScrollVertically(1)) {
                    // The footer closes while the content moves up by as much: the new rows show.
                    moveSpinner(0, false);
                    if (mContent instanceof AbsListView) {
                        ((AbsListView) mContent).scrollListBy(offset);
                    } else {
                        mContent.scrollBy(0, offset);
                    }
                    setState(RefreshState.None);
                } else {
                    animateSpinner(0, new Runnable() {
                        @Override
                        public void run() {
                            if (mState == RefreshState.LoadFinish) setState(RefreshState.None);
                        }
                    });
                }
            }
        }, Math.max(0, delay));
        return this;
    }
}
