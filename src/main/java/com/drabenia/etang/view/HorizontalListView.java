/*
 * Children always form an unbroken run of adapter positions from firstPosition, placed left to
 * right from firstLeft. scrollContentBy is the one routine that moves firstLeft, fetches views at
 * either edge through addChild, pools views that left the screen in recycled, holds the content
 * within its ends, and lays the children out. A drag calls it directly from the gesture detector,
 * a fling feeds it deltas from the OverScroller in computeScroll, and onLayout calls it with 0.
 * When dataChanged is set, onLayout first drops all children so they are fetched again from the
 * adapter.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.LinkedList;

/**
 * List that lays its items out in one row and scrolls sideways (drag and fling). Only the items
 * in view exist as child views; the ones that scroll out are reused. A tap on an item goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Adapter position of the leftmost child, and that child's left edge (0 or less).
     */
    private int firstPosition;
    private int firstLeft;
    /**
     * Views taken out of the layout for reuse. poll hands the oldest one to adapter.getView as
     * convertView, or null when the pool is empty. Views of every position share one pool.
     */
    private LinkedList<View> recycled = new LinkedList<>();
    /**
     * Set by the observer and setAdapter so the next onLayout rebuilds all children.
     */
    private boolean dataChanged;

    /**
     * Used only for flings. Its x starts at 0 on each fling, and only the change between frames
     * moves the content.
     */
    private OverScroller scroller;
    private int lastFlingX;
    private GestureDetector gestureDetector;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A plain change keeps the scroll position; onInvalidated below returns to the first
            // item.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            firstPosition = 0;
            firstLeft = 0;
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling, and returning true is what makes the detector
                // report the later scroll, fling and tap.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once dragging, the parent may not take the gesture; onTouchEvent allows it again
                // on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so a finger moving left gives a
                // positive value, which moves the content left.
                scrollContentBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastFlingX = 0;
                // The velocity is negated so a leftward fling gives growing x, matching
                // scrollContentBy. The bounds are wide, so the list's ends stop the fling through
                // computeScroll instead.
                scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Child index i stands for adapter position firstPosition + i, because the
                        // children form an unbroken run.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        firstPosition = 0;
        firstLeft = 0;
        // Old children came from the previous adapter, so they are dropped instead of pooled.
        removeAllViewsInLayout();
        recycled.clear();
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the row takes the height of its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Item 0 is measured only to size the row; it then goes into recycled, so the next
            // addChild can reuse it.
            View child = adapter.getView(0, recycled.poll(), this);
            measureChild(child, MeasureSpec.UNSPECIFIED);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycled.add(child);
            // Under an at-most spec of 200 px, an item 250 px tall with no padding gives 200.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        // A size change also forces a rebuild, because children were measured to the old height in
        // addChild.
        if (dataChanged || changed) {
            // Rebuilds every child from the current position, e.g. after notifyDataSetChanged.
            for (int i = 0; i < getChildCount(); i++) {
                recycled.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            // Keeps firstPosition a valid index when the data shrank.
            if (firstPosition >= adapter.getCount()) {
                firstPosition = 0;
                firstLeft = 0;
            }
            dataChanged = false;
        }
        // dx 0 fills, trims and lays out the children without moving them.
        scrollContentBy(0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int dx = x - lastFlingX;
            lastFlingX = x;
            // The fling ends as soon as scrollContentBy reports that an end stopped it.
            if (!scrollContentBy(dx)) {
                scroller.forceFinished(true);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return handled;
    }

    /**
     * Moves the content left by dx px (right for a negative dx), adding and dropping children at
     * the edges, and keeps the content within its ends.
     *
     * @return false when an end stopped the move
     */
    private boolean scrollContentBy(int dx) {
        int count = adapter == null ? 0 : adapter.getCount();
        // With no items, or before the first layout, there is nothing to move; the false result
        // also ends a running fling.
        if (count == 0 || getWidth() == 0) {
            return false;
        }
        // width is the x of the content's right edge, inside the padding.
        int width = getWidth() - getPaddingRight();
        firstLeft -= dx;
        boolean moved = true;

        // Children gone past the left edge.
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= getPaddingLeft()
                && firstPosition < count - 1) {
            // The firstPosition < count - 1 test keeps the last item, so a fast fling past the end
            // still leaves one child.
            firstLeft += getChildAt(0).getMeasuredWidth();
            recycled.add(getChildAt(0));
            removeViewInLayout(getChildAt(0));
            firstPosition++;
        }
        if (getChildCount() == 0) {
            // Seeds the row with item firstPosition when no child is left, so the loops below have
            // a starting point.
            addChild(firstPosition, 0);
        }
        // Space opened on the left.
        while (firstLeft > getPaddingLeft() && firstPosition > 0) {
            firstPosition--;
            // Inserting at index 0 keeps child order equal to position order.
            View child = addChild(firstPosition, 0);
            firstLeft -= child.getMeasuredWidth();
        }
        // The left end is reached and the content is pinned to the left padding. moved turns
        // false, ending a fling, unless this was a dx 0 call.
        if (firstPosition == 0 && firstLeft > getPaddingLeft()) {
            firstLeft = getPaddingLeft();
            moved = dx == 0;
        }
        // Space opened on the right.
        int right = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        // Adds items on the right until they pass the right edge or the items run out.
        while (right < width && firstPosition + getChildCount() < count) {
            View child = addChild(firstPosition + getChildCount(), -1);
            right += child.getMeasuredWidth();
        }
        // The last item may not end left of the right edge, unless all items fit.
        if (firstPosition + getChildCount() == count && right < width) {
            // Pulls the content right so the last item ends at the right edge. When item 0 is
            // shown, the shift stops at the left padding, so items that all fit stay at the left.
            // For example, width 1000, right 900, firstLeft -50 and no padding give min(100, 50) =
            // 50.
            int shift = width - right;
            if (firstPosition == 0) {
                shift = Math.min(shift, getPaddingLeft() - firstLeft);
            }
            if (shift > 0) {
                firstLeft += shift;
                right += shift;
                moved = dx == 0;
                // The shift can open space on the left, which is filled with earlier items.
                while (firstLeft > getPaddingLeft() && firstPosition > 0) {
                    firstPosition--;
                    View child = addChild(firstPosition, 0);
                    firstLeft -= child.getMeasuredWidth();
                }
            }
        }
        // Children gone past the right edge.
        while (getChildCount() > 1 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
            // Drops children that start at or right of the right edge, always keeping at least
            // one.
            View last = getChildAt(getChildCount() - 1);
            right -= last.getMeasuredWidth();
            recycled.add(last);
            removeViewInLayout(last);
        }

        int left = firstLeft;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets its measured size, with its top at the top padding.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        invalidate();
        return moved;
    }

    private View addChild(int position, int index) {
        // The pooled view may come from any position, so the adapter must rebind it fully.
        View child = adapter.getView(position, recycled.poll(), this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Items without params get wrap width and match height.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The InLayout variant adds the child without asking for a new layout, since this runs
        // during layout and scrolling.
        addViewInLayout(child, index, params, true);
        // Every item is forced to the content height unless its params give an exact height, as
        // measureChild does.
        measureChild(child, MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        return child;
    }

    private void measureChild(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Only a positive params.width gives an exact width. MATCH_PARENT and WRAP_CONTENT are
        // negative, so they both get unspecified, and the item takes its natural width.
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, heightSpec);
    }
}
