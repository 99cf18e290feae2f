/*
 * Builds a notice dialog with a title, a picture, a justified message, and confirm and cancel
 * buttons, all configured through a chained Builder. The setters only store values. create
 * inflates the layout and applies those values with fixed dp padding and a dp minimum height. It
 * wires both buttons so that each click dismisses the dialog before calling the optional listener.
 * Button labels left unset keep the text from the layout, and a touch outside the dialog cancels
 * it.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.JustifyTextView;

public class BldGluNoticeDialog extends BaseDialog {

    /**
     * The button clicks report the DialogInterface constants BUTTON_POSITIVE (-1) and
     * BUTTON_NEGATIVE (-2), not these values.
     */
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;

    public BldGluNoticeDialog(Context context) {
        super(context);
    }

    public BldGluNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener onConfirmListener, onCancelListener;
        private String titleText;
        /**
         * When this is null the title keeps its color from the layout; only a non-null value is
         * applied.
         */
        private Integer titleColor;
        private String message;
        private String confirmText, cancelText;
        /**
         * Both sizes are in sp: the message size goes through COMPLEX_UNIT_SP, and the title size
         * goes through TextView.setTextSize(float), which also uses sp.
         */
        private int messageTextSize = 14, titleTextSize = 18;
        private int messageGravity = Gravity.CENTER;
        /**
         * This is the minimum message height in dp, converted with Quicker.dp2px in create; no
         * setter changes it.
         */
        private int minHeight = 60;
        /**
         * If setPicRes is never called this stays 0, and 0 is passed to setImageResource
         * unchanged.
         */
        private int resId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String title) {
            this.titleText = title;
            return this;
        }

        public Builder setTitleColor(Integer color) {
            this.titleColor = color;
            return this;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Takes a string resource id and stores its text, cast to String.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setPicRes(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder setTitleTextSize(int textSize) {
            this.titleTextSize = textSize;
            return this;
        }

        public Builder setMessageTextSize(int messageTextSize) {
            this.messageTextSize = messageTextSize;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setPositive(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setNegative(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public BldGluNoticeDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final BldGluNoticeDialog dialog = new BldGluNoticeDialog(context,
                    R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_bld_glu_notice, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            ImageView ivPic = (ImageView) layout.findViewById(R.id.iv_pic);
            JustifyTextView tvMessage = (JustifyTextView) layout.findViewById(R.id.tv_message);
            // The message is at least minHeight (60 dp) tall, so a short text still takes up a
            // fixed block of space.
            tvMessage.setMinHeight(Quicker.dp2px(context,minHeight));
            // Left and right padding are 18 dp, top padding is 10 dp and bottom padding is 20 dp,
            // each converted to pixels for the current screen.
            tvMessage.setPadding(Quicker.dp2px(context,18.0F),Quicker.dp2px(context,10.0F),
                    Quicker.dp2px(context,18.0F),Quicker.dp2px(context,20.0F));
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            View vLeftLine = layout.findViewById(R.id.line_button_divider);
            Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);

            tvTitle.setText(titleText);
            tvTitle.setTextSize(titleTextSize);
            if (titleColor != null) {
                tvTitle.setTextColor(titleColor);
            }
            ivPic.setImageResource(resId);
            tvMessage.setText(message);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            // New LinearLayout params replace the ones from the layout, giving width match_parent
            // and height wrap_content. messageGravity is then applied both to the view's position
            // in its parent and to the text inside the view.
            LinearLayout.LayoutParams tvMLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvMLp.gravity = messageGravity;
            tvMessage.setLayoutParams(tvMLp);
            tvMessage.setGravity(messageGravity);

            // A null value keeps the button label from the layout; the same rule applies to
            // cancelText below.
            if (confirmText != null) {
                btnConfirm.setText(confirmText);
            }
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and the listener receives
                    // the dialog itself as its DialogInterface.
                    dialog.dismiss();
                    if (onConfirmListener != null) {
                        onConfirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            if (cancelText != null) {
                btnCancel.setText(cancelText);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (onCancelListener != null) {
                        onCancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });

            // A touch outside the dialog cancels it without calling either button listener.
            dialog.setCanceledOnTouchOutside(true);

            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }
    }
}
