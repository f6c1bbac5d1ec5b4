/*
 * Advances the ring with one self-reposting Runnable. Each run moves progress one of STEPS toward
 * its end and posts itself again after timeMillis / STEPS, so a whole run takes about timeMillis.
 * start() removes any pending run and resets progress before posting, and detaching from the
 * window removes it as well. onDraw paints the fill and the outline, then the text through
 * super.onDraw, then the arc from progress, so the arc lies over everything else.
 */
package org.ql.bundle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Its text (e.g. "跳过") inside a filled circle with an outline, and a progress arc round the
 * edge that runs over the given time once start() is called: COUNT fills the ring from empty,
 * COUNT_BACK empties it from full.
 */
public class CircleTextProgressbar extends AppCompatTextView {

    public enum ProgressType {
        COUNT,
        COUNT_BACK
    }

    /**
     * With the default 3000 ms, each step waits 3000 / 100 = 30 ms.
     */
    private static final int STEPS = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int outLineColor = Color.BLACK;
    private int outLineWidth = 2;
    private int inCircleColor = Color.TRANSPARENT;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private ProgressType progressType = ProgressType.COUNT_BACK;
    private long timeMillis = 3000;
    /**
     * Kept within 0..STEPS and drawn as a sweep of 360 * progress / STEPS degrees.
     */
    private int progress;

    private final Runnable progressChangeTask = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy, so two chains of steps never run at once.
            removeCallbacks(this);
            if (progressType == ProgressType.COUNT) {
                progress++;
            } else {
                progress--;
            }
            // Stepping past either end stops the chain. For example, COUNT goes 99, 100 (drawn and
            // reposted), then 101, which is clamped back to 100 and not reposted.
            if (progress >= 0 && progress <= STEPS) {
                invalidate();
                postDelayed(this, timeMillis / STEPS);
            } else {
                progress = progressType == ProgressType.COUNT ? STEPS : 0;
                invalidate();
            }
        }
    };

    public CircleTextProgressbar(Context context) {
        this(context, null);
    }

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Sets the start value for the current type, so the ring is drawn full (COUNT_BACK is the
        // default) before start().
        resetProgress();
    }

    /**
     * Restarts the ring from its beginning.
     */
    public void start() {
        stop();
        resetProgress();
        post(progressChangeTask);
    }

    private void stop() {
        removeCallbacks(progressChangeTask);
    }

    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
        invalidate();
    }

    public void setInCircleColor(int inCircleColor) {
        this.inCircleColor = inCircleColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * Width of the arc in pixels.
     */
    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
        resetProgress();
        invalidate();
    }

    /**
     * How long the ring takes to run once.
     */
    public void setTimeMillis(long timeMillis) {
        // Read at each step as a long division by STEPS, so 150 ms gives 1 ms per step and
        // anything under 100 gives 0.
        this.timeMillis = timeMillis;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending step so the Runnable does not keep reposting after the view is gone.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the smaller side and is centred in the view.
        int size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outerRadius = size / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        // The fill is inset by the whole outline width. The outline stroke is centred half a width
        // in, so its outer edge touches the view's bound.
        canvas.drawCircle(cx, cy, outerRadius - outLineWidth, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, outerRadius - outLineWidth / 2f, paint);

        super.onDraw(canvas);

        // The arc is inset by half its own stroke plus the outline, so its outer edge sits just
        // inside the outline; the defaults give 8 / 2 + 2 = 6 px.
        float inset = progressLineWidth / 2f + outLineWidth;
        arcRect.set(cx - outerRadius + inset, cy - outerRadius + inset,
                cx + outerRadius - inset, cy + outerRadius - inset);
        paint.setStrokeWidth(progressLineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(progressColor);
        // Starts at 12 o'clock (-90 degrees) and runs clockwise; progress 25 sweeps 90 degrees.
        canvas.drawArc(arcRect, -90, 360f * progress / STEPS, false, paint);
        // Restores the default cap for the next draw's strokes.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    private void resetProgress() {
        progress = progressType == ProgressType.COUNT ? 0 : STEPS;
    }
}
