package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * Horizontal ruler scrolled with the finger. The fixed indicator line in the middle marks the
 * current value; the scale moves under it, flings, and settles on the nearest tick. Every change
 * of the marked value is reported to the OnValueChangeListener (init itself reports nothing).
 * Long ticks with a label are drawn every unit, with microUnitCount short ticks per unit.
 */
public class HorizontalRulerView extends View {
    private static final int LINE_COLOR = Color.parseColor("#B5BEC9");
    private static final int TEXT_COLOR = Color.parseColor("#8E959E");

    /**
     * true draws the labels as whole numbers ("55"), false with one decimal ("5.0").
     */
    public boolean isAllInteger;

    private float minValue;
    private float maxValue;
    private float currentValue;
    private float unit;
    private int microUnitCount;
    /**
     * Value between two neighbouring ticks.
     */
    private float microUnit;
    private int tickCount;
    private OnValueChangeListener listener;
    private boolean touchable = true;

    private float density;
    private float tickSpacing;
    /**
     * Scroll position in px: 0 puts minValue under the indicator.
     */
    private float offset;
    private float lastX;
    private Paint linePaint;
    private Paint textPaint;
    private Paint indicatorPaint;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    public HorizontalRulerView(Context context) {
        this(context, null);
    }

    public HorizontalRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        tickSpacing = 10 * density;
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(1 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.parseColor("#50A7F4"));
        indicatorPaint.setStrokeWidth(3 * density);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param minValue       value at the left end of the scale
     * @param maxValue       value at the right end of the scale
     * @param currentValue   value put under the indicator, clamped into the range
     * @param unit           value between two labelled long ticks
     * @param microUnitCount number of tick steps per unit (0 means one tick per unit)
     * @param listener       told of every change made by scrolling; may be null
     */
    public void init(float minValue, float maxValue, float currentValue, float unit, int microUnitCount,
                     OnValueChangeListener listener) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.unit = unit;
        this.microUnitCount = microUnitCount;
        this.microUnit = microUnitCount == 0 ? unit : unit / microUnitCount;
        this.tickCount = Math.round((maxValue - minValue) / microUnit);
        this.listener = listener;
        float value = Math.max(minValue, Math.min(maxValue, currentValue));
        int index = Math.round((value - minValue) / microUnit);
        this.currentValue = valueOf(index);
        scroller.forceFinished(true);
        offset = index * tickSpacing;
        invalidate();
    }

    /**
     * @param colorResId a colour resource id, e.g. R.color.xxx
     */
    public void setIndicatorColor(int colorResId) {
        indicatorPaint.setColor(getResources().getColor(colorResId));
        invalidate();
    }

    /**
     * false turns the ruler into a display only: touches are ignored.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Value of the tick at index, rounded to 2 decimals so float steps such as 0.1 add up cleanly.
     */
    private float valueOf(int index) {
        return Math.round((minValue + index * microUnit) * 100) / 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (microUnit <= 0) return;
        int width = getWidth();
        int height = getHeight();
        float centerX = width / 2f;
        float longLine = height * 0.4f;
        float shortLine = height * 0.22f;

        // Only the ticks that fall inside the view are drawn.
        int first = Math.max(0, (int) Math.floor((offset - centerX) / tickSpacing));
        int last = Math.min(tickCount, (int) Math.ceil((offset + centerX) / tickSpacing));
        for (int i = first; i <= last; i++) {
            float x = centerX + i * tickSpacing - offset;
            boolean isLong = microUnitCount == 0 || i % microUnitCount == 0;
            canvas.drawLine(x, 0, x, isLong ? longLine : shortLine, linePaint);
            if (isLong) {
                float value = valueOf(i);
                String label = isAllInteger ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
                canvas.drawText(label, x, longLine + textPaint.getTextSize() + 4 * density, textPaint);
            }
        }
        canvas.drawLine(0, 0, width, 0, linePaint);
        canvas.drawLine(centerX, 0, centerX, longLine + 4 * density, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable || microUnit <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                moveTo(offset - dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (Math.abs(velocityX) > minFlingVelocity) {
                    scroller.fling((int) offset, 0, -velocityX, 0, 0, (int) (tickCount * tickSpacing), 0, 0);
                    invalidate();
                } else {
                    settle();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            if (scroller.isFinished()) {
                settle();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Moves the scale to the nearest tick.
     */
    private void settle() {
        int index = Math.round(offset / tickSpacing);
        moveTo(index * tickSpacing);
    }

    /**
     * Sets the scroll position (clamped to the scale) and reports the marked value if it changed.
     */
    private void moveTo(float newOffset) {
        offset = Math.max(0, Math.min(tickCount * tickSpacing, newOffset));
        float value = valueOf(Math.round(offset / tickSpacing));
        if (value != currentValue) {
            currentValue = value;
            if (listener != null) {
                listener.onValueChange(currentValue);
            }
        }
        invalidate();
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
