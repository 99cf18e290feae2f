package com.drabenia.etang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * Common superclass of the app's dialogs. The window is sized to 86% of the display width once it
 * is attached; subclasses that want another width override onAttachedToWindow and set their own.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        WindowManager manager = window == null ? null : window.getWindowManager();
        if (manager == null) return;
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * 0.86f); // 设置宽度
        window.setAttributes(lp);
    }
}
