package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenia.etang.R;

/**
 * Dialog explaining the blood glucose test programme that the weekly report's suggestions refer
 * to. The texts are fixed string resources; the only action is the confirm button, which closes
 * it.
 */
public class ProgrammeNoticeDialog extends BaseDialog {

    public ProgrammeNoticeDialog(Context context) {
        super(context);
    }

    public ProgrammeNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ProgrammeNoticeDialog create() {
            final ProgrammeNoticeDialog dialog = new ProgrammeNoticeDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_programme_notice, null);
            TextView tvConfirm = (TextView) layout.findViewById(R.id.tv_confirm);
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
