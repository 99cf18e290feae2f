package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring-shaped pie chart. Each PieceDataHolder is one slice whose sweep is its share of the sum of
 * all values, drawn clockwise from 12 o'clock in list order. The hole in the middle is left empty
 * so a label can be laid over it.
 */
public class PieChartView extends View {
    /**
     * Inner radius as a share of the outer radius.
     */
    private static final float HOLE_RATIO = 0.62f;

    private List<PieceDataHolder> pieceDataHolders = new ArrayList<>();
    private Paint piecePaint;
    private Paint markerPaint;
    private RectF oval = new RectF();

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        piecePaint.setStyle(Paint.Style.STROKE);
        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Replaces the slices and redraws. The list is copied.
     */
    public void setData(List<PieceDataHolder> pieceDataHolders) {
        this.pieceDataHolders = new ArrayList<>(pieceDataHolders);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieceDataHolder holder : pieceDataHolders) {
            total += holder.value;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (total <= 0 || w <= 0 || h <= 0) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float outer = Math.min(w, h) / 2f;
        float ringWidth = outer * (1 - HOLE_RATIO);
        // A stroke is centred on the oval, so the oval sits halfway across the ring.
        float mid = outer - ringWidth / 2;
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        piecePaint.setStrokeWidth(ringWidth);

        float start = -90;
        for (PieceDataHolder holder : pieceDataHolders) {
            float sweep = 360f * holder.value / total;
            piecePaint.setColor(holder.color);
            canvas.drawArc(oval, start, sweep, false, piecePaint);
            if (holder.marker != null) {
                double angle = Math.toRadians(start + sweep / 2);
                Paint.FontMetrics fm = markerPaint.getFontMetrics();
                canvas.drawText(holder.marker, cx + (float) (mid * Math.cos(angle)),
                        cy + (float) (mid * Math.sin(angle)) - (fm.ascent + fm.descent) / 2, markerPaint);
            }
            start += sweep;
        }
    }

    /**
     * One slice: its value (only its share of the total matters), its colour, and an optional text
     * drawn in the middle of the slice (null for none).
     */
    public static class PieceDataHolder {
        private float value;
        private int color;
        private String marker;

        public PieceDataHolder(float value, int color, String marker) {
            this.value = value;
            this.color = color;
            this.marker = marker;
        }
    }
}
