/*
 * Draws a circular timer dial and reads the shared TimerManager on every draw. onDraw builds a
 * square arc rectangle centred in the view and inset by the largest of the circle stroke, dot and
 * marker sizes. When the timer is active, it paints the remaining part in the base color, then the
 * elapsed part in the timer's current dark color, then a dot where the two meet. While the timer
 * is not stopped, each draw schedules the next one for the following animation frame, so the dial
 * keeps redrawing itself. A stopped or unreadable state draws one plain circle and ends that loop.
 */
package xyz.obmedor.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import xyz.obmedor.R;
import xyz.obmedor.storage.TimerManager;
import xyz.obmedor.model.Timer;
import xyz.obmedor.util.AppUtils;

public class CircleView extends View {
    private final Paint outlinePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final RectF arcRect = new RectF();
    /**
     * Half of the dot dimension, because drawCircle takes a radius.
     */
    private final float dotRadius;
    private final float density;
    private final int baseColor;

    /**
     * The largest of the circle, dot and marker sizes is subtracted from the half-size, so strokes
     * and the dot stay inside the view bounds.
     */
    private final float radiusOffset;
    private final float circleSize;
    private final float markerSize;
    private int markerColor = Color.RED;
    private float progress = 0.0f;

    /**
     * A singleton obtained through the application context; every draw reads its state, duration
     * and colors.
     */
    private TimerManager timer = null;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attributes) {
        super(context, attributes);
        timer = TimerManager.getInstance(context.getApplicationContext());

        Resources res = context.getResources();

        final float dotSize = res.getDimension(R.dimen.circletimer_dot_size);
        dotRadius = dotSize / 2;
        density = res.getDisplayMetrics().density;
        circleSize = res.getDimension(R.dimen.circletimer_circle_size);
        markerSize = res.getDimension(R.dimen.circletimer_marker_size);

        radiusOffset = AppUtils.maxOf(circleSize, dotSize, markerSize);

        baseColor = res.getColor(R.color.white);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(baseColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Runs at the top of every draw because drawElapsedArc recolors outlinePaint. Without this
     * reset, the remaining arc and the idle circle would keep the previous frame's dark color.
     */
    private void resetPaint() {
        outlinePaint.setColor(baseColor);
        outlinePaint.setStrokeWidth(circleSize);
    }

    private void drawProgressArc(Canvas canvas, float percent) {
        // Canvas angles are in degrees, clockwise from 3 o'clock, so 270 is 12 o'clock. With
        // percent 0.25 the arc starts at 360 (3 o'clock) and sweeps 270 degrees round to 12
        // o'clock, which covers the remaining three quarters.
        float startAngle = (percent * 360.0f) + 270.0f;
        float sweepAngle = 360.0f - (360.0f * percent);
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, outlinePaint);
    }

    // Draw the elapsed part of the circle
    private void drawElapsedArc(Canvas canvas, float percent) {
        // Starts at 12 o'clock and sweeps clockwise by the elapsed fraction, so it ends exactly
        // where drawProgressArc begins.
        float startAngle = 270.0f;
        float sweepAngle = percent * 360.0f;
        outlinePaint.setColor(timer.getCurrentDarkColor());

        canvas.drawArc(arcRect, startAngle, sweepAngle, false, outlinePaint);
    }

    // Draw a dot at the tip of the clock hand.
    private void drawMarker(Canvas canvas, float percent, float cx, float cy, float radius) {
        // Uses the same angle as the start of the remaining arc, so the dot sits on the boundary.
        // With percent 0.25 the angle is 0 radians, so the dot lands at (cx + radius, cy).
        float startAngle = (360.0f * percent) + 270.0f;
        double markerAngle = Math.toRadians(startAngle);
        float centerX = cx + (float) (radius * Math.cos(markerAngle));
        float centerY = cy + (float) (radius * Math.sin(markerAngle));

        fillPaint.setColor(timer.getCurrentDarkColor());
        canvas.drawCircle(centerX, centerY, dotRadius, fillPaint);
    }

    void invalidateView() {
        // Requests onDraw on the next animation frame, not at once, so calling this from onDraw
        // produces a loop paced by frames.
        this.postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float progressPercent = 1.0f;
        // Integer halves give the centre, and the radius is the smaller half minus the inset. For
        // a 400x300 view with offset 20, the centre is (200, 150) and the radius is 130.
        int cX = this.getWidth() / 2;
        int cY = this.getHeight() / 2;
        float size = Math.min(cX, cY) - radiusOffset;

        resetPaint();


        // Any exception from the manager leaves state null, which selects the idle branch below.
        Timer.State state = null;
        try {
            state = this.timer.getCurrentState();
        } catch (Exception e) {
            // state stays null and the idle circle is drawn
        }

        if (this.timer != null && state != null && state != Timer.State.STOPPED) {
            boolean countingUp = this.timer.isCountingForward();

            long millisTotal = this.timer.getTotalDuration();

            this.arcRect.top = cY - size;
            this.arcRect.bottom = cY + size;
            this.arcRect.left = cX - size;
            this.arcRect.right = cX + size;

            long millisElapsed = this.timer.getElapsedTime();
            // When counting forward the fraction is forced to 0, so no elapsed arc is drawn.
            // Otherwise 30000 ms elapsed of 120000 ms gives 0.25. A positive elapsed time over a
            // zero total gives Infinity, which counts as full.
            float elapsedPercent = countingUp ? 0 : ((float) millisElapsed) / millisTotal;
            // Once the elapsed time reaches the total, the circle is drawn full
            if (!(elapsedPercent >= 1.0f)) {
                drawProgressArc(canvas, elapsedPercent);
                progressPercent = elapsedPercent;
            }

            // When elapsed reaches or passes the total, progressPercent stays 1.0. The dark arc
            // then sweeps the full 360 degrees and the marker sits at 12 o'clock.
            drawElapsedArc(canvas, progressPercent);
            drawMarker(canvas, progressPercent, cX, cY, size);

            // Reads the state again, so a stop that happened during this draw ends the redraw
            // loop.
            if (this.timer.getCurrentState() != Timer.State.STOPPED) {
                this.invalidateView();
            }
        } else {
            // The idle circle uses the base color and the circle stroke width set by resetPaint.
            canvas.drawCircle(cX, cY, size, this.outlinePaint);
        }
    }
}
