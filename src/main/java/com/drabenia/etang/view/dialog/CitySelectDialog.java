/*
 * Shows a three-wheel picker in a dialog whose width is set to 86% of the screen width. It is
 * built through a generic Builder from three nested lists of values. create inflates the layout
 * and hands the lists, start indexes, unit labels and cyclic flags to a WheelOptions built on the
 * picker view. It then sets up the title and the buttons. Confirm dismisses the dialog, runs the
 * positive click listener and then reports the three current wheel indexes through
 * OnOptionsSelectListener.
 */
package com.drabenia.etang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.pickerview.view.WheelOptions;
import com.drabenia.etang.R;

import java.util.List;

public class CitySelectDialog extends Dialog {
    public CitySelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public CitySelectDialog(Context context) {
        super(context);
    }

    /**
     * The width is set once the window is attached and its manager exists. For example, on a 1080
     * px wide display, 1080 * 0.86 = 928.8, which is cast down to 928 px. Without a window or
     * manager, the default width is kept.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window mWindow = getWindow();
        WindowManager m = mWindow == null ? null : mWindow.getWindowManager();
        if (m == null) {
            return;
        }
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.86f); // 宽度设置为屏幕的0.86
        getWindow().setAttributes(p);
    }

    /**
     * T is the type of every picker entry, and all three levels share it.
     */
    public static class Builder<T> {
        private Context context;
        private String titleText;
        private int titleSize = 19;
        private int titleColor;
        private String cancelText;
        private String confirmText;

        /**
         * The nesting follows the three wheels: a list for the first wheel, a list of lists for
         * the second and a list of lists of lists for the third.
         */
        private List<T> displayValues_1;
        private List<List<T>> displayValues_2;
        private List<List<List<T>>> displayValues_3;

        private float whell1Weight = 1.0f;
        private float whell2Weight = 1.0f;
        private float whell3Weight = 1.0f;

        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;

        /**
         * Each index defaults to 0, the first entry of its wheel, when setSelectedIndex is never
         * called.
         */
        private int leftIndex, centerIndex, rightIndex;           //初始地址指定的地址坐标索引
        private String unitTextLeft, unitTextCenter, unitTextRight;          // 显示单位
        private boolean isLeftCyclic, isCenterCyclic, isRightCyclic;        // 滚轮是否循环滚动
        private WheelOptions wheelOptions;

        /**
         * This defaults to true, so the lists are passed to setPicker as linked unless
         * isInterlock(false) is called.
         */
        private boolean isInterlock = true;

        private OnOptionsSelectListener optionsSelectListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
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

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /**
         * This writes the same field as setPositiveListener, so whichever is called last wins.
         */
        public Builder setPositiveClickListener(View.OnClickListener listener) {
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setWhell1Weight(float weight) {
            this.whell1Weight = weight;
            return this;
        }

        public Builder setWhell2Weight(float weight) {
            this.whell2Weight = weight;
            return this;
        }

        public Builder setWhell3Weight(float weight) {
            this.whell3Weight = weight;
            return this;
        }


        public Builder setDisplayValues(List<T> displayValues_1,
                                        List<List<T>> displayValues_2,
                                        List<List<List<T>>> displayValues_3) {
            this.displayValues_1 = displayValues_1;
            this.displayValues_2 = displayValues_2;
            this.displayValues_3 = displayValues_3;
            return this;
        }

        public Builder setUnitText(String unitTextLeft,
                                   String unitTextCenter, String unitTextRight) {
            this.unitTextLeft = unitTextLeft;
            this.unitTextRight = unitTextRight;
            this.unitTextCenter = unitTextCenter;
            return this;
        }

        public Builder setSelectedIndex(int leftOptionIndex, int centerOptionIndex, int rightOptionIndex) {
            this.leftIndex = leftOptionIndex;
            this.centerIndex = centerOptionIndex;
            this.rightIndex = rightOptionIndex;
            return this;
        }

        public Builder isInterlock(boolean isInterlock) {
            this.isInterlock = isInterlock;
            return this;
        }

        public Builder setCyclic(boolean isLeftCyclic, boolean isCenterCyclic, boolean isRightCyclic) {
            this.isLeftCyclic = isLeftCyclic;
            this.isCenterCyclic = isCenterCyclic;
            this.isRightCyclic = isRightCyclic;
            return this;
        }

        public Builder setNegativeClickListener(View.OnClickListener listener) {
            this.negativeClickListener = listener;
            return this;
        }

        public Builder setPositiveListener(View.OnClickListener listener) {
            this.positiveClickListener = listener;
            return this;
        }

        public Builder setOnOptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
            this.optionsSelectListener = optionsSelectListener;
            return this;
        }


