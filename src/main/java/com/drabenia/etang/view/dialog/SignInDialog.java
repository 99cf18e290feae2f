/*
 * Shows a sign-in confirmation with the points earned, a quoted sentence with its author, and a
 * month calendar whose decorated dates get green circles. The Builder hands the signed-in dates to
 * the DPCManager shared instance as soon as initSignInDates is called. create() installs the
 * builder's theme into the DPTManager shared instance, so both settings live outside the dialog.
 * The window takes 84% of the display width once attached, and either the close icon or an outside
 * touch dismisses it.
 */
package com.drabenia.etang.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.calender.DPCManager;
import com.drabenia.etang.util.calender.DPDecor;
import com.drabenia.etang.util.calender.DPTManager;
import com.drabenia.etang.util.calender.DPTheme;
import com.drabenia.etang.util.calender.DatePicker;
import com.drabenia.etang.util.calender.DatePicker2;

import java.util.Calendar;
import java.util.List;

public class SignInDialog extends BaseDialog {

	/**
	 * The constructor is private, so instances come only from Builder.create().
	 */
	private SignInDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.84f); // 设置宽度
		this.getWindow().setAttributes(lp);
	}

	public static class Builder {
		Context context;
		int integral;
		String author;
		String sentence;


		/**
		 * Calendar theme with a white background and green circles, where colorG and colorWeekend
		 * share one dark colour and the remaining slots return 0. Each method reads resources
		 * through the builder's context every time it is called.
		 */
		private DPTheme dpTheme = new DPTheme() {
			@Override
			public int colorBG() {
				return Color.WHITE;
			}

			@Override
			public int colorBGCircle() {
				return context.getResources().getColor(R.color.color_green_77C117);
			}

			@Override
			public int colorTitleBG() {
				return 0;
			}

			@Override
			public int colorTitle() {
				return 0;
			}

			@Override
			public int colorToday() {
				return 0;
			}

			@Override
			public int colorG() {
				return context.getResources().getColor(R.color.color_black_343C43);
			}

			@Override
			public int colorF() {
				return 0;
			}

			@Override
			public int colorWeekend() {
				return context.getResources().getColor(R.color.color_black_343C43);
			}

			@Override
			public int colorHoliday() {
				return 0;
			}

		};

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The dates go to the shared DPCManager instance right away rather than at create(), so
		 * they are registered even if no dialog is built.
		 */
		public Builder initSignInDates(List<String> dates) {
			DPCManager.getInstance().setDecorBG(dates);
			return this;
		}

		public Builder setFamousSentence(String author, String sentence) {
			this.author = author;
			this.sentence = sentence;
			return this;
		}

		public Builder setIntegral(int integral) {
			this.integral = integral;
			return this;
		}

		public SignInDialog create() {
			// The theme is installed before the layout, including its calendar, is inflated.
			DPTManager.getInstance().initCalendar(dpTheme);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final SignInDialog dialog = new SignInDialog(context, R.style.Theme_AlertBox_Dialog);
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_sign_in, null);

			TextView tvIntegral = (TextView) layout.findViewById(R.id.tv_sign_in_integral);
			ImageView ivCancel = (ImageView) layout.findViewById(R.id.iv_cancel);
			TextView tvSentence = (TextView) layout.findViewById(R.id.tv_sentence);
			TextView tvAuthor = (TextView) layout.findViewById(R.id.tv_author);
			// Index 8 is where the number starts, just after 签到成功! 获得 (five characters, a space
			// and two more). With integral 5 the text is 签到成功! 获得5积分, 11 characters long, and
			// indices 8 to 10, the number and 积分, take the colour.
			SpannableString ssb = new SpannableString(String.format("签到成功! 获得%s积分", integral));
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF0020"));
			ssb.setSpan(fcs, 8, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvIntegral.setText(ssb);
			tvSentence.setText(sentence);
			// The author is prefixed with a dash rule. String.format prints a null author as
			// "null", whereas a null sentence leaves its view empty.
			tvAuthor.setText(String.format("─── %s", author));


			DatePicker2 picker = (DatePicker2) layout.findViewById(R.id.date_picker);
			// The festival, holiday, deferred and today markers are all switched off for this
			// calendar.
			picker.setFestivalDisplay(false);
			picker.setHolidayDisplay(false);
			picker.setDeferredDisplay(false);
			picker.setTodayDisplay(false);
			picker.setIsSelChangeColor(true, Color.WHITE);
			Calendar c         = Calendar.getInstance();
			int      mYear  = c.get(Calendar.YEAR); // 获取当前年份
			// Calendar.MONTH counts from zero, so one is added: in March, get returns 2 and
			// setDate receives 3.
			int      mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
			picker.setDate(mYear, mMonth);
			// Each decorated date gets a filled, anti-aliased circle of radius 14 dp, centred in
			// the date's cell and drawn in the same green as the theme.
			picker.setDPDecor(new DPDecor() {
				@Override
				public void drawDecorBG(Canvas canvas, Rect rect, Paint paint) {
					paint.setColor(context.getResources().getColor(R.color.color_green_77C117));
					paint.setAntiAlias(true);
					canvas.drawCircle(rect.centerX(), rect.centerY(), Quicker.dp2px(context, 14), paint);
				}
			});
			picker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
				@Override
				public void onDateSelected(List<String> date) {

				}
			});
			ivCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCanceledOnTouchOutside(true);
			// MATCH_PARENT lets the content fill the 84% window width, while the height wraps the
			// content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			return dialog;
		}

	}
}
