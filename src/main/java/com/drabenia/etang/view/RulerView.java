/*
 * A vertical, touch-scrollable scale drawn on a Canvas, reporting the value that sits at its
 * vertical center. init stores the range and step, then caculate snaps the values to the smallest
 * tick and derives the tick spacing and the scroll limits. Each onDraw turns the scroll offset
 * moveY into currentValue, draws ticks and labels around the center, and passes the value to the
 * listener. Drags change moveY directly. On release, a fast gesture starts an OverScroller fling
 * that computeScroll feeds into moveY, and afterwards a short ValueAnimator settles moveY on a
 * whole tick.
 */
package com.drabenia.etang.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.drabenia.etang.R;
import com.drabenia.etang.util.MathUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 自定义的控尺
 */

public class RulerView extends View {

    /**
     * Called from notifyValueChange at the end of every drawRuler pass, so it can fire many times
     * with the same value.
     */
    private OnValueChangeListener2 listener;// 监听器在 init 方法中传入

    public static final int DEFAULT_INDICATOR_HEIGHT = 18;// 指示器的高度
    public static final float DEFAULT_UNIT = 10F;// 默认的单位值
    /**
     * These counts split one unit into microUnit = unit / count, and 0 turns subdivision off so
     * that getBaseUnit falls back to unit.
     */
    public static final int MICRO_UNIT_ZERO = 0;// 控尺不设置细分单位
    public static final int MICRO_UNIT_TEN = 10;// 10个细分，即每个细分单位为 unit/10
    public static final int MICRO_UNIT_FIVE = 5;// 5个细分，即每个细分单位为 unit/5
    public static final int MICRO_UNIT_ONE = 2;// 2个细分，即每个细分单位为 unit/2
    public static final int DEFAULT_TEXT_SIZE = 17;// 默认的文本大小
    public static final int DEFAULT_WIDTH_PER_UNIT = 100;// 默认单位长度之间的距离
    public static final int DEFAULT_BG_FILL_COLOR = 0xFFFFFFFF;// 默认背景颜色
    public static final int DEFAULT_BG_BORDER_COLOR = 0xFFFFFFFF;// 默认背景边框颜色
    private static final float DEFAULT_BG_BORDER_WIDTH = 1F;// 背景边框的宽度默认

    public static final int DEFAULT_LONG_LINE_HEIGHT = 30;// 默认的长标示线高度
    public static final int DEFAULT_SHORT_LINE_STROKE_WIDTH = 1;// 默认的短标示线宽度
    public static final int DEFAULT_LONG_LINE_STROKE_WIDTH = 2;// 默认的长标示线宽度

    private int lineColor;// 尺子线条颜色
    private float indicatorHeight;// 指示器高度
    private float textSize; // 默认的文本大小
    private float unit; // 刻度间的单位值
    private float microUnit; // 细分温度单位
    private int microUnitCount; // 细分数量
    private int textMarginLeft = 10; // 数字与控件左边的距离
    private float startValue; // 控尺的起始值
    private float endValue; // 控尺的结束值
    private float originValue; // 控尺的初始值
    private float currentValue; // 当前的刻度值
    private int textColor;// 刻度文本的颜色
    private int bgFillColor = DEFAULT_BG_FILL_COLOR;// 默认的背景颜色
    private int bgBorderColor = android.graphics.Color.BLACK;// 默认的背景边框颜色
    private float bgBorderWidth = DEFAULT_BG_BORDER_WIDTH; // 默认的背景边框宽度
    private float widthPerUnit; // 2个单位长度间的距离px
    private float widthPerMicroUnit; // 2个细分单位长度间的距离 px

    private int width;// 控件的宽度
    private int height;// 控件的高度
    /**
     * Scroll offset in px; dragging down raises it and lowers currentValue, and drawRuler keeps it
     * within [maxBottomOffset, maxTopOffset].
     */
    private float moveY = 0;// 需要移动的距离
    private float mLastY;// 当前点Y坐标
    private float mLastX;// 当前点X坐标