        public CitySelectDialog create() {
            final CitySelectDialog ssDialog = new CitySelectDialog(context,
                    R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_city_select, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            View tlLine = layout.findViewById(R.id.v_title_line);
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
            View vBottomLine = layout.findViewById(R.id.v_bottom_line);
            //滚轮对象
            View optionspicker = (View) layout.findViewById(R.id.optionspicker);
            // The picker is built on the optionspicker view first, and the lists, indexes, labels
            // and cyclic flags are handed to it afterwards.
            wheelOptions = new WheelOptions(optionspicker);
            // If any level list is empty, create returns null before the title or buttons are set
            // up, so callers must check the result before showing it.
            if (displayValues_1.isEmpty() || displayValues_2.isEmpty() || displayValues_3.isEmpty()) {
                return null;
            }
            //添加联动
            wheelOptions.setPicker(displayValues_1, displayValues_2, displayValues_3, isInterlock);

            //设置选择的三级标题位置
            wheelOptions.setCurrentItems(leftIndex, centerIndex, rightIndex);
            //设置单位
            wheelOptions.setLabels(unitTextLeft, unitTextCenter, unitTextRight);
            //设置是否循环滚动
            wheelOptions.setCyclic(isLeftCyclic, isCenterCyclic, isRightCyclic);

            // An empty or null title hides both the title text and its divider line.
            if (TextUtils.isEmpty(titleText)) {
                tvTitle.setVisibility(View.GONE);
                tlLine.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tlLine.setVisibility(View.VISIBLE);
                tvTitle.setText(titleText);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                // A titleColor of 0, the field default, falls back to the color_black_383F42
                // resource; the title size is applied in sp.
                tvTitle.setTextColor(titleColor == 0 ?
                        context.getResources().getColor(R.color.color_black_383F42) : titleColor);
            }

            // Empty or null texts keep the button labels from the layout.
            if (!TextUtils.isEmpty(cancelText)) {
                btnCancel.setText(cancelText);
            }
            if (!TextUtils.isEmpty(confirmText)) {
                btnConfirm.setText(confirmText);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only dismisses the dialog and calls the negative listener; no indexes
                    // are reported.
                    ssDialog.dismiss();
                    if (negativeClickListener != null)
                        negativeClickListener.onClick(v);
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the dismiss, the positive listener runs first and the selection
                    // callback second, with each index read from wheelOptions at that point.
                    ssDialog.dismiss();
                    if (positiveClickListener != null)
                        positiveClickListener.onClick(v);

                    if (optionsSelectListener != null) {
                        optionsSelectListener.onOptionsSelect(
                                wheelOptions.getCurrentItems()[0],
                                wheelOptions.getCurrentItems()[1],
                                wheelOptions.getCurrentItems()[2]);
                    }
                }
            });

            // A touch outside the dialog cancels it without calling any of the listeners.
            ssDialog.setCanceledOnTouchOutside(true);

            ssDialog.setContentView(layout);

            return ssDialog;
        }
    }

    /**
     * Receives the current index of each of the three wheels, left to right, when confirm is
     * pressed.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
