/*
 * Draws one month as a grid: row 0 holds seven week-day names, and each row below holds one row of
 * info from DPCManager.obtainDPInfo, leaving null cells blank. setDate loads the grid and clears
 * the selection. onTouchEvent maps a finger lift to a cell, toggles that day's date string in
 * selected, redraws, and hands the listener a copy of the list. The display flags and
 * setIsSelChangeColor only change how days are drawn. cellRect writes the shared cell rectangle,
 * and drawDay and drawText read it, so cellRect must run for a cell before anything is drawn
 * there.
 */
package com.drabenia.etang.util.calender;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar drawn in code: a row of week-day names (DPLManager) above the weeks of the
 * month (DPCManager). Days DPCManager lists as decorated get the DPDecor background; tapping a
 * day selects or deselects it. Colours come from DPTManager's theme at draw time.
 */
public class DatePicker2 extends View {

    /**
     * Year and month (1-12) of the shown grid; together with a day number they build the date
     * strings kept in selected.
     */
    private int year;
    private int month;
    /**
     * One array of seven per row of the month; null entries are neither drawn nor tappable.
     */
    private DPInfo[][] info;

    private DPDecor decor;
    private DatePicker.OnDateSelectedListener onDateSelectedListener;
    /**
     * Dates turned on by taps, in tap order; the remove-then-add toggle in onTouchEvent keeps each
     * date in the list at most once.
     */
    private final List<String> selected = new ArrayList<>();

    private boolean todayDisplay = true;
    private boolean holidayDisplay = true;
    private boolean festivalDisplay = true;
    private boolean deferredDisplay = true;
    private boolean isSelChangeColor;
    private int selColor;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cell = new Rect();
    private final float density;

    public DatePicker2(Context context) {
        this(context, null);
    }

    public DatePicker2(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives the 1-12 month that setDate expects.
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    /**
     * Shows the given month (1-12) and clears the selection.
     */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        // The number of rows can differ from month to month.
        info = DPCManager.getInstance().obtainDPInfo(year, month);
        selected.clear();
        // requestLayout is needed because the measured height depends on the number of rows;
        // invalidate alone would keep the old height.
        requestLayout();
        invalidate();
    }

    public void setDPDecor(DPDecor decor) {
        this.decor = decor;
        invalidate();
    }

