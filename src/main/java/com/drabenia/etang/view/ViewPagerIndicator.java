package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of equal-width tab titles tied to a ViewPager. The current tab's title is highlighted and a
 * short line under it follows the pager while it scrolls; tapping a title switches the page.
 * Optional vertical dividers separate the titles. Set the colours and sizes before
 * setTabItemDatas, then call setViewPager.
 */
public class ViewPagerIndicator extends LinearLayout {
    private float density;

    private int textNormalColor = Color.GRAY;
    private int textNormalSize = 16;
    private int textHighlightColor = Color.BLACK;
    private int textHighlightSize = 16;

    /**
     * Sizes in px, given in dp by the setters. A divider width of 0 means no dividers.
     */
    private float bottomLineHeight;
    private float bottomLineWidth;
    private float dividerWidth;
    private float dividerPadding;
    private Paint bottomLinePaint;
    private Paint dividerPaint;

    private ViewPager viewPager;
    private PageChangeListener pageChangeListener;
    /**
     * selectedPosition drives the title colours; scrollPosition and scrollOffset place the line
     * while the pager moves (scrollPosition is the page left of the line).
     */
    private int selectedPosition;
    private int scrollPosition;
    private float scrollOffset;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        bottomLineHeight = 2 * density;
        bottomLineWidth = 60 * density;
        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * @param size text size in sp
     */
    public void setTextNormalClolr(int color, int size) {
        this.textNormalColor = color;
        this.textNormalSize = size;
        refreshTabs();
    }

    /**
     * The highlight colour is used for the current title and for the line under it.
     *
     * @param size text size in sp
     */
    public void setTextHighlightClolr(int color, int size) {
        this.textHighlightColor = color;
        this.textHighlightSize = size;
        refreshTabs();
    }

    /**
     * @param width   divider width in dp
     * @param padding gap in dp left above and below each divider
     * @param color   divider colour
     */
    public void setDivider(float width, int padding, int color) {
        this.dividerWidth = width * density;
        this.dividerPadding = padding * density;
        dividerPaint.setColor(color);
        dividerPaint.setStrokeWidth(dividerWidth);
        invalidate();
    }

    /**
     * @param height in dp
     */
    public void setBottomLineHeight(int height) {
        this.bottomLineHeight = height * density;
        invalidate();
    }

    /**
     * @param width in dp; it is capped at the tab width when drawn
     */
    public void setBottomLineWidth(int width) {
        this.bottomLineWidth = width * density;
        invalidate();
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Replaces the tabs with one title per entry.
     */
    public void setTabItemDatas(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tv = new TextView(getContext());
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tv.setLayoutParams(lp);
            tv.setGravity(Gravity.CENTER);
            tv.setText(titles.get(i));
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            addView(tv);
        }
        refreshTabs();
    }

    /**
     * Ties the indicator to the pager and shows page position on both.
     */
    public void setViewPager(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                refreshTabs();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        selectedPosition = position;
        scrollPosition = position;
        scrollOffset = 0;
        viewPager.setCurrentItem(position);
        refreshTabs();
    }

    private void refreshTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            boolean selected = i == selectedPosition;
            tv.setTextColor(selected ? textHighlightColor : textNormalColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? textHighlightSize : textNormalSize);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) return;
        if (dividerWidth > 0) {
            for (int i = 1; i < count; i++) {
                float x = getChildAt(i).getLeft();
                canvas.drawLine(x, dividerPadding, x, getHeight() - dividerPadding, dividerPaint);
            }
        }
        View tab = getChildAt(Math.min(scrollPosition, count - 1));
        float tabWidth = tab.getWidth();
        float lineWidth = Math.min(bottomLineWidth, tabWidth);
        float left = tab.getLeft() + (tabWidth - lineWidth) / 2 + scrollOffset * tabWidth;
        bottomLinePaint.setColor(textHighlightColor);
        canvas.drawRect(left, getHeight() - bottomLineHeight, left + lineWidth, getHeight(), bottomLinePaint);
    }

    /**
     * Mirror of the pager's page change callbacks.
     */
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
