/*
 * Draws a line chart of float values on a white background. Optional layers are dashed horizontal
 * guides, point markers, value labels, a shaded area under each segment, and dumbbell bars joining
 * a top and bottom value at each point. Setters and public flags only store settings, while
 * initData and refresh request a redraw. Each onDraw with non-empty values first recomputes the
 * spacing from the measured size, then copies the stored settings into the paints, then moves the
 * origin to the bottom-left corner. Each later step negates y so values grow upward, drawing
 * guides, line, dots and labels, then dumbbells, so later layers cover earlier ones.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    //取值范围
    private int  startValue = 0;
    /**
     * With startValue this sets the vertical window: the height is split into endValue -
     * startValue + 1 units, so the default 0..20 gives 21 units, and a value v sits (v -
     * startValue) units above the bottom padding.
     */
    private int  endValue = 20;
    //横轴各坐标间的竖直直线间距
    private float HORIZONTALUNIT = 15;//以dp为单位
    //纵轴各坐标间的水平直线间距
    private float VERTICALUNIT = 10;//以dp为单位
    //折线宽度
    private float lintWidth = 1;
    private int lineColor = Color.BLACK;
    //坐标轴宽度
    private float axisLineWidth = 1;
    private int axisColor = Color.BLACK;
    // 坐标轴箭头长度
    private float axisArrowHeight = 5;
    //坐标轴箭头线条宽度
    private float axisArrowLineWidth = 1;
    //虚线宽度
    private float dashLineWidth = 0.2f;
    private int dashLineColor = Color.GRAY;
    /**
     * Guide spacing in dp; the first guide sits half a space above the bottom padding.
     */
    private int dashLineSpace = 24;
    //折点半径
    private float dotRadius = 1.8f;
    private int dotColor = Color.BLACK;
    private float textSize = 8;
    private int textColor = Color.BLACK;
    // 哑铃线条宽度
    private float dumbbellLineWidth = 1;
    // 哑铃折点半径
    private float dumbbellDotRadius = 1.8f;
    // 哑铃颜色
    private int dumbbellColor = Color.GREEN;
    // 上下限线
    private float topLimit = -1;
    private int topLimitColor;
    private float bottomLimit = -1;
    private int bottomLimitColor;
    // 数字离底部高度
    private float textMarginBottom = 6;
    //默认折点内部填充颜色
    private int dotFillColor = Color.WHITE;
    /**
     * These public flags are read at draw time, so a change shows after the next refresh().
     */
    public boolean isShowXaxis = false;
    public boolean isShowYaxis = false;
    public boolean isShowValue = true;
    public boolean isShowDot = true;
    public boolean isShowDashLine = true;
    public boolean isShowDumbbell = false;
    public boolean isShowDumbbellValue = false;
    public boolean isShowShadow =  false;
    //画板高宽
    private int  suggestW = 200;
    private int  suggestH = 200;
    /**
     * Drawing area in pixels without padding, recomputed by updateSize.
     */
    private float realWidth;
    private float realHeight;
    //X轴坐标系提示语(x轴坐标点)
    private List<String> xContents;

    private Paint dashLinePaint;
    private Paint axisPaint;
    private Paint linePaint;
    private Paint dotPaint;
    private Paint textPaint;
    private Paint dumbbellPaint;
    private Paint shadowPaint;
    /**
     * Points to plot, placed left to right in list order; a null or empty list makes onDraw draw
     * nothing.
     */
    private List<Float> values = new ArrayList<>();
    /**
     * When dumbbells are shown, this list and the bottom list need at least as many entries as
     * values, since drawDumbbell indexes them by point.
     */
    private List<Float> dumbbellTopValues;
    private List<Float> dumbbellBottomValues;
    /**
     * Screen density, used to turn every dp setting into pixels.
     */
    private float density ;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        xContents = new ArrayList<>();
        density = context.getResources().getDisplayMetrics().density;
        initPaint();
    }

    /**
     * Stores the caller's list reference and schedules a redraw through postInvalidate, which may
     * be called off the UI thread.
     */
    public void initData(List<Float> values){
        this.values = values;
        postInvalidate();
    }

    /**
     * Does not request a redraw; call refresh afterwards.
     */
    public void setDumbbellValue(List<Float> dumbbellTopValues, List<Float> dumbbellBottomValues){
        this.dumbbellBottomValues = dumbbellBottomValues;
        this.dumbbellTopValues = dumbbellTopValues;
    }

    public void setTopLimit(float value, int color){
        topLimit = value;
        topLimitColor = color;
    }

    public void setBottomLimit(float value, int color){
        bottomLimit =value;
        bottomLimitColor = color;
    }

    /**
     * Only creates the paints. Their colors and widths are applied in updatePaintSetting on each
     * draw, so the setters never touch the paints.
     */
    private void initPaint(){
        dashLinePaint = new Paint();
        linePaint = new Paint();
        axisPaint = new Paint();
        dotPaint = new Paint();
        textPaint = new TextPaint();
        dumbbellPaint = new Paint();
        shadowPaint = new Paint();
    }

    /**
     * Runs at the start of each draw so setter changes reach the paints. Widths and text size are
     * in dp and multiplied by density, e.g. lintWidth 1 at density 2 gives a 2 px stroke.
     */
    public void updatePaintSetting(){
        dashLinePaint.setAntiAlias(true);
        dashLinePaint.setColor(dashLineColor);
        dashLinePaint.setStyle(Paint.Style.STROKE);
        dashLinePaint.setStrokeWidth(dashLineWidth * density);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lintWidth * density);
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(axisColor);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(axisLineWidth * density);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(dotColor);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(lintWidth * density);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize * density);
        textPaint.setColor(textColor);
        dumbbellPaint.setAntiAlias(true);
        dumbbellPaint.setStyle(Paint.Style.FILL);
        dumbbellPaint.setStrokeWidth(dumbbellLineWidth * density);
        dumbbellPaint.setColor(dumbbellColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * EXACTLY uses the given size. Otherwise the result is the 200 px suggestion plus padding,
     * capped under AT_MOST: AT_MOST 150 with 10 px padding per side gives min(220, 150) = 150.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {//计算出来的View的宽高信息存在measureSpec中
            //由父布局传过来的measureSpec模式为Mode为EXACTLY,则说明父布局最起码已确定了在我这个宽度上所具备的特征。
            result = specSize;
        } else {
            //设置wrap_content
            result = suggestW + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
            //WrapContent：size：父布局结构允许的最大尺寸
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

/** * 测量高度的方法 * @param measureSpec * @return */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Same rule as for width, using the height suggestion and vertical padding;
            // UNSPECIFIED returns the suggestion uncapped.
            result = suggestH + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Recomputes spacing when the window becomes visible, so data set while hidden maps to the
        // current size. The data check matters because updateSize divides by the point count.
        if (visibility == VISIBLE && values != null && !values.isEmpty()) {
            updateSize();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With null or empty data nothing is done, not even the background.
        if (values != null && !values.isEmpty()){
            updateSize();
            updatePaintSetting();
            //设置原点位置
            canvas.translate(0, getHeight());
            drawBg(canvas);
            drawDashLine(canvas);
            // 画折线
            drawLine(canvas);
            //划折点，画数字
            drawDotAndText(canvas);

            drawDumbbell(canvas);

        }
    }

    /**
     * Splits the padded width into one slot per point and the padded height into one unit per
     * integer in the range, both stored in dp. For example, 300 px wide with no padding, density 2
     * and 5 points gives 300 / 5 / 2 = 30 dp per slot, and 210 px high with range 0..20 gives 210
     * / 21 / 2 = 5 dp per unit.
     */
    private void updateSize(){
        //设置左右padding后，真实of画图区域
        int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        realWidth = contentWidth;
        int contentHeight = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
        realHeight = contentHeight;
        HORIZONTALUNIT = realWidth / values.size() / density;
        VERTICALUNIT = (realHeight / (endValue - startValue + 1) / density);
    }

    private void drawBg(Canvas canvas){
        // Sets the view's background on each draw; nothing is drawn to the canvas here.
        setBackgroundColor(Color.WHITE);
    }

    //画横坐标系（包含刻度）
    private void drawXaxis(Canvas canvas) {

        if(!isShowXaxis) return;

        float toX = getWidth() - density * 1.6843866E07F;
        float arrowX = getWidth() - (axisArrowHeight + 1.6843866E07F) * density;
        //x轴主线（向右的单一直线）
        canvas.drawLine(0, 0, toX, 0, axisPaint);
        canvas.drawLine(toX, 0, arrowX, axisArrowHeight * 0.6f * density, axisPaint);
        canvas.drawLine(toX, 0, arrowX, -axisArrowHeight * 0.6f * density, axisPaint);
        // x轴坐标系刻度(在y轴以上)
        for (int i = 0; i < xContents.size(); i++) {
            canvas.drawLine(HORIZONTALUNIT * (i + 1) * density, 0, HORIZONTALUNIT * (i + 1) * density, density * -2, axisPaint);
            canvas.drawText(xContents.get(i), HORIZONTALUNIT * (i + 1) * density - getTextWidth(textPaint, xContents.get(i)) / 2,
                    getTextHeight(textPaint, xContents.get(i)) * 1.5f, textPaint);
        }
    }

    //画纵坐标系
    private void drawYaxis(Canvas canvas) {
        if( !isShowYaxis) return;
        float toY = -(getHeight() - density * 1.6843866E07F);
        float arrowY = -(getHeight() - (axisArrowHeight + 1.6843866E07F) * density);
        //y轴主线（向上的单一直线）
        canvas.drawLine(0, 0, 0, -(getHeight() - 16843866), axisPaint);
        canvas.drawLine(0, toY, axisArrowHeight * 0.6f * density, arrowY, axisPaint);
        canvas.drawLine(0, toY, -axisArrowHeight * 0.6f * density, arrowY, axisPaint);
        for(int i=startValue;i<=endValue;i+=2){
            canvas.drawText(String.valueOf(i),-(getTextWidth(textPaint, String.valueOf(i)) + 3 * density),
                    -(VERTICALUNIT * i * density - getTextHeight(textPaint, String.valueOf(i)) / 2), textPaint);
        }
    }

    /**
     * 画虚线
     *
     * @param canvas
     */
    private void drawDashLine(Canvas canvas) {
        if(!isShowDashLine) return;
        //基线Y轴高度
        int baseLineHeight = getPaddingBottom();
        canvas.save();
        // Draws the integer part of realHeight / dashLineSpace, plus one, guides. At spacing 24,
        // density 2, height 210 px and no bottom padding, that is 9 guides at 24, 72, 120 px and
        // so on above the bottom: half a space, then one scaled space apart.
        for (int i = 0; i <= realHeight / dashLineSpace; i++) {
            int startX = 0;
            float startY = i * dashLineSpace * density + baseLineHeight + 0.5f * dashLineSpace * density;// 起点
            int endX = getWidth();//终点
            float endY = i * dashLineSpace * density + baseLineHeight + 0.5f * dashLineSpace * density;
            Path p = new Path();
            p.moveTo(startX, -startY);
            p.lineTo(endX, -endY);
            // Dash pattern is 10 px on and 10 px off with phase 50; the same effect is set on
            // every pass.
            DashPathEffect effects = new DashPathEffect(new float[]{10, 10}, 50);
            dashLinePaint.setPathEffect(effects);
            canvas.drawPath(p, dashLinePaint);
        }
        canvas.restore();
    }

    /**
     * 设置折点，在折点上显数字
     *
     * @param canvas
     */
    private void drawDotAndText(Canvas canvas) {
        //基线Y轴高度
        int baseLineHeight = getPaddingBottom();
        canvas.save();
        for (int i = 0; i < values .size(); i++) {
            if(isShowDot){
                dotPaint.setColor(dotColor);
                dotPaint.setStyle(Paint.Style.FILL);
                // Point i sits in the middle of slot i. With 30 dp slots at density 2, x = 60 × (i
                // + 0.5) gives 30, 90, 150 px. The y value is (value - startValue) units above the
                // bottom padding, so value 10 with 5 dp units lands 100 px up.
                float x = HORIZONTALUNIT * density * (i + 0.5f);
                float y = VERTICALUNIT * density * (Float.parseFloat("" + values .get(i)) - startValue) + baseLineHeight;
                //画折点圆圈
                canvas.drawCircle(x, -y, dotRadius * density, dotPaint);
                // Each dot but the last gets a smaller circle in dotFillColor drawn over it,
                // leaving a ring as thick as the stroke width; the last point stays solid.
                if (i != values.size() - 1) {
                    dotPaint.setColor(dotFillColor);
                    canvas.drawCircle(x, -y, dotRadius * density - dotPaint.getStrokeWidth(), dotPaint);
                }
            }

            if(isShowValue){
                textPaint.setColor(textColor);
                // The label is centred on the point by half its measured width and raised
                // textMarginBottom dp above it.
                float x = HORIZONTALUNIT * density * (i + 0.5f) - getTextWidth(textPaint, String.valueOf(values.get(i))) / 2;
                float y = VERTICALUNIT * density * (Float.parseFloat("" + values.get(i)) - startValue) + textMarginBottom * density + baseLineHeight;
                canvas.drawText(String.valueOf(values.get(i)), x, -y, textPaint);
            }

        }
        canvas.restore();
    }

    /**
     * 画折线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        //基线Y轴高度
        int baseLineHeight = getPaddingBottom();
        canvas.save();
        // One segment per adjacent pair, so n points give n - 1 segments and a single point draws
        // no line.
        for (int i = 0; i < values.size() - 1; i++) {
            float startX = HORIZONTALUNIT * density * (i + 0.5f);
            float startY = VERTICALUNIT * density * (Float.parseFloat("" + values.get(i)) - startValue) + baseLineHeight;
            float endX = HORIZONTALUNIT * density * (i + 1.5f);
            float endY = VERTICALUNIT * density * (Float.parseFloat("" + values.get(i + 1)) - startValue) + baseLineHeight;
            //画阴影
            if(isShowShadow){
                Path path = new Path();
                path.moveTo(startX, -startY);
                path.quadTo(startX, -startY, endX, -endY);
                path.lineTo(endX,0);
                path.lineTo(startX,0);
                path.lineTo(startX, -startY);
                shadowPaint.setStyle(Paint.Style.FILL);
                LinearGradient mShader = new LinearGradient(30, 5, 30, 40, new int[] {Color.parseColor("#3377C117"), 0}, null, Shader.TileMode.CLAMP);
                shadowPaint.setShader(mShader);
                canvas.drawPath(path,shadowPaint);
            }
            //画路径
            Path path = new Path();
            path.moveTo(startX, -startY);
            // The control point equals the start point, so the curve follows the straight line
            // from start to end.
            path.quadTo(startX, -startY, endX, -endY);
            canvas.drawPath(path, linePaint);

        }
        canvas.restore();
    }

    /**
     * 设置哑铃
     *
     * @param canvas
     */
    private void drawDumbbell(Canvas canvas) {
        if(!isShowDumbbell) return;
        //基线Y轴高度
        int baseLineHeight = getPaddingBottom();
        // For each point, a bar joins its top and bottom values at the point's x, with a filled
        // circle marking each end.
        for (int i = 0; i < values.size() ; i++) {
            float startX = HORIZONTALUNIT * density * (i + 0.5f);
            float startY = VERTICALUNIT * density * (Float.parseFloat("" + dumbbellTopValues.get(i)) - startValue) + baseLineHeight;
            float endX = HORIZONTALUNIT * density * (i + 0.5f);
            float endY = VERTICALUNIT * density * (Float.parseFloat("" + dumbbellBottomValues.get(i)) - startValue) + baseLineHeight;
            //画折点圆圈
            canvas.drawCircle(startX, -startY, dumbbellDotRadius * density, dumbbellPaint);
            canvas.drawCircle(endX, -endY, dumbbellDotRadius * density, dumbbellPaint);
            //划线
            dotPaint.setStrokeWidth(dumbbellLineWidth);
            canvas.drawLine(startX, -startY, endX, -endY, dumbbellPaint);
            if(isShowDumbbellValue){
                textPaint.setColor(textColor);
                // Labels show the values cut to int by casting and are centred like point labels.
                // The top label sits textMarginBottom dp above the top end, and the bottom label's
                // baseline is twice that below the bottom end: 24 px at density 2 with the default
                // 6.
                float x1 = HORIZONTALUNIT * density * (i + 0.5f) - getTextWidth(textPaint, String.valueOf((int)Float.parseFloat("" + dumbbellTopValues.get(i)))) / 2;
                float y1 = VERTICALUNIT * density * (Float.parseFloat("" + dumbbellTopValues.get(i)) - startValue) + textMarginBottom * density + baseLineHeight;
                float x2 = HORIZONTALUNIT * density * (i+0.5f) - getTextWidth(textPaint, String.valueOf((int)Float.parseFloat("" + dumbbellBottomValues.get(i)))) / 2;
                float y2 = VERTICALUNIT * density * (Float.parseFloat("" + dumbbellBottomValues.get(i)) - startValue) - textMarginBottom*2 * density + baseLineHeight;
                canvas.drawText(String.valueOf((int)Float.parseFloat("" + dumbbellTopValues.get(i))), x1, -y1, textPaint);
                canvas.drawText(String.valueOf((int)Float.parseFloat("" + dumbbellBottomValues.get(i))), x2, -y2, textPaint);
            }

        }
    }

    public void setXcontents(ArrayList<String> contents) {
        this.xContents = contents;
    }
    // 获取文本宽度
    private float getTextWidth(Paint paint, String str) {
        // Both helpers measure with getTextBounds, the tight box around the drawn glyphs, and
        // return 0 for null or empty text.
        if (TextUtils.isEmpty(str)) {
            return 0f;
        }
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }
    // 获取高度
    private float getTextHeight(Paint paint, String str) {
        if (TextUtils.isEmpty(str)) {
            return 0f;
        }
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    /**
     * Stored only; like the other setters below, this takes effect on the next draw, which
     * refresh() requests.
     */
    public void setLintWidth(float lintWidth) {
        this.lintWidth = lintWidth;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setDashLineWidth(float dashLineWidth) {
        this.dashLineWidth = dashLineWidth;
    }

    public void setDashLineColor(int dashLineColor) {
        this.dashLineColor = dashLineColor;
    }

    public void setDotRadius(float dotRadius) {
        this.dotRadius = dotRadius;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Changing the range shifts every point and label, since y is measured from startValue and
     * updateSize recomputes the unit on each draw.
     */
    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public void setDotFillColor(int dotFillColor) {
        this.dotFillColor = dotFillColor;
    }

    /**
     * In dp; it sets both the spacing of the guides and, against the pixel height, how many are
     * drawn.
     */
    public void setDashLineSpace(int dashLineSpace) {
        this.dashLineSpace = dashLineSpace;
    }

    public void setAxisLineWidth(float axisLineWidth) {
        this.axisLineWidth = axisLineWidth;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public void setAxisArrowLineWidth(float axisArrowLineWidth) {
        this.axisArrowLineWidth = axisArrowLineWidth;
    }

    public void setRealWidth(float realWidth) {
        this.realWidth = realWidth;
    }

    public void setDumbbellLineWidth(float dumbbellLineWidth) {
        this.dumbbellLineWidth = dumbbellLineWidth;
    }

    public void setDumbbellDotRadius(float dumbbellDotRadius) {
        this.dumbbellDotRadius = dumbbellDotRadius;
    }

    public void setDumbbellColor(int dumbbellColor) {
        this.dumbbellColor = dumbbellColor;
    }

    public void setTextMarginBottom(int value){
        textMarginBottom = value;
    }

    /**
     * Schedules onDraw through postInvalidate, so settings stored by the setters above appear.
     */
    public void refresh(){
        this.postInvalidate();
    }


}
