/*
 * Computes a basal metabolic rate estimate from gender, age, weight and height picked through
 * dialogs. Each row click opens a picker whose confirm listener writes both a field and that row's
 * right-hand text. calculate checks those texts against the placeholder before it reads the
 * fields, so a row text and its field must always be set together. Age is kept as whole years from
 * the birth year, weight as integer and tenth digits plus their float sum, and height as whole
 * centimetres. The result is rounded to an integer and shown in the number view.
 */
package com.drabenia.etang.activity.home;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.DatePickerDialog;
import com.drabenia.etang.view.dialog.OnePickerDialog;
import com.drabenia.etang.view.dialog.SingleSelectDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class ToolBasicMetabolicRateActivity extends BaseActivity {

    private ScrollView scrollView;

    private TextView tvBMRNumber;
    private CommonItemView llGender;
    private CommonItemView llAge;
    private CommonItemView llWeight;
    private CommonItemView llHeight;
    private TextView tvCalculate;


    /**
     * Holds the exact text of the tapped gender item; calculate applies a formula only when it
     * equals the male or female string resource, so the items from StringUtil.getGenders must
     * match those resources.
     */
    private String gender;
    /**
     * -1 means no birth year has been chosen yet; the age dialog then opens at
     * Constants.YEAR_SELECTED instead of deriving a year.
     */
    private int age = -1;
    private float weight;
    /**
     * The two parts are kept beside weight so the weight dialog can reopen on the previous
     * selection; 0 in weightInteger means nothing chosen, and the picker then starts at 65.
     */
    private int weightInteger;
    private int weightDecimal;
    /**
     * 0 until a height is picked; the height dialog then opens at 170.
     */
    private int height;


    @Override
    public int getLayoutView() {
        return R.layout.activity_basic_metabolic_rate;
    }

    @Override
    protected void initView() {
        scrollView = findView(R.id.scrollview);
        tvBMRNumber = findView(R.id.tv_body_metabolic_rate_number);

        llGender = findView(R.id.ll_gender);
        llAge = findView(R.id.ll_age);
        llWeight = findView(R.id.ll_weight);
        llHeight = findView(R.id.ll_height);
        tvCalculate = findView(R.id.tv_start_calculate);
    }

    @Override
    protected void initEvent() {
        // Each row and the button share this activity as listener, and onClick below dispatches on
        // the view id.
        llGender.setOnClickListener(this);
        llAge.setOnClickListener(this);
        llWeight.setOnClickListener(this);
        llHeight.setOnClickListener(this);
        tvCalculate.setOnClickListener(this);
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
            case R.id.ll_gender:
                showGenderSelectDialog();
                break;
            case R.id.ll_age:
                showAgeSelectDialog();
                break;
            case R.id.ll_height:
                showSelectHeightDialog();
                break;
            case R.id.ll_weight:
                showSelectWeightDialog();
                break;

        }
    }

    private void calculate(){
        // Stops here, after the toast from infoIsComplete, while any row still shows the
        // placeholder, so fields that were never set are not used.
        if (!infoIsComplete())
            return;

        // Scrolls the page to its top, and only after validation has passed.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // Stays 0, and is shown as 0, if gender matches neither string.
        float bmr = 0;
        if (getString(R.string.male).equals(gender)) {
            // Example: male, 70 kg, 175 cm, 30 years gives 959 + 875 - 204 + 66 = 1696.
            bmr = 13.7f * weight + 5f * height - 6.8f * age + 66;
        }else if(getString(R.string.female).equals(gender)){
            // Example: female, 60 kg, 165 cm, 30 years gives 576 + 297 - 141 + 655 = 1387.
            bmr = 9.6f * weight + 1.8f * height - 4.7f * age + 655;
        }
        // Math.round on a float returns an int, so the text has no decimal part.
        tvBMRNumber.setText(String.valueOf(Math.round(bmr)));

    }

    private boolean infoIsComplete(){
        boolean flag = false;
        String selectedStr = getString(R.string.please_select);
        // Completeness is judged from the row texts, not the fields: every dialog replaces the
        // placeholder when confirmed, and an age of zero or less sets a different text, so that
        // row also counts as filled.
        if (selectedStr.equals(llGender.getRightText())
                || selectedStr.equals(llAge.getRightText())
                || selectedStr.equals(llHeight.getRightText())
                || selectedStr.equals(llWeight.getRightText()))
        {
            ShowUtil.showToast(getString(R.string.please_complete_info));
        }else {
            flag = true;
        }
        return flag;
    }


    private void showAgeSelectDialog(){

        final DatePickerDialog.Builder build = new DatePickerDialog.Builder(this);
        build.setTitleText(getString(R.string.birth_date));
        build.setType(TimePickerView.Type.YEAR_MONTH);
        // When an age exists, the picker opens at the current year minus that age, which is the
        // birth year it came from; the month is always Constants.MONTH_SELECTED.
        build.setCalendarYMValue(age == -1 ? Constants.YEAR_SELECTED : Calendar.getInstance().get(Calendar.YEAR) - age, Constants.MONTH_SELECTED);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int birthYear = build.getSelectValue().get(Calendar.YEAR);
                int curYear = Calendar.getInstance().get(Calendar.YEAR);
                // Only years are subtracted, so the picked month has no effect; a year 30 before
                // the current one gives 30.
                age = curYear - birthYear;

                // Zero or negative ages, from picking the current or a later year, show the
                // not_enough_1 string instead of a number.
                llAge.setRightText(age <= 0 ? getResources().getString(R.string.not_enough_1) : String.format("%s岁", age));
            }
        });
        build.create().show();
    }


    private void showGenderSelectDialog(){
        SingleSelectDialog.Builder build = new SingleSelectDialog.Builder(this);
        build.setDatas(StringUtil.getGenders());
        build.setTitleText(getString(R.string.p_gender));
        build.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = (String) ((TextView)v).getText();
                llGender.setRightText(gender);
            }
        });
        build.create().show();
    }

    private void showSelectWeightDialog(){
        final ArrayList<String> leftList = StringUtil.getStringList(2, 200);
        final ArrayList<String> rightList = StringUtil.getStringList(0, 9);
        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_weight));
        // indexOf maps the remembered values to positions in the string lists, so the stored
        // numbers must be members of those lists.
        builder.setInitValue(leftList.indexOf(String.valueOf(weightInteger == 0? 65 : weightInteger)),
                rightList.indexOf(String.valueOf(weightDecimal == 0? 0 : weightDecimal)));
        builder.setUnitText(" ", "kg");
        builder.setCenterText(".");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightInteger = Integer.parseInt(leftList.get(builder.getLeftSelectedIndex()));
                weightDecimal = Integer.parseInt(rightList.get(builder.getRightSelectedIndex()));
                // Example: left 65 and right 3 give about 65.3; this float sum is what calculate
                // uses.
                weight = weightInteger + 0.1f * weightDecimal;
                llWeight.setRightText(String.format("%skg", weight));
            }
        });
        builder.create().show();
    }

    private void showSelectHeightDialog(){
        final ArrayList<String> heightList = StringUtil.getStringList(20, 250);
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_height));
        builder.setUnitText("cm");
        // The picker opens on 170 the first time and on the last confirmed height after that.
        builder.setInitValue(heightList.indexOf(String.valueOf(height == 0? 170 : height)));
        builder.setDisplayValues(heightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height is read back from the list by the selected index and parsed, so it is
                // always a value the list holds.
                height = Integer.parseInt(heightList.get(builder.getSelectedIndex()));
                llHeight.setRightText(String.format("%scm", height));
            }
        });
        builder.create().show();
    }

}
