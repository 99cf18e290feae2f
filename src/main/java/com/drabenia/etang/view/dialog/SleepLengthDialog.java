/*
 * Builds a dialog where the user sets sleep length and sleep quality on two seek bars, and widens
 * its window to 86% of the display width once attached. A caller fills the Builder with a title,
 * button texts, listeners and starting values, then calls create(). create() inflates the layout,
 * seeds each label and bar from the builder's fields, and wires the bars to write the user's
 * choices back into those fields. The caller reads the results with getLengthValue and
 * getQualityValue, for example from the positive listener, which runs after the dialog is
 * dismissed.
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
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.SeekBarView;

public class SleepLengthDialog extends Dialog {
	public SleepLengthDialog(Context context) {
		super(context);
	}

	public SleepLengthDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On a 1080-pixel-wide display the window gets (int)(1080 * 0.86) = 928 pixels, and the
		// height stays as the theme sets it.
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.86f); // 设置宽度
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
		 * Zero means unset, and create() then falls back to the color_black_383F42 resource.
		 */
		private int titleColor;
		/**
		 * Length is shown with an hours suffix and is overwritten by the length bar's listener.
		 */
		private float lengthValue;
		/**
		 * An index into StringUtil.getSleepQualitys(). create() calls get with it, so a value
		 * outside that list throws when the dialog is built.
		 */
		private int qualityValue;

		private View.OnClickListener positiveClickListener;
		private View.OnClickListener negativeClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Builder setLengthValue(float lengthValue) {
			this.lengthValue = lengthValue;
			return this;
		}

		public Builder setQualityValue(int qualityValue) {
			this.qualityValue = qualityValue;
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
		 * After create(), these return the user's last selections, not only what the setters
		 * stored.
		 */
		public float getLengthValue() {
			return lengthValue;
		}

		public int getQualityValue() {
			return qualityValue;
		}

		/**
		 * Every dialog built by one builder writes into the same fields, so their selections
		 * overwrite each other.
		 */
		public SleepLengthDialog create() {
			final SleepLengthDialog ssDialog = new SleepLengthDialog(context, R.style.Theme_AlertBox_Dialog);
			ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_sleep, null);
			TextView title = (TextView) layout.findViewById(R.id.tv_title);
			View titleLine = layout.findViewById(R.id.v_title_line);
			Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
			Button btnConfirm = (Button) layout.findViewById(R.id.btn_confirm);
			final TextView tvSleepLength = (TextView) layout.findViewById(R.id.tv_length);
			final TextView tvSleepQuality = (TextView) layout.findViewById(R.id.tv_quality);
			final SeekBarView sbvLength = (SeekBarView) layout.findViewById(R.id.sbv_length);
			final SeekBarView sbvQuality = (SeekBarView) layout.findViewById(R.id.sbv_quality);

			// %s on a float prints Float.toString, so 7.5 shows as 7.5小时 and 8 as 8.0小时.
			tvSleepLength.setText(String.format("%s小时", lengthValue));
			sbvLength.setCurrentValue(lengthValue);
			tvSleepQuality.setText(StringUtil.getSleepQualitys().get(qualityValue));
			sbvQuality.setCurrentValue(qualityValue);

			// The length bar gets the list from StringUtil.getStringList(4, 12). The quality bar
			// is labelled with the same quality list that the label reads by index.
			sbvLength.setValues(StringUtil.getStringList(4, 12));
			sbvQuality.setValues(StringUtil.getSleepQualitys());

			// Each listener stores the chosen value and reformats its label from the stored field,
			// keeping the label, the bar and the getter in step.
			sbvLength.setOnValueSelectedListener(new OnValueSelectedListener() {
				@Override
				public void onValueSelested(float value) {
					lengthValue = value;
					tvSleepLength.setText(String.format("%s小时", lengthValue));
				}
			});
			sbvQuality.setOnValueSelectedListener(new OnValueSelectedListener() {
				@Override
				public void onValueSelested(float value) {
					// The bar reports a float, which is truncated to the list index, so 2.0
					// becomes 2 and 2.9 would also become 2.
					qualityValue = (int) value;
					tvSleepQuality.setText(StringUtil.getSleepQualitys().get(qualityValue));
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
			// Empty button texts keep the labels defined in the layout.
			if (!TextUtils.isEmpty(cancelText)) {
				btnCancel.setText(cancelText);
			}
			if (!TextUtils.isEmpty(confirmText)) {
				btnConfirm.setText(confirmText);
			}
			// The dialog is dismissed first and the optional caller listener runs afterwards, so
			// the listener sees it closed.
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
			// Closing by an outside touch calls neither listener, yet the fields keep any values
			// the user dragged to.
			ssDialog.setCanceledOnTouchOutside(true);
			ssDialog.setContentView(layout);
			return ssDialog;
		}
	}

}
