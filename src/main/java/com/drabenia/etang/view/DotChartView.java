/*
 * Draws a scatter chart of readings against time of day, with x in hours across the width and y as
 * a value from startValue to endValue. Callers set x-axis labels with setXcontents and points with
 * initData, which also loads the saved user's color ranges from SharedPreferences. Each onDraw
 * recomputes the unit sizes from the measured size, resets the paints and moves the origin to the
 * bottom-left corner. It then draws the grid and labels, the colored dots, and a tip bubble over
 * the last point. Because the origin is at the bottom, heights above the axis are drawn as
 * negative y.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.Dot;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.SharedPreferencesManager;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖散点图
 */
public class DotChartView extends View {
    /**
     * Value range of the y axis; the setters take effect on the next draw.
     */
    private int startValue = 0;
    private int endValue = 30;
    private float density;
    /**
     * Both units are in dp and recomputed by updateSize(), so these initial values are replaced
     * before any drawing.
     */
    private float HORIZONTALUNIT = 15;//第一象限每小时宽度
    private float VERTICALUNIT = 10;//第一象限每个血糖值宽度

    private Paint axisPaint;
    private Paint dotPaint;
    private float realWidth;//第一象限的宽度
    private float realHeight;//第一象限的高度

    private int dotBorderColor = Color.BLACK;//圆点边框


    /**
     * In dp; updatePaintSetting multiplies it by density on each draw.
     */
    private float textSize = 8;

    private int textColor = Color.BLACK;
    private Paint textPaint;

    public boolean isShowDot = true;//是否画出血糖值的点
    private List<Dot> values;
    private float dotRadius = 5;//折点半径

    //x轴内容
    private List<String> xContents;
    /**
     * Stays null until initData finds a saved user.
     */
    private List<ColorRange> bldGluList;

    public DotChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        values = new ArrayList<>();
        xContents = new ArrayList<>();

