package com.drabenia.etang.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window the content is not resized when the soft keyboard shows (Android issue
 * 5497). This resizes it to the visible area and tells the app when the keyboard shows or hides,
 * with the broadcast "ACTION_KEYBOARD_STATE" and its "state" extra "visible" or "hidden".
 */
public class AndroidBug5497Workaround {
    private final Activity activity;
    private final View childOfContent;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        params = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow == usableHeightPrevious) return;
        int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
        boolean keyboardShown = usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4;
        params.height = keyboardShown ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
        if (usableHeightPrevious != 0)
            activity.sendBroadcast(new Intent("ACTION_KEYBOARD_STATE").putExtra("state", keyboardShown ? "visible" : "hidden"));
        childOfContent.requestLayout();
        usableHeightPrevious = usableHeightNow;
    }
}
