/*
 * Converts a blood glucose value between mmol/L and mg/dL with a factor of 18. Each unit has its
 * own field. Typing in the focused field clears the other, and gaining focus clears a field's own
 * text. Convert reads only the field that has focus, range-checks its value and writes the
 * converted value into the other field. Because that write lands in the unfocused field, the
 * watchers' focus test stops it from clearing the source value.
 */
package com.drabenia.etang.activity.home;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.ShowUtil;

/**
 * 功能描述：两种血糖单位互换
 */
public class ToolSugarUnitConversionActivity extends BaseActivity {

    private EditText etMmolL;
    private EditText etMgDL;
    private TextView tvCalculate;

    TextWatcher leftInputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 小数点后最多保留一位
            if (s.toString().contains(".")) {
                // Counts the digits after the point: "5.67" gives 4 - 1 - 1 = 2. That is cut to
                // "5.6", and setText runs this watcher again, this time with 1 digit, so nothing
                // more changes.
                int i = s.length() - 1 - s.toString().indexOf(".");
                if (i > 1) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
                    etMmolL.setText(s);
                    etMmolL.setSelection(s.length());
                }
            }

            // Only a change the user makes in the focused field clears the other field. A value
            // written by calculate lands in the unfocused field, so the source is kept.
            if (s.length() > 0 && etMmolL.hasFocus()) {
                etMgDL.setText(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    TextWatcher rightInputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The mg/dL field gets no decimal cut here; a decimal entry is rejected later, when it
            // fails integer parsing in calculate.
            if (s.length() > 0 && etMgDL.hasFocus()) {
                etMmolL.setText(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_sugar_unit_conversion;
    }

    @Override
    protected void initView() {
        tvCalculate = (TextView) findView(R.id.tv_start_calculate);
        etMmolL = (EditText) findView(R.id.et_mmol_l);
        etMgDL = (EditText) findView(R.id.et_mg_dl);
    }

    @Override
    protected void initEvent() {
        tvCalculate.setOnClickListener(this);
        etMmolL.addTextChangedListener(leftInputTextWatcher);
        etMgDL.addTextChangedListener(rightInputTextWatcher);

        etMmolL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing a field wipes its previous value and hint, so each conversion starts
                // from empty input. Leaving it puts the hint back.
                if (hasFocus) {
                    etMmolL.setHint("");
                    etMmolL.setText("");
                } else {
                    etMmolL.setHint(getString(R.string.input_sugar_value));
                }
            }
        });

        etMgDL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etMgDL.setHint("");
                    etMgDL.setText("");
                } else {
                    etMgDL.setHint(getString(R.string.input_sugar_value));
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
            default:
                break;
        }
    }

    private void calculate() {
        String mmolL = etMmolL.getText().toString();
        String mgDL = etMgDL.getText().toString();

        if (TextUtils.isEmpty(mmolL) && TextUtils.isEmpty(mgDL)) {
            ShowUtil.showToast(getString(R.string.please_input_data));
        } else {
            if (!TextUtils.isEmpty(mmolL)) {
                // A conversion runs only from the field that has focus, so if neither field is
                // focused the click does nothing.
                if (etMmolL.hasFocus()) {
                    float value;
                    try {
                        value = Float.parseFloat(mmolL);
                    } catch (NumberFormatException e) {
                        // Text that does not parse becomes -1, which fails the range check below,
                        // so it gets the same toast as an out-of-range value.
                        value = -1;
                    }
                    if (value < 3 || value > 34) {
                        ShowUtil.showToast(getString(R.string.please_input_right_value));
                        return;
                    }
                    // 5.5 mmol/L times 18 gives 99 mg/dL, rounded to the nearest whole number.
                    int i = Math.round(Float.parseFloat(mmolL) * 18);
                    etMgDL.setText(String.valueOf(i));
                    etMgDL.setSelection(String.valueOf(i).length());
                }
            }

            // After the block above fills the mg/dL field this test passes, but that field has no
            // focus, so the value is not converted back.
            if (!TextUtils.isEmpty(etMgDL.getText())) {
                if (etMgDL.hasFocus()) {
                    int value;
                    try {
                        // Integer parsing makes any decimal mg/dL entry fall back to -1 and be
                        // rejected.
                        value = Integer.parseInt(mgDL);
                    } catch (NumberFormatException e) {
                        value = -1;
                    }
                    if (value < 54 || value > 612) {
                        ShowUtil.showToast(getString(R.string.please_input_right_value));
                        return;
                    }

                    // 100 mg/dL divided by 18 is 5.555..., which ArithmeticUtil.round with scale 1
                    // turns into a one-decimal value.
                    float mmoll = ArithmeticUtil.round(Float.parseFloat(mgDL) / 18, 1);
                    // The accepted range 54 to 612 maps to exactly 3 to 34, so this clamp only
                    // catches rounding that lands just outside that span.
                    if (mmoll < 3) {
                        mmoll = 3;
                    } else if (mmoll > 34) {
                        mmoll = 34;
                    }
                    etMmolL.setText(String.valueOf(mmoll));
                    etMmolL.setSelection(String.valueOf(mmoll).length());
                }
            }
        }
    }

}
