// Stand-in for FlycoTabLayout 2.1.2 (com.flyco.tablayout): text tabs bound to a ViewPager (titles
// from PagerAdapter.getPageTitle), with an indicator line under the selected tab following the
// pager. Reads tl_textSelectColor, tl_textUnselectColor, tl_indicator_color, tl_indicator_height,
// tl_textsize and tl_tab_space_equal from the layout by name when the app declares them.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds one plain TextView per pager page and keeps mCurrentTab and the scroll offset in step
 * with the pager through its page-change callbacks. It restyles the tabs on selection and draws a
 * single full-width bar under the current tab, sliding it toward the next tab as the pager
 * scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentTab;
    private float mCurrentPositionOffset;

    private boolean mTabSpaceEqual;
    private int mTextSelectColor = 0xFF333333;
    private int mTextUnselectColor = 0xFF999999;
    private float mTextSizePx;
    private int mIndicatorHeight;
    private final int mTabPadding;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        mTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        mIndicatorHeight = (int) (2 * density + 0.5f);
        mTabPadding = (int) (20 * density + 0.5f);
        mIndicatorPaint.setColor(0xFF333333);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Matches attributes by name instead of through a declared styleable, and ignores any other
     * tl_ attribute, such as tl_tab_padding or tl_indicator_style, which the library supports.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            int attrId = attrs.getAttributeNameResource(i);
            if (name == null || !name.startsWith("tl_") || attrId == 0) {
                continue;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
            try {
                switch (name) {
                    case "tl_textSelectColor":
                        mTextSelectColor = a.getColor(0, mTextSelectColor);
                        break;
                    case "tl_textUnselectColor":
                        mTextUnselectColor = a.getColor(0, mTextUnselectColor);
                        break;
                    case "tl_indicator_color":
                        mIndicatorPaint.setColor(a.getColor(0, mIndicatorPaint.getColor()));
                        break;
                    case "tl_indicator_height":
                        mIndicatorHeight = a.getDimensionPixelSize(0, mIndicatorHeight);
                        break;
                    case "tl_textsize":
                        mTextSizePx = a.getDimension(0, mTextSizePx);
                        break;
                    case "tl_tab_space_equal":
                        mTabSpaceEqual = a.getBoolean(0, mTabSpaceEqual);
                        break;
                    default:
                        break;
                }
            } finally {
                a.recycle();
            }
        }
    }

    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        mTabSpaceEqual = tabSpaceEqual;
        updateTabStyles();
    }

    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = vp;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(title == null ? "" : title);
            final int position = i;
            // Clicking the tab that is already selected does nothing here. This stub has no
            // OnTabSelectListener, so the library's select and reselect callbacks are absent.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            mTabsContainer.addView(tab);
        }
        mCurrentTab = mViewPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabStyles();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public int getTabCount() {
        return mTabsContainer.getChildCount();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            LinearLayout.LayoutParams lp = mTabSpaceEqual
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tab.setLayoutParams(lp);
            tab.setPadding(mTabSpaceEqual ? 0 : mTabPadding, 0, mTabSpaceEqual ? 0 : mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizePx);
            tab.setTextColor(i == mCurrentTab ? mTextSelectColor : mTextUnselectColor);
            tab.setSelected(i == mCurrentTab);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentTab = position;
        mCurrentPositionOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToCurrentTab() {
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab == null) {
            return;
        }
        int offset = (int) (mCurrentPositionOffset * tab.getWidth());
        int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }

    /**
     * Draws only the indicator bar at the bottom; the library's underline, divider, indicator
     * styles, indicator width and margins are not drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTabsContainer.getChildAt(mCurrentTab);
        if (current == null || mIndicatorHeight <= 0) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentTab + 1);
        if (mCurrentPositionOffset > 0 && next != null) {
            left += mCurrentPositionOffset * (next.getLeft() - left);
            right += mCurrentPositionOffset * (next.getRight() - right);
        }
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left + getPaddingLeft(), bottom - mIndicatorHeight, right + getPaddingLeft(), bottom, mIndicatorPaint);
    }
}
