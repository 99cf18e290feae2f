/*
 * Builds a one-button notice dialog: the nested Builder collects a title, a notice text, a confirm
 * label, a face style and a click listener, then create() inflates the layout, fills its views and
 * wires the confirm button. Style 0 picks the smile image, the green header and the green button
 * text, and every other value picks the cry image, the pink header and the second color. Each
 * setter returns the same Builder, so calls can be chained before create().
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;

public class StyleNoticeDialog extends BaseDialog {

    public StyleNoticeDialog(Context context) {
        this(context, 0);
    }

    public StyleNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;

        private String titleText;
        private String noticeText;
        private String confirmText;
        private String cancelText;
        /**
         * Only the value 0 is tested, so every other value, not just 1, selects the cry look.
         */
        private int style;// 0: smile 1. cry
        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setNoticeText(String noticeText) {
            this.noticeText = noticeText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /**
         * @param style 0: smile 1. cry
         */
        public Builder setFaceStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setPositiveClickListener(View.OnClickListener positiveClickListener) {
            this.positiveClickListener = positiveClickListener;
            return this;
        }

        public StyleNoticeDialog create() {

            // create() always passes this fixed theme, so the builder path never reaches the
            // constructor with theme 0.
            final StyleNoticeDialog snDialog = new StyleNoticeDialog(context, R.style.Theme_AlertBox_Dialog);

            ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_style_notice, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            TextView tvNotice = (TextView) layout.findViewById(R.id.tv_notice);
            ImageView ivFace = (ImageView) layout.findViewById(R.id.iv_face);
            TextView tvConfirm = (TextView) layout.findViewById(R.id.tv_confirm);

            tvTitle.setText(titleText);
            tvNotice.setText(noticeText);
            ivFace.setImageResource(style == 0 ? R.drawable.smile : R.drawable.cry);
            ((ViewGroup) ivFace.getParent()).setBackgroundResource(style == 0 ? R.drawable.shape_round_top_solid_gradient_green_r5 : R.drawable.shape_round_top_solid_gradient_pink_r5);
            // A null or empty confirmText leaves the label the layout already defines.
            if (!TextUtils.isEmpty(confirmText))
                tvConfirm.setText(confirmText);
            tvConfirm.setTextColor(style == 0 ? Color.parseColor("#01AE42") : Color.parseColor("#F65A53"));
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the listener runs, and the listener receives
                    // the button view, not the dialog.
                    snDialog.dismiss();
                    if (null != positiveClickListener) positiveClickListener.onClick(view);
                }
            });

            // Closing by an outside tap skips the positive listener entirely.
            snDialog.setCanceledOnTouchOutside(true);
            snDialog.setContentView(layout);
            return snDialog;
        }
    }
}
