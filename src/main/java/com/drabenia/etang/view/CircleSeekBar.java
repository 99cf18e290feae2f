package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round seek bar. The value runs clockwise from 12 o'clock, 0 to MAX_PROCESS (300, i.e. tenths of
 * 0.0 to 30.0). The user drags the thumb along the ring; each change made by a drag is reported to
 * the OnSeekBarChangeListener. setCurProcess only moves the thumb and reports nothing.
 * The bar is drawn in white so it shows on whatever colour the parent is given.
 */
public class CircleSeekBar extends View {
    public static final int MAX_PROCESS = 300;

    private int curProcess;
    private OnSeekBarChangeListener onSeekBarChangeListener;

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint thumbPaint;
    private RectF oval = new RectF();
    private float density;
    private float ringWidth;
    private float thumbRadius;
    private float centerX, centerY, radius;
    private boolean dragging;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        ringWidth = 6 * density;
        thumbRadius = 12 * density;

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(Color.argb(80, 255, 255, 255));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, density, Color.argb(90, 0, 0, 0));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Moves the thumb to the given value (clamped to 0..MAX_PROCESS) without calling the listener.
     */
    public void setCurProcess(int curProcess) {
        this.curProcess = Math.max(0, Math.min(MAX_PROCESS, curProcess));
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        centerY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // The thumb must fit inside the view at every angle.
        radius = Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) / 2f - thumbRadius - 2 * density;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) return;
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        float sweep = 360f * curProcess / MAX_PROCESS;
        canvas.drawArc(oval, -90, sweep, false, progressPaint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle(centerX + (float) (radius * Math.cos(angle)),
                centerY + (float) (radius * Math.sin(angle)), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only touches on or near the ring start a drag.
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (Math.abs(distance - radius) > thumbRadius * 2) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                updateByTouch(dx, dy, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    updateByTouch(dx, dy, true);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Turns a touch point into a value by its angle from 12 o'clock. While moving, the value cannot
     * jump across 12 o'clock: sliding past the top stops at 0 or at MAX_PROCESS.
     */
    private void updateByTouch(float dx, float dy, boolean moving) {
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        if (degrees < 0) degrees += 360;
        int value = (int) Math.round(degrees / 360 * MAX_PROCESS);
        if (moving && Math.abs(value - curProcess) > MAX_PROCESS / 2) {
            value = curProcess > MAX_PROCESS / 2 ? MAX_PROCESS : 0;
        }
        if (value == MAX_PROCESS && !moving) {
            value = 0;
        }
        if (value != curProcess) {
            curProcess = value;
            invalidate();
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener.onChanged(this, curProcess);
            }
        }
    }

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekbar, int curValue);
    }
}
