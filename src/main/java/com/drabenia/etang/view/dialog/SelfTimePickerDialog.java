package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.drabenia.etang.R;

import java.util.Calendar;

/**
 * Dialog picking a full date and time (year, month, day, hour, minute) on wheels. Built through
 * Builder, which also keeps the picked value for the positive listener to read.
 */
public class SelfTimePickerDialog extends BaseDialog {
    public SelfTimePickerDialog(Context context) {
        super(context);
    }

    public SelfTimePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private DialogInterface.OnClickListener positiveListener;
        /**
         * The wheels start at this value; after confirm it holds the picked one.
         */
        private Calendar selectTime;
        private WheelTime wheelTime;

        public Builder(Context context) {
            this.context = context;
            // Starts at the current moment unless initCalendar gives another value.
            selectTime = Calendar.getInstance();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder initCalendar(Calendar calendar) {
            this.selectTime = calendar;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * The picked time once confirm has been pressed; before that, the starting value.
         */
        public Calendar getSelectTime() {
            return selectTime;
        }

        public SelfTimePickerDialog create() {
            final SelfTimePickerDialog dialog = new SelfTimePickerDialog(context, R.style.Theme_AlertBox_Dialog);
            View layout = View.inflate(context, R.layout.dialog_self_time_picker, null);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
            wheelTime = new WheelTime(layout.findViewById(R.id.timepicker), TimePickerView.Type.ALL);
            // Month goes in 0-based, as Calendar stores it.
            wheelTime.setPicker(selectTime.get(Calendar.YEAR), selectTime.get(Calendar.MONTH),
                    selectTime.get(Calendar.DATE), selectTime.get(Calendar.HOUR_OF_DAY),
                    selectTime.get(Calendar.MINUTE));

            if (TextUtils.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Set before the listener runs, so getSelectTime() inside it returns the
                    // picked value.
                    selectTime = wheelTime.getValueSelected();
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