    /**
     * Most negative moveY, reached when endValue is at the center; e.g. origin 50, end 100, base
     * unit 10 and spacing 200px give -1000.
     */
    private float maxBottomOffset;
    private float maxTopOffset;// 表示刻度最大偏移量，即不能超过刻度开始值和结束值
    private float shortLineHeight;
    private float longLineHeight;// 长线的长度
    private float density;// 屏幕缩放因子
    /**
     * Remainder of moveY below one tick spacing, which lets lines glide between whole ticks; the
     * int cast truncates toward zero, so moveY -450 with spacing 200 gives -2 ticks and an offset
     * of -50.
     */
    private float offset;// 需要移动偏移值
    /**
     * Together with needStartAnim, lets computeScroll start the snap animation once after the
     * finger lifts when no fling is running.
     */
    private boolean isActionUp = false;// 判断手指是否离开刻度盘
    /**
     * Set by the animator's cancel callback so that late update frames stop writing moveY.
     */
    private boolean isCancel = false;
    private Paint bgPaint;
    private Paint indicatorPaint;
    private Paint textPaint;
    private Paint linePaint;
    private PaintFlagsDrawFilter pfdf;
    private VelocityTracker velocityTracker;// 速度追踪器
    private int minvelocity;// 最小滑动速度
    private boolean needStartAnim = true;// 是否需要开启动画
    private ValueAnimator animator;// 做动画，刻度要做对齐

