/*
 * Builds a non-cancelable dialog showing download progress as a bar, a percentage and a
 * "progress/max kb" label. The Builder keeps references to the progress views after create(). The
 * caller can then call setProgress and setMax followed by updateProgress to refresh the dialog
 * already on screen. Once attached to a window, the dialog sets its width to 76% of the display
 * width.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabenia.etang.R;

/**
 * 更新进度弹框
 */

public class UpgradeProgressDialog extends BaseDialog {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The method returns early when there is no window or window manager, leaving the width
        // unchanged.
        WindowManager manager = getWindow() == null ? null : getWindow().getWindowManager();
        if (manager == null) return;
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is truncated to an int; for example, a 1080-pixel display gives 820 (from
        // 820.8).
        lp.width = (int)(display.getWidth() * 0.76f);
        getWindow().setAttributes(lp);
    }

    public UpgradeProgressDialog(Context context) {
        super(context, 0);
    }

    public UpgradeProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private String titleText;

        private int progress;
        private int max;
        private Context context;

        /**
         * These stay null until create() runs; updateProgress relies on progressBar being null to
         * skip work before create().
         */
        ProgressBar progressBar;
        TextView tvPercent;
        TextView tvProgress;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }


        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        /**
         * The method does nothing before create() or while max is 0, which prevents division by
         * zero. Otherwise, progress 512 with max 2048 shows "25%" (integer division truncates) and
         * "512/2048kb". Because progress * 100 uses int arithmetic, it goes beyond the int range
         * once progress exceeds 21474836.
         */
        public Builder updateProgress(){
            if (progressBar != null && max != 0){
                progressBar.setProgress(progress);
                progressBar.setMax(max);
                tvPercent.setText((progress * 100 / max) + "%");
                tvProgress.setText(String.format("%s/%skb",progress,max));
            }
            return this;
        }



        public UpgradeProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpgradeProgressDialog dialog = new UpgradeProgressDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_upgrade_progress, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            progressBar = (ProgressBar) layout.findViewById(R.id.pb);
            tvPercent = (TextView) layout.findViewById(R.id.tv_percent);
            tvProgress = (TextView) layout.findViewById(R.id.tv_progress);

            tvTitle.setText(titleText);

            // This shows the initial values; with the default max of 0, the views keep their
            // layout contents.
            updateProgress();

            // Touches outside the dialog do not close it, so it stays visible until the caller
            // dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }
    }
}
