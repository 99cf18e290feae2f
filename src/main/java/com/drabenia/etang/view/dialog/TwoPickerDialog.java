/*
 * Builds a dialog with two data wheels for choosing a pair of values, flanked by three one-item
 * wheels that act as fixed spacers and a centre label. The caller sets options on the Builder with
 * chained setters, then calls create(), which inflates the layout and applies weights, adapters,
 * unit labels, start indices, title and button texts. The view settings are read once inside
 * create(), but the click listeners are looked up from the Builder only when a button is pressed.
 * Scrolling a wheel writes its index back into the Builder, so the caller reads the chosen pair
 * from the same Builder, usually inside the positive listener.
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

/**
 * 特殊动画效果的弹框----两个滚轮的滚轮选择View
 * 弹窗内部有两个滚轮，分总共6个部分
 * leftHolder 左侧滚轮下，需添加 文字textHolder
 * leftWhell 左侧滚轮，需自定义数据
 * centerHolder 滚轮之间的空间，需添加 文字textHolder
 * rightWhell 右侧滚轮，需自定义数据
 * rightHolder 右侧滚轮下，需添加 文字textHolder
 */
public class TwoPickerDialog extends BaseDialog {
    public TwoPickerDialog(Context context) {
        super(context);
    }

    public TwoPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String titleText;
        private String cancelText;
        private String confirmText;
        /**
         * -1 marks "not set": create() applies size and colour only when the value differs from
         * -1, so a colour int equal to -1 (opaque white, 0xFFFFFFFF) is treated as unset.
         */
        private int titleSize = -1;
        private int titleColor = -1;

        /**
         * 中间的一个滚轮的文字的位置
         */
        private String centerText;
        /**
         * Weights for the left, centre and right spacer wheels; each is applied through createlp,
         * and the defaults 0.4, 0.2 and 0.4 add up to 1.
         */
        private float leftHolderWhellWeight = 0.4f;
        private float centerHolderWhellWeight = 0.2f;
        private float rightHolderWhellWeight = 0.4f;

