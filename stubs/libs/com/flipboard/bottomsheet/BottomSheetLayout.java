// Stand-in for Flipboard bottomsheet BottomSheetLayout: a FrameLayout that shows a sheet view over its content from the bottom.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layout's own children are its content. showWithSheetView adds a dimmed cover (a tap on it
 * dismisses the sheet) and the sheet at the bottom, at most two thirds of the height; the sheet
 * is shown at once, without a slide animation.
 */
public class BottomSheetLayout extends FrameLayout {
    private View dimView;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWithSheetView(View sheetView) {
        if (this.sheetView != null) {
            dismissSheet();
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(0x80000000);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.sheetView = sheetView;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        addView(sheetView, lp);
        sheetView.setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (sheetView != null) {
            int max = MeasureSpec.getSize(heightMeasureSpec) * 2 / 3;
            ViewGroup.LayoutParams lp = sheetView.getLayoutParams();
            sheetView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
            lp.height = max > 0 && sheetView.getMeasuredHeight() >= max ? max : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        removeView(dimView);
        sheetView = null;
        dimView = null;
    }
}
