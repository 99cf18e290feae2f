/*
 * Builds an upgrade notice dialog showing a title, a message with a minimum height, a close icon
 * and a download action. The Builder stores the options, and create() inflates the layout and
 * connects the views. The close icon only dismisses the dialog, while the download action first
 * runs the optional callback and then dismisses.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

/**
 * 更新信息弹框
 */

public class UpgradeNoticeDialog extends BaseDialog{
    public UpgradeNoticeDialog(Context context) {
        super(context);
    }

    public UpgradeNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private String titleText;

        private String message;
        private Context context;

        private View.OnClickListener onDownLoadListener;

        /**
         * The default of 60 is converted with Quicker.dp2px in create() before it is used as the
         * message's minimum height.
         */
        private int minHeight = 60;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageMinHeight(int minHeight){
            this.minHeight = minHeight;
            return this;
        }


        public Builder setOnDownloadListener(View.OnClickListener onDownLoadListener) {
            this.onDownLoadListener = onDownLoadListener;
            return this;
        }


        public UpgradeNoticeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpgradeNoticeDialog dialog = new UpgradeNoticeDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_upgrade_notice, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) layout.findViewById(R.id.tv_message);

            tvMessage.setMinHeight(Quicker.dp2px(context,minHeight));

            TextView tvDownLoad = (TextView) layout.findViewById(R.id.tv_download);
            ImageView ivCancel = (ImageView) layout.findViewById(R.id.iv_cancel);

            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Unlike the close icon, this runs the callback before dismissing the dialog.
            tvDownLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDownLoadListener != null) {
                        onDownLoadListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            // A null title leaves the layout's own title text in place, but the message is always
            // set, even when it is null.
            if (titleText != null){
                tvTitle.setText(titleText);
            }
            tvMessage.setText(message);
            // The content spans the full window width, and its height wraps the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }
    }
}
