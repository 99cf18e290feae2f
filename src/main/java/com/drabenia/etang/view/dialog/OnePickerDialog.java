/*
 * Shows one scrolling wheel of strings, with an optional unit label, between two blank wheels that
 * share the row width by weight, plus a title and cancel and confirm buttons. The Builder keeps
 * the chosen index: setInitValue seeds it, the wheel's selection listener overwrites it as the
 * user scrolls, and getSelectedIndex reads it, typically from the positive listener after confirm.
 * Both buttons close the dialog and then call their listener. Cancel does not restore the earlier
 * index.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.drabenia.etang.R;

import java.util.ArrayList;

public class OnePickerDialog extends BaseDialog {
    public OnePickerDialog(Context context) {
        super(context);
    }

    public OnePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String titleText;
        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;
        private ArrayList<String> displayValues;
        /**
         * Index into displayValues. It starts at 0 and changes only through setInitValue or the
         * wheel listener, so if the wheel never reports a pick it keeps its starting value.
         */
        private int selectedIndex;
        private String cancelText;
        private String confirmText;
        /**
         * -1 means unset for both fields, and create() then keeps the layout's own size and color.
         * A color whose int value is -1 is therefore also treated as unset.
         */
        private int titleSize = -1;
        private int titleColor = -1;
        private String unitText;
        /**
         * Layout weights for the blank side wheels, passed to createlp; each defaults to 0.8.
         */
        private float leftHolderWhellWeight = 0.8f;
        private float rightHolderWhellWeight = 0.8f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /**
         * 设置左右占位轮子的权重值,如果有数字被遮挡需要手动调整权重值
         */
        public Builder setLeftHolderWhellWeight(float weight) {

            this.leftHolderWhellWeight = weight;
            return this;
        }

        /**
         * 设置左右占位轮子的权重值,如果有数字被遮挡需要手动调整权重值
         */
        public Builder setRightHolderWhellWeight(float weight) {

            this.rightHolderWhellWeight = weight;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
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

        public Builder setUnitText(String unitText) {
            this.unitText = unitText;
            return this;
        }

        public Builder setDisplayValues(ArrayList<String> displayValues) {
            this.displayValues = displayValues;
            return this;
        }

        public Builder setInitValue(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /**
         * Returns the last index stored by the wheel listener or by setInitValue; it does not
         * query the wheel itself.
         */
        public int getSelectedIndex() {
            return selectedIndex;
        }

        public OnePickerDialog create() {
            final OnePickerDialog dialog = new OnePickerDialog(context, R.style.Theme_AlertBox_Dialog);
            View layout = View.inflate(context, R.layout.dialog_one_picker, null);
            TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
            View v_title_line = layout.findViewById(R.id.v_title_line);
            Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);
            layout.findViewById(R.id.v_bottom_line);
            WheelView center_whell = (WheelView) layout.findViewById(R.id.center_whell);
            // The unit text is shown as the wheel's label; it stays null when setUnitText was
            // never called.
            center_whell.setLabel(unitText);
            center_whell.setCurrentItem(selectedIndex);
            center_whell.setAdapter(new ArrayWheelAdapter(displayValues));
            initPadding(layout);
            if (TextUtils.isEmpty(titleText)) {
                tv_title.setVisibility(View.GONE);
                v_title_line.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(titleText);
                v_title_line.setVisibility(View.VISIBLE);
                if (titleSize != -1) {
                    // The one-argument setTextSize reads the value in sp.
                    tv_title.setTextSize(titleSize);
                }
                if (titleColor != -1) {
                    tv_title.setTextColor(titleColor);
                }
            }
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
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(v);
                    }
                }
            });
            center_whell.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // The index is written into the Builder, so getSelectedIndex still returns
                    // this pick after the dialog closes.
                    selectedIndex = index;
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Both side wheels get a width from their weight and a one-item adapter holding a single
         * space, so they show nothing and only pad the centre wheel.
         */
        private void initPadding(View v) {
            WheelView r_padding = (WheelView) v.findViewById(R.id.right_whell);
            WheelView l_padding = (WheelView) v.findViewById(R.id.left_whell);
            // lp carries the left weight and goes to l_padding; lp1 carries the right weight and
            // goes to r_padding.
            LinearLayout.LayoutParams lp = createlp(leftHolderWhellWeight);
            LinearLayout.LayoutParams lp1 = createlp(rightHolderWhellWeight);
            l_padding.setLayoutParams(lp);
            r_padding.setLayoutParams(lp1);
            ArrayList<String> strings = new ArrayList<>();
            strings.add(" ");
            l_padding.setAdapter(new ArrayWheelAdapter(strings));
            r_padding.setAdapter(new ArrayWheelAdapter(strings));
        }

        private LinearLayout.LayoutParams createlp(float weight) {
            // A width of 0 with a weight makes the LinearLayout split the spare width by weight
            // rather than by each view's measured size.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.weight = weight;
            return linearParams;
        }

    }

}
