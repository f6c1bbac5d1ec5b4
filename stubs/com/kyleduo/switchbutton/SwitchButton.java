// Stand-in for SwitchButton 2.x (com.kyleduo.switchbutton): an iOS-style toggle drawn as a rounded
// track with a round thumb. It is a CompoundButton: a tap toggles it and setChecked notifies the
// OnCheckedChangeListener.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();
    private final float mDensity;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        setFocusable(true);
        setBackground(null);
        setButtonDrawable(null);
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setShadowLayer(mDensity, 0, mDensity / 2, 0x40000000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (50 * mDensity + 0.5f) + getPaddingLeft() + getPaddingRight();
        int height = (int) (30 * mDensity + 0.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        mTrack.set(left, top, right, bottom);
        mTrackPaint.setColor(isChecked() ? 0xFF4CD964 : 0xFFE5E5E5);
        if (!isEnabled()) {
            mTrackPaint.setAlpha(128);
        }
        canvas.drawRoundRect(mTrack, height / 2, height / 2, mTrackPaint);
        float inset = 2 * mDensity;
        float radius = height / 2 - inset;
        float cx = isChecked() ? right - inset - radius : left + inset + radius;
        canvas.drawCircle(cx, top + height / 2, radius, mThumbPaint);
    }
}
