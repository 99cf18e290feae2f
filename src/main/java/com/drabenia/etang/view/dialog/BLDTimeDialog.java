/*
 * Builds a dialog where the user picks breakfast, lunch and dinner times on three seek bars, and
 * widens its window to 86% of the display width once it is attached. A caller fills the Builder
 * with a title, button texts, listeners and starting times, then calls create(). create() inflates
 * the layout, seeds each time label and seek bar from the builder's fields, and wires the bars to
 * write the chosen values back into those same fields. The caller reads the picked times through
 * the builder's getters, for example from the positive listener, which runs after the dialog has
 * been dismissed.
 */
package com.drabenia.etang.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.interfaces.OnValueSelectedListener;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.SeekBarView;

public class BLDTimeDialog extends Dialog {
	public BLDTimeDialog(Context context) {
		super(context);
	}

	public BLDTimeDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Width comes from the default display, so on a 1080-pixel-wide screen the window gets
		// (int)(1080 * 0.86) = 928 pixels, and the height stays as the theme sets it.
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.86f); // 设置宽度
		// The changed attributes must be set back on the window for the new width to apply.
		this.getWindow().setAttributes(lp);
	}

	public static class Builder {
		private Context context;
		private String titleText;
		private String cancelText;
		private String confirmText;
		/**
		 * Size is in sp and is 19 unless setTitleSize changes it.
		 */
		private int titleSize = 19;
		/**
		 * Zero means unset: create() then uses the color_black_383F42 resource, so an explicit 0
		 * is treated the same as no colour.
		 */
		private int titleColor;
		/**
		 * The three meal times are both input and output. They set the initial seek-bar positions,
		 * and the listeners installed by create() overwrite them as the user drags.
		 */
		private float breakfastTimeValue;
		private float lunchTimeValue;
		private float dinnerTimeValue;

		private View.OnClickListener positiveClickListener;
		private View.OnClickListener negativeClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Builder setBreakfastTimeValue(float breakfastTimeValue) {
			this.breakfastTimeValue = breakfastTimeValue;
			return this;
		}

		public Builder setLunchTimeValue(float lunchTimeValue) {
			this.lunchTimeValue = lunchTimeValue;
			return this;
		}

		public Builder setDinnerTimeValue(float dinnerTimeValue) {
			this.dinnerTimeValue = dinnerTimeValue;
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

		public Builder setTitleSize(int titleSize) {
			this.titleSize = titleSize;
			return this;
		}

		public Builder setTitleColor(int titleColor) {
			this.titleColor = titleColor;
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
		 * After create(), these getters return the user's last seek-bar choice, not only what the
		 * setters stored.
		 */
		public float getBreakfastTimeValue() {
			return breakfastTimeValue;
		}

		public float getLunchTimeValue() {
			return lunchTimeValue;
		}

		public float getDinnerTimeValue() {
			return dinnerTimeValue;
		}

		/**
		 * Each call builds a new dialog and new views, but all of them write into this builder's
		 * fields. Two dialogs from one builder therefore overwrite the same values.
		 */
		public BLDTimeDialog create() {
			final BLDTimeDialog ssDialog = new BLDTimeDialog(context, R.style.Theme_AlertBox_Dialog);
			ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_bld_time, null);
			TextView title = (TextView) layout.findViewById(R.id.tv_title);
			View titleLine = layout.findViewById(R.id.v_title_line);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
			final TextView tvBreakfastTime = (TextView) layout.findViewById(R.id.tv_breakfast_time);
			final TextView tvLunchTime = (TextView) layout.findViewById(R.id.tv_lunch_time);
			final TextView tvDinnerTime = (TextView) layout.findViewById(R.id.tv_dinner_time);
			final SeekBarView sbvBreakfast = (SeekBarView) layout.findViewById(R.id.sbv_breakfast);
			final SeekBarView sbvLunch = (SeekBarView) layout.findViewById(R.id.sbv_lunch);
			final SeekBarView sbvDinner = (SeekBarView) layout.findViewById(R.id.sbv_dinner);

			// Each label and its bar are seeded from the same field, so they agree before the user
			// touches anything.
			tvBreakfastTime.setText(ArithmeticUtil.formatFloat2Time(breakfastTimeValue));
			sbvBreakfast.setCurrentValue(breakfastTimeValue);
			tvLunchTime.setText(ArithmeticUtil.formatFloat2Time(lunchTimeValue));
			sbvLunch.setCurrentValue(lunchTimeValue);
			tvDinnerTime.setText(ArithmeticUtil.formatFloat2Time(dinnerTimeValue));
			sbvDinner.setCurrentValue(dinnerTimeValue);

			// Each bar gets its own list from StringUtil.getStringList with the bounds 5–12, 10–17
			// and 15–22, so the neighbouring meal ranges overlap.
			sbvBreakfast.setValues(StringUtil.getStringList(5, 12));
			sbvLunch.setValues(StringUtil.getStringList(10, 17));
			sbvDinner.setValues(StringUtil.getStringList(15, 22));

			// Each listener stores the chosen value in its builder field and then reformats its
			// label from that field, keeping the label, the bar and the getter in step.
			sbvBreakfast.setOnValueSelectedListener(new OnValueSelectedListener() {
				@Override
				public void onValueSelested(float value) {
					breakfastTimeValue = value;
					tvBreakfastTime.setText(ArithmeticUtil.formatFloat2Time(breakfastTimeValue));
				}
			});
			sbvLunch.setOnValueSelectedListener(new OnValueSelectedListener() {
				@Override
				public void onValueSelested(float value) {
					lunchTimeValue = value;
					tvLunchTime.setText(ArithmeticUtil.formatFloat2Time(lunchTimeValue));
				}
			});
			sbvDinner.setOnValueSelectedListener(new OnValueSelectedListener() {
				@Override
				public void onValueSelested(float value) {
					dinnerTimeValue = value;
					tvDinnerTime.setText(ArithmeticUtil.formatFloat2Time(dinnerTimeValue));
				}
			});
			// A null or empty title hides both the title and its divider line. Otherwise both are
			// shown with the configured size and colour.
			if (TextUtils.isEmpty(titleText)) {
				title.setVisibility(View.GONE);
				titleLine.setVisibility(View.GONE);
			} else {
				title.setVisibility(View.VISIBLE);
				titleLine.setVisibility(View.VISIBLE);
				title.setText(titleText);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
				title.setTextColor(titleColor == 0 ? context.getResources().getColor(R.color.color_black_383F42) : titleColor);
			}
			// Empty button texts leave the labels defined in the layout in place.
			if (!TextUtils.isEmpty(cancelText)) {
				btnCancel.setText(cancelText);
			}
			if (!TextUtils.isEmpty(confirmText)) {
				btnConfirm.setText(confirmText);
			}
			// The dialog is dismissed before the optional caller listener runs, so the listener
			// always sees it closed.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ssDialog.dismiss();
					if (negativeClickListener != null) {
						negativeClickListener.onClick(v);
					}
				}
			});
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ssDialog.dismiss();
					if (positiveClickListener != null) {
						positiveClickListener.onClick(v);
					}
				}
			});
			// Closing by an outside touch calls neither listener, yet the builder fields may still
			// hold values the user dragged to.
			ssDialog.setCanceledOnTouchOutside(true);
			ssDialog.setContentView(layout);
			return ssDialog;
		}
	}
}
