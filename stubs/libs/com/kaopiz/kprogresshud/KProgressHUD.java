// Stand-in for KProgressHUD: a dialog with a spinning progress indicator and an optional label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD extends Dialog {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final TextView labelView;

    private KProgressHUD(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setMinimumWidth(100 * dp);
        box.setMinimumHeight(100 * dp);
        box.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(10 * dp);
        box.setBackground(background);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        box.addView(spinner);
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setVisibility(View.GONE);
        labelView.setPadding(0, 8 * dp, 0, 0);
        box.addView(labelView);
        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the spinning style exists here, and it is what the dialog shows. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /** 0 (no dimming) to 1 (black) for the screen behind the dialog. */
    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
        return this;
    }

    /** Whether Back closes the dialog. */
    public KProgressHUD setCancellable(boolean cancellable) {
        setCancelable(cancellable);
        setCanceledOnTouchOutside(false);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        labelView.setText(label);
        labelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }
}
