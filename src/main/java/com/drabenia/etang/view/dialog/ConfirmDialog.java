/*
 * Builds a confirmation dialog with an optional title, a message and up to two buttons, configured
 * through a chained Builder. create(flag) reads a bit mask: bit 1 keeps the confirm button and bit
 * 2 keeps the cancel button. A missing bit hides that button along with the divider line. Each
 * kept button dismisses the dialog and then calls its optional listener. The message area gets a
 * dp minimum height and dp padding.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

/**
 * 用法参考{@link Builder}
 */

public class ConfirmDialog extends BaseDialog {

    /**
     * These are bit values for create(flag), combined by addition or OR. They differ from
     * DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), which are the values the
     * click listeners receive.
     */
    public static final int BUTTON_POSITIVE = 1;//对话框上正向的按钮
    public static final int BUTTON_NEGATIVE = 2;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener onConfirmListener, onCancelListener;
        private String titleText;
        private String message;
        private String confirmText, cancelText;
        /**
         * Both sizes are in sp, applied with TypedValue.COMPLEX_UNIT_SP.
         */
        private int messageTextSize = 16, titleTextSize = 18;
        private int messageGravity = Gravity.CENTER;
        private int minHeight = 120;
        /**
         * Top and bottom message padding in dp; both stay 0 until setPaddingTopAndBottom is
         * called, while the side padding is fixed at 10 dp.
         */
        private int paddingTop,paddingBottom;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String title) {
            this.titleText = title;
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

        /**
         * 设置内容区域最小高度
         * @param height 高度 单位dp
         */
        public Builder setMessageMinHeight(int height) {
            this.minHeight = height;
            return this;
        }

        public Builder setPaddingTopAndBottom(int top,int bottom) {
            this.paddingTop = top;
            this.paddingBottom = bottom;
            return this;
        }

        public ConfirmDialog create() {

            // 1 + 2 = 3 sets both bits, so both buttons are shown.
            return create(BUTTON_POSITIVE + BUTTON_NEGATIVE);

        }

        public ConfirmDialog create(int flag) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConfirmDialog dialog = new ConfirmDialog(context,
                    R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_alert_box, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            View vLine = layout.findViewById(R.id.v_title_line);
            TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);
            // minHeight is in dp, 120 by default, and is converted for the current screen before
            // use.
            tvMessage.setMinHeight(Quicker.dp2px(context,minHeight));
            tvMessage.setPadding(Quicker.dp2px(context,10.0F),Quicker.dp2px(context,paddingTop),
                    Quicker.dp2px(context,10.0F),Quicker.dp2px(context,paddingBottom));
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            View vLeftLine = layout.findViewById(R.id.line_button_divider);
            Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);

            // An empty or null title hides the title text and its divider. Otherwise the title
            // size is applied in sp, while its color stays as the layout defines it.
            if (TextUtils.isEmpty(titleText)) {
                tvTitle.setVisibility(View.GONE);
                vLine.setVisibility(View.GONE);
            } else {
                tvTitle.setText(titleText);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            }
            tvMessage.setText(message);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            // New LinearLayout params replace the ones from the layout, giving width match_parent
            // and height wrap_content. messageGravity therefore places the view in its parent as
            // well as aligning the text inside it.
            LinearLayout.LayoutParams tvMLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvMLp.gravity = messageGravity;
            tvMessage.setLayoutParams(tvMLp);
            tvMessage.setGravity(messageGravity);

            // For example, flag 1 gives 1 & 1 == 1, so confirm is wired, while 1 & 2 == 0 hides
            // cancel and the divider. Flag 3 keeps both buttons, and flag 0 hides both.
            if ((flag & BUTTON_POSITIVE) == BUTTON_POSITIVE) {
                //默认确定按钮
                if (confirmText != null) {
                    btnConfirm.setText(confirmText);
                }
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the listener runs, and the listener
                        // receives the dialog itself.
                        dialog.dismiss();
                        if (onConfirmListener != null) {
                            onConfirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                btnConfirm.setVisibility(View.GONE);
                // The divider is hidden whenever either button is hidden.
                vLeftLine.setVisibility(View.GONE);
            }
            if ((flag & BUTTON_NEGATIVE) == BUTTON_NEGATIVE) {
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
            } else {
                btnCancel.setVisibility(View.GONE);
                vLeftLine.setVisibility(View.GONE);
            }
            // A touch outside the dialog cancels it without calling either listener.
            dialog.setCanceledOnTouchOutside(true);

            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }
    }
}