        /**
         * Weights for the two data wheels, applied through createlp in the same way; with equal
         * defaults of 1 the two wheels get equal widths.
         */
        private float whell1Weight = 1;
        private float whell2Weight = 1;
        /**
         * Item lists for the left and right data wheels; create() passes them directly to
         * ArrayWheelAdapter, so they must be set before create() is called.
         */
        private ArrayList<String> displayValues_1;
        private ArrayList<String> displayValues_2;
        /**
         * These start at 0 and are set by setInitValue; after create() the wheel listeners
         * overwrite them with each new selection.
         */
        private int leftSelectedIndex;
        private int rightSelectedIndex;
        private String unitTextLeft;
        private String unitTextRight;

        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * 取消的文字
         *
         * @param cancelText
         */
        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * 确认的文字
         *
         * @param confirmText
         */
        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }


        public Builder setCenterText(String centerText) {
            this.centerText = centerText;
            return this;
        }

        public Builder setLeftHolderWhellWeight(float leftHolderWhellWeight) {
            this.leftHolderWhellWeight = leftHolderWhellWeight;
            return this;
        }

        public Builder setCenterHolderWhellWeight(float centerHolderWhellWeight) {
            this.centerHolderWhellWeight = centerHolderWhellWeight;
            return this;
        }

        public Builder setRightHolderWhellWeight(float rightHolderWhellWeight) {
            this.rightHolderWhellWeight = rightHolderWhellWeight;
            return this;
        }

        public Builder setWhell1Weight(float whell1Weight) {
            this.whell1Weight = whell1Weight;
            return this;
        }

        public Builder setWhell2Weight(float whell2Weight) {
            this.whell2Weight = whell2Weight;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        /**
         * The two strings become the labels of the left and right data wheels.
         */
        public Builder setUnitText(String unitTextLeft, String unitTextRight) {
            this.unitTextLeft = unitTextLeft;
            this.unitTextRight = unitTextRight;
            return this;
        }

        public Builder setDisplayValues(ArrayList<String> displayValues_1, ArrayList<String> displayValues_2) {
            this.displayValues_1 = displayValues_1;
            this.displayValues_2 = displayValues_2;
            return this;
        }

        /**
         * The indices are passed to setCurrentItem in create(), so each one should lie within the
         * size of its list from setDisplayValues.
         */
        public Builder setInitValue(int leftSelectedIndex,int rightSelectedIndex){
            this.leftSelectedIndex = leftSelectedIndex;
            this.rightSelectedIndex = rightSelectedIndex;
            return this;
        }

        public Builder setPositiveClickListener(View.OnClickListener positiveClickListener) {
            this.positiveClickListener = positiveClickListener;
            return this;
        }

        public Builder setNegativeClickListener(View.OnClickListener negativeClickListener) {
            this.negativeClickListener = negativeClickListener;
            return this;
        }

        /**
         * Returns the latest index chosen on the left wheel; it equals the initial value until the
         * user scrolls that wheel.
         */
        public int getLeftSelectedIndex(){
            return this.leftSelectedIndex;
        }

        public int getRightSelectedIndex(){
            return this.rightSelectedIndex;
        }

        /**
         * Call after all setters; each call builds a new dialog and view tree that share this
         * Builder's selection fields.
         */
        public TwoPickerDialog create() {

            final TwoPickerDialog dialog = new TwoPickerDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_two_picker, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            View vTitleLine = (View) layout.findViewById(R.id.v_title_line);
            Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
            View vBottomLine = (View) layout.findViewById(R.id.v_bottom_line);

            WheelView whell1 = (WheelView) layout.findViewById(R.id.value_whell_1);
            WheelView whell2 = (WheelView) layout.findViewById(R.id.value_whell_2);
            whell1.setLayoutParams(createlp(whell1Weight));
            whell2.setLayoutParams(createlp(whell2Weight));

            whell1.setAdapter(new ArrayWheelAdapter<String>(displayValues_1));
            whell1.setLabel(unitTextLeft);
            // The start index is set after setAdapter, so it refers to the list just attached to
            // the wheel.
            whell1.setCurrentItem(leftSelectedIndex);
            whell2.setAdapter(new ArrayWheelAdapter<String>(displayValues_2));
            whell2.setLabel(unitTextRight);
            whell2.setCurrentItem(rightSelectedIndex);

            // Sets up the three spacer wheels before the title and buttons are configured.
            initPadding(layout);

            // A null or empty title hides both the title text and its divider line; for example, a
            // title of "" leaves only the wheels and buttons visible.
            if (TextUtils.isEmpty(titleText)) {
                tvTitle.setVisibility(View.GONE);
                vTitleLine.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(titleText);
                vTitleLine.setVisibility(View.VISIBLE);
                if (titleSize != -1) {
                    tvTitle.setTextSize(titleSize);
                }
                if (titleColor != -1) {
                    tvTitle.setTextColor(titleColor);
                }
            }

            // Button text is replaced only when non-empty; otherwise the text from the layout
            // stays.
            if (!TextUtils.isEmpty(cancelText)) {
                btnCancel.setText(cancelText);
            }
            if (!TextUtils.isEmpty(confirmText)) {
                btnConfirm.setText(confirmText);
            }

            // The dialog is dismissed first, then the optional callback runs with the button as
            // its view; the callback field is read at click time, so a listener set after create()
            // still runs.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(v);
                    }
                }
            });

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(v);
                    }
                }
            });

            // Selections are stored on the Builder, not on the dialog, so the caller needs the
            // Builder reference to read them.
            whell1.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(int index) {
                    leftSelectedIndex = index;
                }

            });
            whell2.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(int index) {
                    rightSelectedIndex = index;
                }

            });

            // Touching outside closes the dialog without going through btnCancel, so
            // negativeClickListener is not called in that case.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Both side spacers share one list holding a single blank item, and the centre wheel shows
         * centerText as its only item. The centre wheel is made non-cyclic and non-scrollable and
         * is held at index 0.
         */
        private void initPadding(ViewGroup layout) {
            WheelView rightWhell = (WheelView) layout.findViewById(R.id.right_whell);
            WheelView centerWhell = (WheelView) layout.findViewById(R.id.center_whell);
            WheelView leftWhell = (WheelView) layout.findViewById(R.id.left_whell);

            leftWhell.setLayoutParams(createlp(leftHolderWhellWeight));
            centerWhell.setLayoutParams(createlp(centerHolderWhellWeight));
            rightWhell.setLayoutParams(createlp(rightHolderWhellWeight));

            ArrayList<String> paddingValues = new ArrayList<>();
            paddingValues.add(" ");

            ArrayList<String> paddingCenterValues = new ArrayList<>();
            paddingCenterValues.add(centerText);

            leftWhell.setAdapter(new ArrayWheelAdapter<String>(paddingValues));
            rightWhell.setAdapter(new ArrayWheelAdapter<String>(paddingValues));
            centerWhell.setAdapter(new ArrayWheelAdapter<String>(paddingCenterValues, 1));
            centerWhell.setCyclic(false);
            centerWhell.setScrollable(false);
            centerWhell.setCurrentItem(0);

        }

        /**
         * A width of 0 with a weight makes siblings in a horizontal LinearLayout split the free
         * width in proportion to their weights; for example, 0.4, 0.2 and 0.4 give 40%, 20% and
         * 40%.
         */
        private LinearLayout.LayoutParams createlp(float weight) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = weight;
            return lp;
        }

    }
}
