package com.drabenia.etang.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common superclass of the app's dialogs; each sets its own theme, content and size.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
