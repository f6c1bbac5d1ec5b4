// Stand-in for SimpleRatingBar 1.4.2 (com.willy.ratingbar): a row of stars showing a float rating,
// settable by touch unless srb_isIndicator="true" or srb_clickable="false". Layout attributes are
// read by name (srb_numStars, srb_rating, srb_stepSize, srb_isIndicator, srb_clickable,
// srb_starWidth, srb_starHeight, srb_starPadding, srb_drawableEmpty, srb_drawableFilled).
package com.willy.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private int mNumStars = 5;
    private float mRating;
    private float mStepSize = 1f;
    private boolean mIsIndicator;
    private boolean mIsClickable = true;
    private int mStarWidth;
    private int mStarHeight;
    private int mPadding;
    private Drawable mEmptyDrawable;
    private Drawable mFilledDrawable;
    private OnRatingChangeListener mOnRatingChangeListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = context.getResources().getDisplayMetrics().density;
        mStarWidth = mStarHeight = (int) (20 * density + 0.5f);
        mPadding = (int) (2 * density + 0.5f);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
        if (mStepSize <= 0) {
            mStepSize = 1f;
        }
        mRating = Math.max(0, Math.min(mRating, mNumStars));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null || !name.startsWith("srb_")) {
                continue;
            }
            int attrId = attrs.getAttributeNameResource(i);
            if (attrId == 0) {
                continue;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
            try {
                switch (name) {
                    case "srb_numStars":
                        mNumStars = a.getInt(0, mNumStars);
                        break;
                    case "srb_rating":
                        mRating = a.getFloat(0, mRating);
                        break;
                    case "srb_stepSize":
                        mStepSize = a.getFloat(0, mStepSize);
                        break;
                    case "srb_isIndicator":
                        mIsIndicator = a.getBoolean(0, mIsIndicator);
                        break;
                    case "srb_clickable":
                        mIsClickable = a.getBoolean(0, mIsClickable);
                        break;
                    case "srb_starWidth":
                        mStarWidth = a.getDimensionPixelSize(0, mStarWidth);
                        break;
                    case "srb_starHeight":
                        mStarHeight = a.getDimensionPixelSize(0, mStarHeight);
                        break;
                    case "srb_starPadding":
                        mPadding = a.getDimensionPixelSize(0, mPadding);
                        break;
                    case "srb_drawableEmpty":
                        mEmptyDrawable = a.getDrawable(0);
                        break;
                    case "srb_drawableFilled":
                        mFilledDrawable = a.getDrawable(0);
                        break;
                    default:
                        break;
                }
            } finally {
                a.recycle();
            }
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        mOnRatingChangeListener = onRatingChangeListener;
    }

    public void setRating(float rating) {
        mRating = Math.max(0, Math.min(rating, mNumStars));
        invalidate();
        if (mOnRatingChangeListener != null) {
            mOnRatingChangeListener.onRatingChange(this, mRating);
        }
    }

    public float getRating() {
        return mRating;
    }

    private int starSpan() {
        return mStarWidth + 2 * mPadding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + mNumStars * starSpan();
        int height = getPaddingTop() + getPaddingBottom() + mStarHeight + 2 * mPadding;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = getPaddingTop() + mPadding;
        for (int i = 0; i < mNumStars; i++) {
            int left = getPaddingLeft() + i * starSpan() + mPadding;
            float fill = Math.max(0f, Math.min(1f, mRating - i));
            drawStar(canvas, mEmptyDrawable, 0xFFDDDDDD, left, top, 1f);
            if (fill > 0) {
                drawStar(canvas, mFilledDrawable, 0xFFFFC107, left, top, fill);
            }
        }
    }

    /** Draws a star, or its left part when fraction is below 1. */
    private void drawStar(Canvas canvas, Drawable drawable, int color, int left, int top, float fraction) {
        canvas.save();
        canvas.clipRect(left, top, left + mStarWidth * fraction, top + mStarHeight);
        if (drawable != null) {
            drawable.setBounds(left, top, left + mStarWidth, top + mStarHeight);
            drawable.draw(canvas);
        } else {
            // Without a drawable, this stub paints its own star path in grey or amber; the library
            // falls back to its bundled star images instead.
            buildStarPath(left, top);
            mPaint.setColor(color);
            canvas.drawPath(mStarPath, mPaint);
        }
        canvas.restore();
    }

    private void buildStarPath(int left, int top) {
        mStarPath.reset();
        float cx = left + mStarWidth / 2f;
        float cy = top + mStarHeight / 2f;
        float outer = Math.min(mStarWidth, mStarHeight) / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsIndicator || !mIsClickable || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float x = event.getX() - getPaddingLeft();
                float raw = x / starSpan();
                // Round up to the step so touching a star selects it.
                float rating = (float) Math.ceil(raw / mStepSize) * mStepSize;
                rating = Math.max(mStepSize, Math.min(rating, mNumStars));
                if (rating != mRating) {
                    setRating(rating);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