    // 使用OverScroller去实现弹性滚动效果
    private OverScroller scroller;


    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new OverScroller(context);
        minvelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        density = getResources().getDisplayMetrics().density;
        initAttrs(attrs);
        initPaint();
    }

    private void initAttrs(AttributeSet attrs) {

        // The dp defaults are scaled first because textSize and widthPerUnit serve as fallbacks
        // for the attributes read below.
        longLineHeight = DEFAULT_LONG_LINE_HEIGHT * density;
        shortLineHeight = 20 * density;
        indicatorHeight = DEFAULT_INDICATOR_HEIGHT * density;
        textSize = DEFAULT_TEXT_SIZE * density;
        widthPerUnit = DEFAULT_WIDTH_PER_UNIT * density;// 默认 1 个单位占100dp

        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.RulerView);
        if (t != null) {
            // Attributes are read by raw index into the RulerView styleable array, so each number
            // must match that array's order.
            bgFillColor = t.getColor(2, DEFAULT_BG_FILL_COLOR);
            bgBorderColor = t.getColor(1, DEFAULT_BG_BORDER_COLOR);
            bgBorderWidth = t.getFloat(0, DEFAULT_BG_BORDER_WIDTH);
            textSize = t.getDimension(5, textSize);
            textColor = t.getColor(4, Color.GRAY);
            widthPerUnit = t.getDimension(6, widthPerUnit);
            lineColor = t.getColor(3, getResources().getColor(R.color.color_gray_77869D));// 尺子线条的默认颜色
            t.recycle();
        }

        minvelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();// 最小滑动速度的获取方式
    }

    /**
     * 初始化控尺-默认单位为 10，不设置细分单位
     *
     * @param start    刻度开始值
     * @param end      刻度结束值
     * @param origin   刻度初始值
     * @param listener 回调接口的监听
     */
    public void init(float start, float end, float origin, final OnValueChangeListener2 listener) {
        init(start, end, origin, DEFAULT_UNIT, MICRO_UNIT_ZERO, listener);
    }

    /**
     * 初始化控尺，可通过这个函数设置 控尺的单位 以及 细分单位
     *
     * @param startValue      刻度开始值
     * @param endValue        刻度结束值
     * @param currentValue    刻度初始值
     * @param unit            刻度间的单位值
     * @param microUnitCount  细分温度单位的数量
     * @param listener        回调接口的监听
     */
    public void init(float startValue, float endValue, float currentValue, float unit, @MicroUnitMode int microUnitCount, final OnValueChangeListener2 listener) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.currentValue = currentValue;
        // Clamps the start position into the range before it becomes originValue; start 0, end
        // 100, current 120 gives 100.
        if (currentValue < startValue) this.currentValue = startValue;
        if (currentValue > endValue) this.currentValue = endValue;
        this.originValue = this.currentValue;
        this.unit = unit;
        // e.g. unit 10 with count 5 gives microUnit 2; count 0 yields 0 instead of dividing by
        // zero.
        this.microUnit = microUnitCount == MICRO_UNIT_ZERO ? 0 : unit / microUnitCount;
        this.microUnitCount = microUnitCount;
        this.listener = listener;
        // Must run after every field above is set, since snapping and limits depend on unit,
        // microUnitCount and the range.
        caculate();
    }

    private void initPaint() {
        pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(1 * density);
        bgPaint.setColor(bgFillColor);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        // The paints take colors read in initAttrs, so the constructor calls initAttrs before
        // initPaint.
        indicatorPaint.setColor(lineColor);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // AT_MOST and EXACTLY both take the full offered width; only UNSPECIFIED falls back to the
        // suggested minimum.
        int defWidth = getSuggestedMinimumWidth();
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = defWidth;
                break;
        }
        // Drawing uses this cached field rather than getWidth().
        width = result;
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // The default height is twice the long line; AT_MOST caps at that default and EXACTLY
        // never goes below it, so at density 2 an exact 80px becomes 120px.
        int defWidth = (int) (longLineHeight * 2);
        switch (mode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(defWidth, size);
                break;
            case MeasureSpec.EXACTLY:
                result = Math.max(defWidth, size);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                result = defWidth;
                break;
        }
        height = result;
        return result;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is drawn before the ruler so that ticks and labels land on top of it.
        canvas.setDrawFilter(pfdf);
        drawBg(canvas);
        drawRuler(canvas);
    }

    // 画尺子背景
    private void drawBg(Canvas canvas) {
        // One paint serves both the fill and the border, so color, style and width are set again
        // on every draw.
        bgPaint.setColor(bgFillColor);
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom()), 4 * density, 4 * density, bgPaint);

        // 画背景边框
        bgPaint.setColor(bgBorderColor);
        bgPaint.setStrokeWidth(bgBorderWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom()), 4 * density, 4 * density, bgPaint);
    }

    private void drawIndicator(Canvas canvas) {
        Path path = new Path();
        // A small right-pointing triangle at the left edge whose tip sits at the vertical center;
        // it is indicatorHeight/2 tall and indicatorHeight/2 deep.
        path.moveTo(0, height / 2 - indicatorHeight / 4);
        path.lineTo(indicatorHeight / 2, height / 2);
        path.lineTo(0, height / 2 + indicatorHeight / 4);
        canvas.drawPath(path, indicatorPaint);
    }

    // 画尺子
    private void drawRuler(Canvas canvas) {

        // Clamping here catches fling and animation values that overshoot either end.
        if (moveY < maxBottomOffset) {
            moveY = maxBottomOffset;
        }
        if (moveY > maxTopOffset) {
            moveY = maxTopOffset;
        }

        // 计算可显示的刻度的个数 -- 计算的是一半的个数
        int count = (int) ((height / 2) / getBaseUnitWidth());

        // 上下滑动时， currentValue 的值随着变化
        float val = (int) (moveY / getBaseUnitWidth()) * getBaseUnit();
        currentValue = originValue - val;
        // 计算的是因 unit 或者 unit/10 导致的偏差，并不是因为 1dp 导致的偏差
        offset = moveY - (int) (moveY / getBaseUnitWidth()) * getBaseUnitWidth();

        for (int i = -count - 1; i <= count + 1; i++) {
            // 计算每个要显示的刻度的大小
            float cT = MathUtil.addWithScale(currentValue, MathUtil.mulWithScale(i, getBaseUnit(), 2), 2);
            // 如果刻度超出最大刻度和最小刻度范围，将不去画
            if (cT < startValue || cT > endValue) {
                continue;
            }

            // 当前要画线的 Y 坐标
            float y = height / 2 + offset + getBaseUnitWidth() * i;
            // 如果线超出view边框外，将不画线
            if (y <= 0 || y >= height) {
                continue;
            }

            if (microUnitCount != MICRO_UNIT_ZERO) {// 有细分单位的
                // With unit 10 and microUnit 2, 40 gets a long line and label, while 42 gets a
                // short line.
                if (MathUtil.remainder(cT, unit) == 0) { // 能够整除，画的是长线
                    drawLongLine(canvas, i, cT);
                } else {
                    drawShortLine(canvas, i, cT);
                }
            } else {// 没有细分单位的，直接画长线
                drawLongLine(canvas, i, cT);
            }

        }

        // Fires on every redraw, whether or not the value changed.
        notifyValueChange();// 当前值发生了变化
    }

    // 当前值发生了改变
    private void notifyValueChange() {
        if (listener != null) {
            // The rounded value is written back, so the field and the callback carry the same
            // number.
            currentValue = (float) MathUtil.round(currentValue, 2);
            listener.onValueChange(currentValue);
        }
    }

    // 画短线 参数为线的中心位置
    private void drawShortLine(Canvas canvas, int count, float value) {
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(DEFAULT_SHORT_LINE_STROKE_WIDTH * density);
        // The line runs from the left padding to x = shortLineHeight and is centered within the
        // padded height.
        canvas.drawLine(getPaddingLeft() + 0, (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + getBaseUnitWidth() * count, 0 + shortLineHeight, (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + getBaseUnitWidth() * count, linePaint);
    }

    // 画长线    参数count为线的中心位置下标的确定
    private void drawLongLine(Canvas canvas, int count, float value) {

        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(DEFAULT_LONG_LINE_STROKE_WIDTH * density);
        canvas.drawLine(getPaddingLeft() + 0, (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + getBaseUnitWidth() * count, 0 + longLineHeight, (height - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop() + offset + getBaseUnitWidth() * count, linePaint);
        // The float is printed with String.valueOf, so 40 shows as "40.0"; half the height of "1"
        // is added to the baseline to center the label on its line.
        canvas.drawText(String.valueOf(value), longLineHeight + textMarginLeft * density, height / 2 + offset + getBaseUnitWidth() * count + getTextHeight(textPaint) / 2, textPaint);

    }

    // 每个基本刻度间的距离 px
    private float getBaseUnitWidth() {
        // Pixel spacing of the smallest tick; pairs with getBaseUnit, and px-to-value conversions
        // divide one by the other.
        return microUnitCount != MICRO_UNIT_ZERO ? widthPerMicroUnit : widthPerUnit;
    }

    // 每个基本刻度的单位值，有细分单位时为细分单位值
    private float getBaseUnit() {
        return microUnitCount != MICRO_UNIT_ZERO ? microUnit : unit;
    }

    // 计算控尺 最大刻度的 偏移量 --  表示刻度背景上移的最大距离，不能超过刻度开始值和结束值
    private void caculate() {
        // 将输入的数据格式化到合法的数据，即：单位刻度或者细分刻度的整数倍
        startValue = format(startValue);
        endValue = format(endValue);
        currentValue = format(currentValue);
        // The origin follows the snapped value, so moveY 0 always shows a valid tick.
        originValue = currentValue;

        // A zero unit falls back to DEFAULT_UNIT.
        if (unit == 0) unit = DEFAULT_UNIT;

        // 计算细分单位间的距离
        if (microUnitCount != MICRO_UNIT_ZERO) {
            // e.g. 200px per unit with 5 subdivisions gives 40px per tick.
            widthPerMicroUnit = (float) MathUtil.div(widthPerUnit, microUnitCount, 2);
        }

        // 计算控尺的最大偏移量，即刻度的上下偏移量限制
        maxBottomOffset = -1 * (endValue - originValue) * getBaseUnitWidth() / getBaseUnit();
        maxTopOffset = (originValue - startValue) * getBaseUnitWidth() / getBaseUnit();

        invalidate();
    }

    /**
     * 将输入的数据格式化到合法的数据，即：单位刻度或者细分刻度的整数倍
     *
     * @param value 用户设置的数来
     * @return 返回合法的数据
     */
    private float format(float value) {
        // Steps the value up to the next hundredth, tenth or whole number, depending on the base
        // unit's size, until it is a multiple of the base unit. The value never moves down, and base units of 10 or more
        // leave it unchanged. With base unit 2, 47 becomes 48; with unit 10, 47 stays 47.
        while (true) {
            if (getBaseUnit() < 0.1) {
                if (MathUtil.remainder(value, getBaseUnit()) != 0) {
                    value = (float) (Math.floor(MathUtil.mul(value, 100) + 1) / 100);
                    value = format(value);
                } else {
                    break;
                }
            } else if (getBaseUnit() < 1) {
                if (MathUtil.remainder(value, getBaseUnit()) != 0) {
                    value = (float) (Math.floor(MathUtil.mul(value, 10) + 1) / 10);
                    value = format(value);
                } else {
                    break;
                }
            } else if (getBaseUnit() < 10) {
                if (MathUtil.remainder(value, getBaseUnit()) != 0) {
                    value = (float) Math.floor(value + 1);
                    value = format(value);
                } else {
                    break;
                }
            } else {
                break;
            }

        }
        return value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        event.getX();
        float y = event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event is fed to the tracker so that the release velocity can be computed.
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                isActionUp = false;
                float dy = y - mLastY;
                // A move is applied unless it pushes past a limit: at maxTopOffset a downward drag
                // (dy > 0) is ignored, while an upward one is accepted.
                if (moveY > maxBottomOffset || dy >= 0) {
                    if (moveY < maxTopOffset || dy <= 0) {
                        moveY += dy;
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                isActionUp = false;
                // A new touch stops any fling or snap so the finger takes over.
                scroller.forceFinished(true);
                if (animator != null) animator.cancel();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release skips the mLastY update and returns false; the fling or snap continues
                // in computeScroll.
                isActionUp = true;
                needStartAnim = true;
                countVelocityTracker(event);
                return false;
        }
        // Stored for DOWN and MOVE so that the next MOVE measures its delta from here.
        mLastY = y;
        return true;
    }

    private void startAnim() {
        isCancel = false;
        // moveY is divided by the tick spacing with scale 0 and multiplied back, giving a whole
        // multiple of the spacing as the snap target.
        float t = MathUtil.mul(MathUtil.div(moveY, getBaseUnitWidth(), 0), getBaseUnitWidth());
        animator = new ValueAnimator();
        animator = ValueAnimator.ofFloat(moveY, t);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!isCancel) {
                    moveY = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                isCancel = true;
            }
        });
        animator.start();
    }


    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller.computeScrollOffset()) {// 移动结束返回false  没有结束返回true
            // The fling runs on the scroller's x axis with y fixed at 0, so dy is the change in x
            // since the last frame scaled by functionSpeed.
            float dy = (scroller.getCurrX() - mLastX) * functionSpeed();
            // Kept for next frame's delta; countVelocityTracker resets it to 0 to match the
            // fling's start x.
            mLastX = scroller.getCurrX();
            // 到达边界时停在边界处
            if (moveY <= maxBottomOffset && dy < 0) {
                moveY = maxBottomOffset;
            } else if (moveY >= maxTopOffset && dy > 0) {
                moveY = maxTopOffset;
            } else {
                moveY += dy;
                // When the fling ends this frame, the snap animation takes over.
                if (scroller.isFinished()) {
                    startAnim();
                } else {
                    postInvalidate();
                    mLastY = scroller.getFinalX();
                }
            }

        } else if (isActionUp && needStartAnim) {
            startAnim();
            needStartAnim = false;
        }
    }

    /**
     * 计算当前手势运行结束后的速率
     *
     * @param event
     */
    private void countVelocityTracker(MotionEvent event) {
        // Velocity in px per second, capped at 3000.
        velocityTracker.computeCurrentVelocity(1000, 3000);
        float velocityY = velocityTracker.getYVelocity();

        if (Math.abs(velocityY) > minvelocity) {// 大于最小速度触发惯性滑动
            mLastX = 0;
            // The vertical velocity drives the scroller's x axis from 0 with no bounds, so
            // getCurrX measures the vertical travel.
            scroller.fling(0, 0, (int) velocityY, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * Text height of "1", used to center labels vertically on their lines.
     */
    private int getTextHeight(Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds("1", 0, 1, r);
        return r.height();
    }


    /**
     * Fling distance scale: 50px of scroller travel moves moveY by 10px.
     */
    private float functionSpeed() {
        float f = 0.2f;
        return f;
    }


    private GradientDrawable createBackground() {
        float strockWidth = 1 * density;// 边框宽度
        float roundRadius = 4 * density;// 圆角半径
        int strokeColor = Color.parseColor("#EAEEEF");// 边框颜色
        int fillColor = Color.parseColor("#F7FAFF");// 填充颜色

        int w = (int) strockWidth;

        // As a side effect, padding is set to the border width on all sides except the bottom (2px
        // at density 2).
        RulerView.this.setPadding(w, w, w, 0);

        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(w, strokeColor);
        return gd;
    }

    /**
     * Source-only marker for the microUnitCount parameter; it lists no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MicroUnitMode {
    }

    // 当刻度变化时的回调值
    public interface OnValueChangeListener2 {
        /**
         * Receives the center value rounded through MathUtil.round, during drawing.
         */
        void onValueChange(float currentValue);

    }

}
