/*
 * Custom View that draws a levelled progress bar. Six level names sit above a rounded grey track
 * and the point thresholds below it; a coloured segment runs from the left end to the current
 * progress, and white gaps cut the track at the four inner ticks. onMeasure splits the content
 * width into five equal units, one per level span. getLineProgress maps the 0–10000 progress onto
 * that scale piecewise, so every span has the same length whatever its point range. Later draw
 * steps paint over earlier ones using the shared linePaint.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.drabenia.etang.R;

/**
 * 类描述：等级分区条
 */

public class LevelView extends View {

    private int height;
    private int width;
    private Paint linePaint;
    private Paint dotPaint;
    private TextPaint textPaint;
    private float density;
    private float unit;

    private float smallDotRadius = 2;//小圆点半径
    private float bigDotRadius = 4;//大圆点半径
    private float lineWidth = 7;
    private int textSize = 12;
    private int defaultColor = Color.parseColor("#C2C2C2");
    private int progressColor = getResources().getColor(R.color.color_red_FF648B);

    /**
     * Points on a 0 to 10000 scale; any value of 10000 or more fills the bar.
     */
    private int progress = 0;//0~10000

    private int gapWidth = 3;

    /**
     * Indexed together with levelIntegrals in drawText, so both arrays must keep the same length.
     * The breakpoints in getLineProgress match the first five threshold labels.
     */
    private String[] levelNames = {"菜鸟", "师兄", "少侠", "大侠", "掌门", "宗师"};
    private String[] levelIntegrals = {"0", "100", "1000", "3000", "6000", "1万"};


    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint = new Paint();
        dotPaint = new Paint();
        textPaint = new TextPaint();
        updatePaint();
    }


    private void updatePaint() {
        linePaint.setAntiAlias(true);
        linePaint.setColor(defaultColor);
        linePaint.setStrokeWidth(lineWidth * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);

        dotPaint.setAntiAlias(true);
        dotPaint.setColor(defaultColor);
        dotPaint.setStrokeWidth(lineWidth * density);
        dotPaint.setStyle(Paint.Style.FILL);

        textPaint.setAntiAlias(true);
        textPaint.setColor(progressColor);
        textPaint.setTextSize(textSize * density);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
        // Int division truncates here too: 1003 px of content gives a unit of 200.
        unit = (width - getPaddingLeft() - getPaddingRight()) / (levelNames.length - 1);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        setBackgroundColor(Color.WHITE);

        drawText(canvas);

        drawDefaultLine(canvas);

        drawProgressLine(canvas);

        // Gaps are drawn last so the white bars cut through both the grey track and the progress
        // segment.
        drawGap(canvas);

    }

    /**
     * Changes linePaint's cap, colour, style and width; the other line methods reset cap, colour
     * and width before they draw. The first and last ticks are skipped, leaving the rounded ends
     * uncut. Each gap is gapWidth dp wide and exactly as tall as the track.
     */
    private void drawGap(Canvas canvas) {
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(1 * density);
        for (int i = 0; i < levelNames.length; i++) {
            if (i == 0 || i == levelNames.length - 1) {
                continue;
            }
            float left = getPaddingLeft() + unit * i - gapWidth * density / 2;
            float top = height / 2 - lineWidth * density / 2;
            float right = getPaddingLeft() + unit * i + gapWidth * density / 2;
            float bottom = height / 2 + lineWidth * density / 2;
            canvas.drawRect(left, top, right, bottom, linePaint);
        }
    }

    private void drawDefaultLine(Canvas canvas) {
        linePaint.setColor(defaultColor);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(lineWidth * density);
        canvas.drawLine(getPaddingLeft(), height / 2, width - getPaddingRight(), height / 2, linePaint);
    }

    /**
     * Names sit with their baseline one text height above the middle line, and the thresholds sit
     * two name-heights below it, each centred on its tick.
     */
    private void drawText(Canvas canvas) {
        for (int i = 0; i < levelNames.length; i++) {
            canvas.drawText(
                    levelNames[i],
                    getPaddingLeft() + unit * i - getTextWidth(levelNames[i], textPaint) / 2,
                    height / 2 - getTextHeight(levelNames[i], textPaint),
                    textPaint);

            canvas.drawText(
                    levelIntegrals[i],
                    getPaddingLeft() + unit * i - getTextWidth(levelIntegrals[i], textPaint) / 2,
                    height / 2 + getTextHeight(levelNames[i], textPaint) * 2,
                    textPaint);
        }
    }


    private void drawProgressLine(Canvas canvas) {
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(progressColor);
        linePaint.setStrokeWidth(lineWidth * density);
        float lineProgress = getLineProgress();

        canvas.drawLine(getPaddingLeft(), height / 2, lineProgress, height / 2, linePaint);
    }

    private float getTextWidth(String text, TextPaint paint) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.width();
    }

    private float getTextHeight(String text, TextPaint paint) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }

    /**
     * Finds the level span that progress falls in, then adds the start of that span plus a linear
     * share of one unit. With paddingLeft 0, unit 200 and progress 2000, the third branch gives
     * 2·200 + (200/2000)·1000 = 500, halfway between the 1000 and 3000 ticks. Negative progress
     * falls into the first branch and gives an x left of the padding.
     */
    public float getLineProgress() {
        float lineProgress = getPaddingLeft();
        if (progress < 100) {
            lineProgress = lineProgress + 0 * unit + (unit / 100f) * progress;
        } else if (progress < 1000) {
            lineProgress = lineProgress + 1 * unit + (unit / 900f) * (progress - 100);
        } else if (progress < 3000) {
            lineProgress = lineProgress + 2 * unit + (unit / 2000f) * (progress - 1000);
        } else if (progress < 6000) {
            lineProgress = lineProgress + 3 * unit + (unit / 3000f) * (progress - 3000);
        } else if (progress < 10000) {
            lineProgress = lineProgress + 4 * unit + (unit / 4000f) * (progress - 6000);
        } else if (progress >= 10000) {
            lineProgress = width - getPaddingRight();
        }
        return lineProgress;
    }

    /**
     * The track, progress and gap code read this on every draw, so a new value applies on the next
     * onDraw.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * The new size is pushed into textPaint at once, because drawText never rescales the paint.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize * density);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        textPaint.setColor(progressColor);
    }

    /**
     * getLineProgress reads this on the next draw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }
}