    public void setOnDateSelectedListener(DatePicker.OnDateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setTodayDisplay(boolean display) {
        this.todayDisplay = display;
        invalidate();
    }

    public void setHolidayDisplay(boolean display) {
        this.holidayDisplay = display;
        invalidate();
    }

    public void setFestivalDisplay(boolean display) {
        this.festivalDisplay = display;
        invalidate();
    }

    public void setDeferredDisplay(boolean display) {
        this.deferredDisplay = display;
        invalidate();
    }

    /**
     * When change is true, the numbers of selected and decorated days are drawn in color instead
     * of the theme's day colour.
     */
    public void setIsSelChangeColor(boolean change, int color) {
        this.isSelChangeColor = change;
        this.selColor = color;
        invalidate();
    }

    private int rows() {
        // The week-day names take one row above the weeks.
        return info.length + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells are 80% as tall as they are wide, and width / 7 is an integer division done first:
        // a width of 1080 gives 154, then 123.2, cut to 123 px, so 5 weeks want 123 * 6 = 738 px.
        // resolveSize lets an exact or at-most parent spec change that.
        int cellHeight = (int) (width / 7 * 0.8f);
        setMeasuredDimension(width, resolveSize(cellHeight * rows(), heightMeasureSpec));
    }

    private void cellRect(int row, int column) {
        // Both sizes are integer divisions, so up to 6 px at the right edge fall outside every
        // cell.
        int w = getWidth() / 7;
        int h = getHeight() / rows();
        cell.set(column * w, row * h, (column + 1) * w, (row + 1) * h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DPTheme theme = DPTManager.getInstance().getTheme();
        canvas.drawColor(theme.colorBG());
        paint.setTextAlign(Paint.Align.CENTER);

        // The loop reads indices 0 to 6, so titleWeek must return at least seven names.
        String[] week = DPLManager.getInstance().titleWeek();
        paint.setTextSize(12 * density);
        for (int i = 0; i < 7; i++) {
            cellRect(0, i);
            paint.setColor(i == 0 || i == 6 ? theme.colorWeekend() : theme.colorG());
            drawText(canvas, week[i], cell.centerY());
        }

        // Row r of info is drawn in grid row r + 1, below the names.
        for (int row = 0; row < info.length; row++) {
            for (int column = 0; column < 7; column++) {
                DPInfo day = info[row][column];
                if (day != null) {
                    cellRect(row + 1, column);
                    drawDay(canvas, theme, day);
                }
            }
        }
    }

    private void drawDay(Canvas canvas, DPTheme theme, DPInfo day) {
        // The circles span 80% of the cell's shorter side.
        float radius = Math.min(cell.width(), cell.height()) * 0.4f;
        // Whether a day is selected is checked by rebuilding its date string from year, month and
        // strG, so strG must parse as an integer.
        boolean isSelected = selected.contains(DPCManager.dateOf(year, month, Integer.parseInt(day.strG)));

        // Layers are painted in order: holiday fill, decor background, then the selection or today
        // circle, then the deferred dot, then the text. A selected day hides the today circle.
        if (holidayDisplay && day.isHoliday) {
            paint.setColor(theme.colorHoliday());
            canvas.drawRect(cell, paint);
        }
        if (day.isDecorBG && decor != null) {
            decor.drawDecorBG(canvas, cell, paint);
        }
        if (isSelected) {
            paint.setColor(theme.colorBGCircle());
            canvas.drawCircle(cell.centerX(), cell.centerY(), radius, paint);
        } else if (todayDisplay && day.isToday) {
            paint.setColor(theme.colorToday());
            canvas.drawCircle(cell.centerX(), cell.centerY(), radius, paint);
        }
        // Only DPCNTheme has a deferred colour. The dot has radius radius / 4 and its centre is
        // radius / 3 in from the cell's right and top edges.
        if (deferredDisplay && day.isDeferred && theme instanceof DPCNTheme) {
            paint.setColor(((DPCNTheme) theme).colorDeferred());
            canvas.drawCircle(cell.right - radius / 3, cell.top + radius / 3, radius / 4, paint);
        }

        // Alignment is set again because decor.drawDecorBG receives the shared paint.
        paint.setTextAlign(Paint.Align.CENTER);
        boolean showFestival = festivalDisplay && day.isFestival && day.strF != null;
        if (isSelChangeColor && (isSelected || (day.isDecorBG && decor != null))) {
            paint.setColor(selColor);
        } else if (day.isWeekend) {
            paint.setColor(theme.colorWeekend());
        } else {
            paint.setColor(theme.colorG());
        }
        paint.setTextSize(14 * density);
        // With a festival label, the day number moves up by a sixth of the cell and the label goes
        // a quarter below the centre. For a 123 px cell, the number sits at centre - 20.5 and the
        // label at centre + 30.75.
        drawText(canvas, day.strG, showFestival ? cell.centerY() - cell.height() / 6f : cell.centerY());
        if (showFestival) {
            paint.setColor(theme.colorF());
            paint.setTextSize(9 * density);
            drawText(canvas, day.strF, cell.centerY() + cell.height() / 4f);
        }
    }

    /**
     * Draws text centred horizontally in the current cell, its middle on centerY.
     */
    private void drawText(Canvas canvas, String text, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so subtracting their mean moves the baseline
        // until the middle of the glyphs lies on centerY.
        canvas.drawText(text, cell.centerX(), centerY - (fm.ascent + fm.descent) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // One is subtracted for the name row. With a height of 738 and 6 rows, each row is 123 px:
        // y = 300 gives 2 - 1 = 1, the second week.
        int row = (int) (event.getY() / (getHeight() / rows())) - 1;
        int column = (int) (event.getX() / (getWidth() / 7));
        // Taps on the name row, outside the grid or on a null cell are consumed but change
        // nothing.
        if (row < 0 || row >= info.length || column < 0 || column > 6 || info[row][column] == null) {
            return true;
        }
        String date = DPCManager.dateOf(year, month, Integer.parseInt(info[row][column].strG));
        // remove returns false when the date was absent, so the same tap either deselects or
        // selects.
        if (!selected.remove(date)) {
            selected.add(date);
        }
        invalidate();
        if (onDateSelectedListener != null) {
            // The listener gets a copy, so it cannot change the view's own list.
            onDateSelectedListener.onDateSelected(new ArrayList<>(selected));
        }
        return true;
    }

}
