// Stand-in for ch.ielse SwitchView: a drawn on/off switch that flips on a tap and then calls its click listener.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A tap flips isOpened() first, so the OnClickListener already reads the new state. */
public class SwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean opened;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /**
     * The knob jumps at once and the colors are fixed, with no layout attributes read; ch.ielse
     * SwitchView animates the switch and takes its colors and its starting state from its
     * attributes.
     */
    @Override
    public boolean performClick() {
        setOpened(!opened);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2;
        rect.set(left, top, left + w, top + h);
        paint.setColor(opened ? 0xff4ebb7f : 0xffe3e3e3);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float inset = h * 0.08f;
        float cx = opened ? left + w - radius : left + radius;
        paint.setColor(0xffffffff);
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
