/*
 * Estimates an average blood sugar from one test result the user types in. A text watcher limits
 * the entry to one decimal digit and resizes its text. A layout listener scrolls the form when the
 * soft keyboard opens or closes. The calculate button checks the entry and shows the result of
 * StringUtil.getAvarageSugar, rounded to one decimal place.
 */
package com.drabenia.etang.activity.home;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;

public class ToolAvarageBloodSugarActivity extends BaseActivity {
	private final String TAG = this.getClass().getSimpleName();

	private TextView tvAvarageSugarNumber, tvCalculate;
	private EditText etTestResult;
	private ScrollView scrollView;

	@Override
	public int getLayoutView() {
		return R.layout.activity_avarage_sugar;
	}

	@Override
	protected void initView() {
		scrollView = (ScrollView) findView(R.id.scrollview);
		tvAvarageSugarNumber = (TextView) findView(R.id.tv_avarage_sugar);
		tvCalculate = (TextView) findView(R.id.tv_start_calculate);
		etTestResult = (EditText) findView(R.id.et_test_result);
	}

	@Override
	protected void initEvent() {
		tvCalculate.setOnClickListener(this);
		etTestResult.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field uses 12 sp and typed text uses 17 sp.
				if (TextUtils.isEmpty(s)) {
					etTestResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				} else {
					etTestResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				}
				if (s.toString().contains(".")) {
					// More than one digit after the point is cut to one, so "5.67" becomes "5.6".
					// setText re-enters this watcher, but the second pass finds only one decimal
					// digit and stops; the cursor is then moved to the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 1) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 2);
						etTestResult.setText(s);
						etTestResult.setSelection(s.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值

				// 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
				int keyHeight = Quicker.getScreenHeight(getActivity()) / 3;

				// A change in the root's bottom of more than a third of the screen height counts
				// as the keyboard. On a 1920-pixel screen the threshold is 640, so a bottom going
				// from 1800 to 1000 scrolls to the end, and the reverse scrolls to the top.
				// Changes where either bottom is zero are ignored.
				if (oldBottom != 0 && bottom != 0
						&& (oldBottom - bottom > keyHeight)) {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);

				} else if (oldBottom != 0 && bottom != 0
						&& (bottom - oldBottom > keyHeight)) {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_calculate:
			calculate();
			break;
		}
	}

	private void calculate() {
		Quicker.hideInputKeyboard(getActivity());
		String input = etTestResult.getText().toString();
		// Empty input, and input that is not a number or lies outside 2 to 30 inclusive, both
		// reset the result to "-" with a toast. parseFloat is reached only after isNumber passes.
		if (TextUtils.isEmpty(input)) {
			tvAvarageSugarNumber.setText("-");
			ShowUtil.showToast(getString(R.string.please_input_data));
		} else if (!isNumber(input) || Float.parseFloat(input) < 2
				|| Float.parseFloat(input) > 30) {
			tvAvarageSugarNumber.setText("-");
			ShowUtil.showToast(getString(R.string.please_input_right_value));
		} else {
			// The text is read again here and the result is rounded to one decimal place for
			// display.
			float avarageSugarNumber = StringUtil.getAvarageSugar(String
					.valueOf(etTestResult.getText()));
			tvAvarageSugarNumber
					.setText(String.valueOf(ArithmeticUtil.round(avarageSugarNumber, 1)));
		}
	}

	/**
	 * True exactly when Float.parseFloat accepts the text.
	 */
	private static boolean isNumber(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
