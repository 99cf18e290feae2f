/*
 * Custom View that draws a BMI scale: a horizontal line through the vertical middle, with six
 * evenly spaced ticks rising from it. Each range string is centred above its tick and the matching
 * category name below it. onMeasure derives the tick spacing from the measured width, and onDraw
 * then draws the line, ticks and text in that order, using paints set up once in the constructor.
 * Sizes are stored in dp and multiplied by the screen density when painted.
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
 * 类描述：BMI分区
 */

public class BmiSectionView extends View {

    private int height;
    private int width;
    private Paint linePaint;
    private TextPaint textPaint;
    private float density;
    /**
     * Pixel gap between neighbouring ticks, set in onMeasure and used for every x position.
     */
    private float unit;


    private float lineWidth = 1;
    private int textSize = 13;
    private int defaultColor = getResources().getColor(R.color.color_gray_77869D);
    private int topSpace = 8;

    /**
     * Parallel to sectionNames: drawText reads both at index i, so the two arrays must stay the
     * same length.
     */
    private String[] sectionRange = {"<18.5", "18.5-23.9", "24-27.9", "28-29.9", "30-39.9", "≥40"};
    private String[] sectionNames = {"消瘦", "正常", "超重", "肥胖", "严重肥胖", "超级肥胖"};

    public BmiSectionView(Context context) {
        this(context, null);
    }

    /**
     * Density is read before updatePaint because updatePaint uses it to scale stroke width and
     * text size from dp to pixels.
     */
    public BmiSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint = new Paint();
        textPaint = new TextPaint();
        updatePaint();
    }

    private void updatePaint() {
        linePaint.setAntiAlias(true);
        linePaint.setColor(defaultColor);
        linePaint.setStrokeWidth(lineWidth * density);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint.setAntiAlias(true);
        textPaint.setColor(defaultColor);
        textPaint.setTextSize(textSize * density);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The subtraction and the division are both int, so the result is truncated before it
        // becomes a float. A 1003 px content width over 5 gaps gives 200, not 200.6, which puts
        // the last tick at 1000.
        unit = (width - getPaddingLeft() - getPaddingRight()) / (sectionRange.length - 1);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        setBackgroundColor(Color.TRANSPARENT);

        drawLine(canvas);

        drawDivider(canvas);

        drawText(canvas);
    }


    private void drawLine(Canvas canvas) {
        canvas.drawLine(getPaddingLeft(), height / 2, width - getPaddingRight(), height / 2, linePaint);
    }

    /**
     * Each tick rises from the middle line by topSpace dp, which is 16 px at density 2.
     */
    private void drawDivider(Canvas canvas) {
        for (int i = 0; i < sectionRange.length; i++) {
            canvas.drawLine(
                    getPaddingLeft() + unit * i,
                    height / 2,
                    getPaddingLeft() + unit * i,
                    height / 2 - topSpace * density,
                    linePaint);
        }
    }

    /**
     * Labels are centred on their tick by shifting left half their measured width. The range
     * string sits above the tick top, and the name's baseline sits two range-text heights below
     * the line.
     */
    private void drawText(Canvas canvas) {
        for (int i = 0; i < sectionRange.length; i++) {
            canvas.drawText(
                    sectionRange[i],
                    getPaddingLeft() + unit * i - getTextWidth(sectionRange[i], textPaint) / 2,
                    height / 2 - getTextHeight(sectionRange[i], textPaint) - topSpace * density,
                    textPaint);

            canvas.drawText(
                    sectionNames[i],
                    getPaddingLeft() + unit * i - getTextWidth(sectionNames[i], textPaint) / 2,
                    height / 2 + getTextHeight(sectionRange[i], textPaint) * 2,
                    textPaint);
        }
    }

    /**
     * getTextBounds measures the drawn glyph box, not the advance width.
     */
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

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
