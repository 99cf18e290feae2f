/*
 * Builds a dialog with a date and time wheel (WheelTime from the pickerview library), a title, and
 * cancel and confirm buttons. A Builder collects the texts, listeners, side padding, wheel type
 * and a start value. The start value lives in one Calendar that begins at the current time and is
 * changed in place by the setCalendar* methods. create() reads that Calendar once to seed the
 * wheels, so those setters must be called before create(). On confirm the dialog closes and the
 * wheel value is copied into the Builder, where a positive listener can read it through
 * getSelectValue().
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.WheelTime;
import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerDialog extends BaseDialog {
    public DatePickerDialog(Context context) {
        super(context);
    }

    public DatePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String titleText, positiveText, negativeText;
        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;
        /**
         * Widths in dp of the two blank side wheels; initRightPadding passes them through
         * Quicker.dp2px, and a width of 0 gives the left wheel no room.
         */
        private int rightPadding = 20;
        private int leftPadding = 0;
        /**
         * Each create() replaces this, and the confirm handler reads the field at click time, so
         * it holds the wheel of the latest dialog built by this Builder.
         */
        WheelTime wheelTime;
        /**
         * 滚轮显示的模式
         */
        private TimePickerView.Type type = TimePickerView.Type.ALL;

        /**
         * selectCalendar stays null until confirm is pressed; defaultValueCalendar is the value
         * the wheels start from.
         */
        private Calendar selectCalendar,defaultValueCalendar;
        private String cancelText;
        private String confirmText;

        public Builder(Context context) {
            this.context = context;
            defaultValueCalendar = Calendar.getInstance();
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setRightPadding(int rightPadding) {
            this.rightPadding = rightPadding;
            return this;
        }

        public Builder setLeftPadding(int leftPadding) {
            this.leftPadding = leftPadding;
            return this;
        }

        public Builder setPositiveClickListener(View.OnClickListener listener) {
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setNegativeClickListener(View.OnClickListener listener) {
            this.negativeClickListener = listener;
            return this;
        }

        public Builder setType(TimePickerView.Type type) {
            this.type = type;
            return this;
        }

        public Builder setCalendarValue(int year, int month, int day, int hour, int minutes) {
            defaultValueCalendar.set(Calendar.YEAR, year);
            defaultValueCalendar.set(Calendar.MONTH, month - 1);//月份从0开始 , 实际设置时 month会多一个月所以应该减一
            defaultValueCalendar.set(Calendar.DATE, day);
            defaultValueCalendar.set(Calendar.HOUR_OF_DAY, hour);
            defaultValueCalendar.set(Calendar.MINUTE, minutes);
            return this;
        }

        /**
         * Hour and minute keep whatever the calendar already held; day is kept too, capped at the
         * length of the new month.
         */
        public Builder setCalendarYMValue( int year, int month) {
            // The current day is saved here so it can be restored, capped, once the month has
            // changed.
            int day = defaultValueCalendar.get(Calendar.DATE);
            // Day goes to 1 first because Calendar is lenient: with day 31 still set, moving to a
            // 30-day month would roll into the next month, and getActualMaximum would then measure
            // the wrong month.
            defaultValueCalendar.set(Calendar.DATE, 1);
            defaultValueCalendar.set(Calendar.YEAR, year);
            defaultValueCalendar.set(Calendar.MONTH, month - 1);//月份从0开始 , 实际设置时 month会多一个月所以应该减一
            // Example: a held day of 31 with month 4 gives min(31, 30) = 30, while a held day of
            // 15 stays 15.
            defaultValueCalendar.set(Calendar.DATE, Math.min(day, defaultValueCalendar.getActualMaximum(Calendar.DATE)));
            return this;
        }
        /**
         * Only year, month and day change here; hour and minute keep whatever the calendar already
         * held.
         */
        public Builder setCalendarYMDValue(int year, int month,int day) {
            defaultValueCalendar.set(Calendar.YEAR, year);
            defaultValueCalendar.set(Calendar.MONTH, month - 1);//月份从0开始 , 实际设置时 month会多一个月所以应该减一
            defaultValueCalendar.set(Calendar.DATE,day);
            return this;
        }

        /**
         * Month and day are left untouched. Example: with year null and the clock in year Y, the
         * year becomes Y - 1.
         */
        public Builder setCalendarValue(Integer year, int hour, int minutes) {
            // 未指定年份时默认为去年
            if (year == null) {
                defaultValueCalendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 1);
            } else {
                defaultValueCalendar.set(Calendar.YEAR, year);
            }
            defaultValueCalendar.set(Calendar.HOUR_OF_DAY, hour);
            defaultValueCalendar.set(Calendar.MINUTE, minutes);
            return this;
        }

        /**
         * Null until the confirm button of a dialog from this Builder has been pressed; cancel
         * never changes it.
         */
        public Calendar getSelectValue() {
            return selectCalendar;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context, R.style.Theme_AlertBox_Dialog);
            View layout = View.inflate(context, R.layout.dialog_date_picker, null);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
            View timepicker1 = layout.findViewById(R.id.timepicker);
            // The wheel mode comes from type, which defaults to ALL, so setType only has an effect
            // if it is called before create().
            wheelTime = new WheelTime(timepicker1, type);
            initRightPadding(timepicker1);
            int year = defaultValueCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so the wheel receives the raw 0-based month read here,
            // not the 1-based value the setters take.
            int month = defaultValueCalendar.get(Calendar.MONTH);
            int day =  defaultValueCalendar.get(Calendar.DATE);
            int hour = defaultValueCalendar.get(Calendar.HOUR_OF_DAY);
            int min = defaultValueCalendar.get(Calendar.MINUTE);
            wheelTime.setPicker(year, month, day, hour, min);

            if (!TextUtils.isEmpty(positiveText)) {
                btn_confirm.setText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                btn_cancel.setText(negativeText);
            }
            if (TextUtils.isEmpty(titleText)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(titleText);
            }
            // Cancel closes the dialog before calling the negative listener and leaves
            // selectCalendar as it was.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(v);
                    }
                }
            });
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The value is read before the positive listener runs, so that listener can
                    // call getSelectValue() and get this pick.
                    selectCalendar = wheelTime.getValueSelected();
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(v);
                    }
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Gives the two side wheels fixed widths from leftPadding and rightPadding and a one-item
         * adapter of a single space, so they show nothing and only take room beside the date
         * wheels.
         */
        private void initRightPadding(View timepicker1) {
            WheelView r_padding = (WheelView) timepicker1.findViewById(R.id.right_padding);
            WheelView l_padding = (WheelView) timepicker1.findViewById(R.id.left_padding);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Quicker.dp2px(context, rightPadding), LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(Quicker.dp2px(context, leftPadding), LinearLayout.LayoutParams.MATCH_PARENT);
            r_padding.setLayoutParams(lp);
            l_padding.setLayoutParams(lp1);
            ArrayList<String> strings = new ArrayList<>();
            strings.add(" ");
            l_padding.setAdapter(new ArrayWheelAdapter(strings));
            r_padding.setAdapter(new ArrayWheelAdapter(strings));
        }

    }

}
