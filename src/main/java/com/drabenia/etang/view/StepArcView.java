/*
 * Draws a step counter as a 270-degree ring track, a white arc showing progress toward a goal, the
 * step number and a fixed caption. setCurrentCount stores the counts, picks a number size from the
 * digit count and requests a redraw without moving the arc. showAnimation then animates
 * currentAngleLength from zero to the step ratio times the span. onDraw reads that angle on every
 * frame, so calling setCurrentCount before showAnimation sets the final sweep.
 */
package com.drabenia.etang.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class StepArcView extends View {

    /**
     * Field initializers run after the super constructor, so getContext inside dipToPx already has
     * a context here.
     */
    private float borderWidth = dipToPx(10);//画笔的宽度
    private Paint paintTotalProgress;//最外层的一个圆
    private Paint paintCurrentProgress;//当前进度的圆
    private Paint paintNumber;//文字
    private Paint paintText;//文字

    private int currentStepCount;//当前步数
    private int totalStepCount = 1000;

    private float numberTextSize = 0;


    /**
     * Canvas angles run clockwise from three o'clock, so starting at 135 and sweeping 270 ends at
     * 45, leaving a 90-degree gap at the bottom.
     */
    private float startAngle = 135;//开始角度
    private float angleLength = 270;//角度跨度
    private float currentAngleLength = 0;//要画的部分

    public StepArcView(Context context) {
        this(context, null);
    }

    public StepArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paintTotalProgress = new Paint();
        paintCurrentProgress = new Paint();
        paintNumber = new Paint();
        paintText = new Paint();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画最外层的大圆环
        float radius = getWidth() / 2;//半径
        // Insetting by the full stroke width keeps the stroke, which is centered on the arc path,
        // inside the view.
        RectF oval = new RectF(0 + borderWidth, 0 + borderWidth, radius * 2 -
                borderWidth, radius * 2 - borderWidth);//确定外切矩形范围
        //画一个最外层的弧形
        drawArcTotal(canvas,oval);
        //画当前进度
        drawArcCurrent(canvas,oval);
        //画当前步数的数字
        drawNumber(canvas,radius);
        //画描述文字
        drawDescribe(canvas,radius);
    }

    private void drawArcTotal(Canvas canvas,RectF oval) {
        paintTotalProgress.setColor(Color.parseColor("#29FFFFFF"));
        paintTotalProgress.setStrokeJoin(Paint.Join.ROUND);
        paintTotalProgress.setStrokeCap(Paint.Cap.ROUND);
        paintTotalProgress.setStyle(Paint.Style.STROKE);
        paintTotalProgress.setAntiAlias(true);// 设置画笔的锯齿效果
        paintTotalProgress.setStrokeWidth(borderWidth);
        canvas.drawArc(oval, startAngle, angleLength, false, paintTotalProgress);
    }

    private void drawArcCurrent(Canvas canvas,RectF oval) {
        paintCurrentProgress.setStrokeJoin(Paint.Join.ROUND);
        paintCurrentProgress.setStrokeCap(Paint.Cap.ROUND);
        paintCurrentProgress.setStyle(Paint.Style.STROKE);
        paintCurrentProgress.setAntiAlias(true);
        paintCurrentProgress.setStrokeWidth(borderWidth);
        paintCurrentProgress.setColor(Color.WHITE);
        canvas.drawArc(oval, startAngle, currentAngleLength, false, paintCurrentProgress);


    }

    private void drawNumber(Canvas canvas,float radius) {
        paintNumber.setTextAlign(Paint.Align.CENTER);
        paintNumber.setAntiAlias(true);
        paintNumber.setTextSize(numberTextSize);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        paintNumber.setTypeface(typeface);
        paintNumber.setColor(Color.WHITE);

        Rect rect = new Rect();
        paintNumber.getTextBounds(String.valueOf(currentStepCount), 0, String.valueOf(currentStepCount).length(), rect);
        // Integer math places the baseline at three fifths of the height plus half the text
        // height, e.g. height 500 and text height 60 give 330, visually centering the number near
        // that line.
        canvas.drawText(String.valueOf(currentStepCount), radius, getHeight() * 3 / 5
                + rect.height() / 2, paintNumber);
    }

    private void drawDescribe(Canvas canvas, float radius) {
        paintText.setTextSize(dipToPx(14));
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setAntiAlias(true);
        paintText.setColor(Color.WHITE);
        Rect rect = new Rect();
        paintText.getTextBounds("今日步数", 0, "今日步数".length(), rect);
        // Placed at two fifths of the height, lifted by a third of the text height, so the caption
        // sits above the number.
        canvas.drawText("今日步数", radius, getHeight() * 2 / 5
                - rect.height() / 3, paintText);
    }

    private int dipToPx(float dip){
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero, e.g. 10dp at density 2.75 is 27.5, then 28.0, then 28; -10dp
        // gives -28.
        return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
    }

    /**
     * 传入当前步数
     * @param total
     * @param current
     */
    public void setCurrentCount(int total,int current){
        // postInvalidate schedules the redraw, so the arc itself only changes when showAnimation
        // runs.
        this.currentStepCount = current;
        this.totalStepCount = total;
        setTextSize(currentStepCount);
        postInvalidate();
    }

    public void showAnimation(){
        // For example, 500 of 1000 steps gives 0.5, so the arc sweeps to 135 degrees over 1200 ms;
        // the ratio is capped at 1 so the arc never exceeds the 270-degree track.
        float ratio = (float)currentStepCount / (float) totalStepCount;
        if(ratio > 1){
            ratio = 1;
        }
        setAnimation(0,ratio * angleLength,1200);
    }

    private void setAnimation(float last, float current, int length) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(last, current);
        valueAnimator.setDuration(length);
        valueAnimator.setTarget(currentAngleLength);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame stores the new sweep and invalidates, so onDraw redraws the
                // arc at that length.
                currentAngleLength = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }
    public void setTextSize(int stepnum){
        // Picks the size from the digit count, so a minus sign counts as a digit. Up to 6
        // characters gives 40dp, 7 or 8 give 30dp, and 9 or more give 25dp, e.g. 12345678 is drawn
        // at 30dp.
        int length = String.valueOf(stepnum).length();
        if(length <= 4){
            numberTextSize = dipToPx(40);
        }else if(length > 4 && length <=6){
            numberTextSize = dipToPx(40);
        }else if(length > 6 && length <=8){
            numberTextSize = dipToPx(30);
        }else if(length >8){
            numberTextSize = dipToPx(25);
        }
    }
    
}
