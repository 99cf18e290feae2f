/*
 * Custom view that draws a percentage in onDraw as a full grey ring, a blue arc, and a centred
 * label, sized to the shorter padded side. setProgress is the only way in. It keeps progress
 * within 0 to 100 and redraws.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a percentage from 0 to 100: a grey track, a blue arc clockwise from 12 o'clock,
 * and the number with "%" in the middle.
 */
public class CircleProgressBar extends View {
    private static final int TRACK_COLOR = Color.parseColor("#E9EBF0");
    private static final int PROGRESS_COLOR = Color.parseColor("#309BFF");

    /**
     * Always kept within 0 to 100 by setProgress.
     */
    private int progress;
    private Paint ringPaint;
    private Paint textPaint;
    private RectF oval = new RectF();
    private float density;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp wide with round ends.
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(PROGRESS_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values outside 0..100 are clamped; null counts as 0.
     */
    public void setProgress(Integer progress) {
        // Unboxing a null Integer would throw, hence the explicit check.
        int value = progress == null ? 0 : progress;
        this.progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring fits the shorter side of the padded area; with no room left, nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Half a stroke is taken off each side so the stroke stays inside: size 100 and stroke 6
        // give radius 47, whose outer edge lies at 50.
        float radius = (size - ringPaint.getStrokeWidth()) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(PROGRESS_COLOR);
        // Start angle -90 is 12 o'clock; progress 25 sweeps 360 * 25 / 100 = 90 degrees, ending at
        // 3 o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);

        // The label grows with the ring, at 60% of the radius.
        textPaint.setTextSize(radius * 0.6f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative and descent positive, so this baseline puts the middle of the text on
        // cy.
        canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