        density = getResources().getDisplayMetrics().density;
        initPaint();

    }

    public DotChartView(Context context) {
        this(context, null);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the next redraw. If no user
     * is saved, the previous ranges are kept.
     */
    public void initData(List<Dot> ov) {
        this.values = ov;
        User user = SharedPreferencesManager.getInstance(getContext().getApplicationContext()).get("user", User.class);
        if (user != null) {
            bldGluList = user.getBldGluList();
        }
        postInvalidate();
    }

    private void initPaint() {
        axisPaint = new Paint();
        dotPaint = new Paint();
        textPaint = new TextPaint();
    }

    /**
     * Runs at the start of every draw because drawBg leaves a dash effect and another color on
     * axisPaint, and drawDotAndText raises textPaint to 10dp; without this reset the axis line and
     * labels would inherit them.
     */
    public void updatePaintSetting() {
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(Color.parseColor("#CCCCCC"));
        axisPaint.setPathEffect(null);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth((float) 0.5 * density);

        dotPaint.setAntiAlias(true);
        dotPaint.setColor(dotBorderColor);
        dotPaint.setStyle(Paint.Style.FILL);
        float f = 2;
        dotPaint.setStrokeWidth((dotRadius - f) * density);

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize * density);
        textPaint.setColor(textColor);
    }

    /**
     * Preferred content size in pixels, used when the parent does not fix the size.
     */
    private int suggestW = 200;
    private int suggestH = 200;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY takes the parent's size. AT_MOST caps the preferred 200 plus padding: padding 10 on
     * each side under a 150 limit gives min(220, 150) = 150. UNSPECIFIED gives 220 outright.
     */
    private int measureWidth(int measureSpec) {

        int result = 0;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specModel) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = suggestW + getPaddingLeft() + getPaddingRight();
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = suggestW + getPaddingLeft() + getPaddingRight();
                break;
        }
        return result;
    }

    private int measureHeight(int measureSpec) {

        int result = 0;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specModel) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = suggestH + getPaddingTop() + getPaddingBottom();
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = suggestH + getPaddingTop() + getPaddingBottom();
                break;
        }
        return result;
    }

    /**
     * Refreshes the units when the window becomes visible; onDraw recomputes them anyway.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            updateSize();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateSize();
        updatePaintSetting();
        // Labels drawn below the axis therefore use positive y.
        canvas.translate(0, getHeight());
        drawBg(canvas);
        if (values != null && !values.isEmpty()) {
            drawDotAndText(canvas);
        }
    }

    /**
     * Units are dp per hour and dp per value. A 720-pixel-wide, 310-pixel-high content area at
     * density 2 with range 0..30 gives 720/24/2 = 15 and 310/31/2 = 5, the +1 leaving one unit of
     * headroom above the top value.
     */
    private void updateSize() {
        realWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        realHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        HORIZONTALUNIT = realWidth / 24 / density;
        VERTICALUNIT = realHeight / (endValue - startValue + 1) / density;
    }

    /**
     * Draws in order: the x axis along the bottom padding, a vertical tick per label, value labels
     * every 5, then dashed horizontal grid lines.
     */
    private void drawBg(Canvas canvas) {
        //绘制坐标轴
        canvas.drawLine(getPaddingLeft(), -getPaddingBottom(), realWidth + getPaddingLeft(), -getPaddingBottom(), axisPaint);

        //时间刻度
        float eachTimeW = realWidth / (xContents.size() - 1);

        // Labels are spread evenly over realWidth, e.g. 5 labels on 720 pixels sit 180 apart; an
        // empty list draws none. The first label is left-aligned to its tick, the last
        // right-aligned and the rest centered, each set 1.5 text heights below the axis.
        for (int i = 0; i < xContents.size(); i++) {
            float startTimePointX = getPaddingLeft() + i * eachTimeW;
            float startTimePointY = -getPaddingBottom();
            canvas.drawLine(startTimePointX, startTimePointY, getPaddingLeft() + i * eachTimeW, -getPaddingBottom() - realHeight, axisPaint);

            textPaint.setColor(Color.parseColor("#999999"));
            if (i == 0) {
                //第一个
                canvas.drawText(xContents.get(i), startTimePointX,
                        startTimePointY + getTextHeight(textPaint, xContents.get(i)) * 1.5f, textPaint);
            } else if (i == xContents.size() - 1) {
                //最后一个
                canvas.drawText(xContents.get(i), startTimePointX - getTextWidth(textPaint, xContents.get(i)),
                        startTimePointY + getTextHeight(textPaint, xContents.get(i)) * 1.5f, textPaint);
            } else {
                //中间
                canvas.drawText(xContents.get(i), startTimePointX - getTextWidth(textPaint, xContents.get(i)) * 0.5f,
                        startTimePointY + getTextHeight(textPaint, xContents.get(i)) * 1.5f, textPaint);
            }
        }

        // A 1dp inset of the value labels from the left padding; the grid lines start 16dp beyond
        // it.
        float textView = 1;

        // With endValue 30 this labels 5, 10, 15, 20, 25 and 30, each lowered by half its text
        // height to center it on its grid line.
        for (int i = 5; i <= endValue; i += 5) {   //5为血糖值间隔值
            //血糖值刻度
            textPaint.setColor(Color.parseColor("#999999"));
            canvas.drawText(String.valueOf(i), getPaddingLeft() + textView * density,
                            -getPaddingBottom() - i * VERTICALUNIT * density + getTextHeight(textPaint, String.valueOf(i)) / 2
                    , textPaint);
        }
        float _4 = 4;
        for (int i = 5; i <= endValue; i += 5) {//原点不画线
            //虚线横线
            axisPaint.setColor(Color.parseColor("#E1E1E1"));
            Path path = new Path();
            float startX = getPaddingLeft() + textView * density + Quicker.dp2px(getContext(), 16);
            float startY = -getPaddingBottom() - i * VERTICALUNIT * density;
            path.moveTo(startX, startY);
            path.lineTo(getMeasuredWidth() - getPaddingRight(), startY);
            // 4-pixel dashes and gaps; the effect stays on axisPaint until the next
            // updatePaintSetting.
            PathEffect effects = new DashPathEffect(new float[]{_4, _4}, _4);
            axisPaint.setPathEffect(effects);
            canvas.drawPath(path, axisPaint);
        }
    }

    /**
     * Each point's x is in hours and its y is a value, placed with the same units as the grid. Dot
     * colors come from the ranges for the section that the point's time falls in.
     */
    private void drawDotAndText(Canvas canvas) {
        Dot mPorint;

        for (int i = 0; i < values.size(); i++) {
            mPorint = values.get(i);
            if (isShowDot) {
                dotPaint.setColor(dotBorderColor);
                dotPaint.setStyle(Paint.Style.FILL);
                float dotCenterX = HORIZONTALUNIT * density * mPorint.x + getPaddingLeft();
                float dotCenterY = VERTICALUNIT * density * mPorint.y + getPaddingBottom();
                float radius = dotRadius * density;


                // Turns x into a clock string from its decimal text: 8.5 splits into 8 and 5, and
                // 5 * 6 = 30, giving 8:30.
                final String toTime = String.valueOf(mPorint.x);
                String[] split = toTime.split("\\.");
                String minStr;
                String part2 = split[1];
                float v = Float.parseFloat(part2) * 6;
                Integer integer = (int) v;
                minStr = integer.toString();
                String time = split[0] + ":" + minStr;
                // Looks up the time section and its ranges; if several ranges contain y the last
                // one wins, and if none does the dot keeps dotBorderColor.
                String sectionName = StringUtil.getSectionNameByTime(getContext(), time);
                final List<ColorRange> colorList = StringUtil.getBldGluSectionRangeList(getContext(), bldGluList, sectionName);
                for (ColorRange range : colorList) {
                    if (mPorint.y >= range.getValueFloor() && mPorint.y <= range.getValueUpper()) {
                        dotPaint.setColor(Color.parseColor(range.getRgb()));
                    }
                }

                canvas.drawCircle(dotCenterX, -dotCenterY, radius, dotPaint);

                //空心样式
                dotPaint.setColor(Color.parseColor("#CCFFFFFF"));
                // A 1.5dp inner disc drawn over the colored one.
                canvas.drawCircle(dotCenterX, -dotCenterY, 1.5f * density, dotPaint);

            }
            // Only the last point in the list gets the value bubble, drawn even when isShowDot is
            // false.
            if (i == values.size() - 1) {//画最终点的折点数值
                textPaint.setColor(textColor);
                textPaint.setTextSize(10 * density);
                // Centers the value text on the dot's x; the bitmap is shifted left by 0.21 of its
                // width and raised so its body sits above the text.
                float f = HORIZONTALUNIT * density * mPorint.x + getPaddingLeft()
                        - getTextWidth(textPaint, "" + mPorint.y) * 0.5f;
                float textY = VERTICALUNIT * density * mPorint.y + getPaddingBottom()
                        + getTextHeight(textPaint, "" + mPorint.y);

                //带箭头的圆
                Bitmap bitmapTip = BitmapFactory.decodeResource(getResources(), R.drawable.dot_pop);
                canvas.drawBitmap(bitmapTip, f - bitmapTip.getWidth() * 0.21f,
                        -textY - bitmapTip.getHeight() +
                                Quicker.dp2px(getContext(), 2), textPaint);
                textPaint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(mPorint.y), f, -textY - 0.44f * bitmapTip.getHeight(), textPaint);


            }
        }
    }


    /**
     * Uses the tight ink bounds of the glyphs, not the advance width, so results depend on the
     * actual characters; empty or null text gives 0.
     */
    private float getTextWidth(Paint paint, String str) {
        if (TextUtils.isEmpty(str)) return 0;
        float iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            Rect rect = new Rect();
            paint.getTextBounds(str, 0, len, rect);
            iRet = rect.width();
        }
        return iRet;
    }


    private float getTextHeight(Paint paint, String str) {
        if (TextUtils.isEmpty(str)) return 0;
        float iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            Rect rect = new Rect();
            paint.getTextBounds(str, 0, len, rect);
            iRet = rect.height();
        }
        return iRet;
    }

    /**
     * Like the other setters below, this does not redraw; call refresh() or initData afterwards.
     */
    public void setXcontents(List<String> xContents) {

        this.xContents = xContents;
    }

    public void setDotRadius(float radius) {
        this.dotRadius = radius;
    }

    public void setDotBorderColor(int dotBorderColor) {
        this.dotBorderColor = dotBorderColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    /**
     * Replaced by updateSize() on the next draw.
     */
    public void setRealWidth(float realWidth) {
        this.realWidth = realWidth;
    }

    /**
     * postInvalidate allows calling from a non-UI thread.
     */
    public void refresh() {
        postInvalidate();
    }
}
