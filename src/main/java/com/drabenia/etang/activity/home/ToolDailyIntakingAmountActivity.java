/*
 * Works out a suggested daily calorie intake from gender, age, height, weight, physical activity
 * and, for some users, pregnancy state. Each input row opens a picker dialog whose confirm
 * listener stores the value in a field and writes it into the row's right text. That right text is
 * later checked against the "please select" placeholder to decide whether the inputs are complete.
 * Choosing gender or age re-runs the pregnancy-row visibility rule, and calculate passes the
 * pregnancy state on only while that row is shown. The StringUtil helpers then turn the fields
 * into an energy factor and a standard weight, and from those into the displayed intake.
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

/**
 * 功能描述：每日热量建议摄入量计算
 */
public class ToolDailyIntakingAmountActivity extends BaseActivity {

    private CommonItemView llGender;
    private CommonItemView llAge;
    private CommonItemView llWeight;
    private CommonItemView llHeight;
    private CommonItemView llPhysicalStrength;
    private CommonItemView llPregnancyState;
    private TextView tvCalculate;
    private TextView tvDIANumber;
    private ScrollView scrollView;

    /**
     * Physical strength, pregnancy state and gender hold the exact text of the item picked in the
     * dialog, so they are compared with string resources rather than with codes.
     */
    private String physicalStrength;
    private String pregnancyState;
    private String gender;
    /**
     * The integer and decimal parts are kept apart so the weight picker can reopen on the last
     * pick; 0 in either one means nothing picked yet.
     */
    private int weightInteger;
    private int weightDecimal;
    private float weight;
    private int height;
    /**
     * -1 marks an age not yet chosen; the age dialog reads it to choose its starting year, and the
     * pregnancy rule hides the row for it.
     */
    private int age = -1;

    @Override
    public int getLayoutView() {
        return R.layout.activity_daily_intaking_amount;
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findView(R.id.scrollview);
        tvDIANumber = (TextView) findView(R.id.tv_daily_intaking_number);
        llGender = (CommonItemView) findView(R.id.ll_gender);
        llAge = (CommonItemView) findView(R.id.ll_age);
        llWeight = (CommonItemView) findView(R.id.ll_weight);
        llHeight = (CommonItemView) findView(R.id.ll_height);
        llPhysicalStrength = (CommonItemView) findView(R.id.ll_physical_activity);
        llPregnancyState = (CommonItemView) findView(R.id.ll_pregnancy);
        tvCalculate = (TextView) findView(R.id.tv_start_calculate);
    }

    @Override
    protected void initEvent() {
        llGender.setOnClickListener(this);
        llAge.setOnClickListener(this);
        llWeight.setOnClickListener(this);
        llHeight.setOnClickListener(this);
        llPhysicalStrength.setOnClickListener(this);
        llPregnancyState.setOnClickListener(this);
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
            case R.id.ll_physical_activity:
                showSelectPhysicalStrengthDialog();
                break;
            case R.id.ll_pregnancy:
                shwoSelectPregnancyStateDialog();
            default:
                break;
        }
    }

    /**
     * 开始计算
     */
    private void calculate() {
        if (infoIsComplete()) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            // The energy factor uses the actual weight, but the standard weight uses only height,
            // age and gender; both feed the final intake.
            int efficiency = StringUtil.getEnergyEfficiency(height, weight, age, physicalStrength);
            float standard = StringUtil.getStandardWeight(height, age, gender);
            // The pregnancy state counts only while its row is visible, so a value picked earlier
            // is ignored once a later gender or age change hides the row.
            float dia = StringUtil.getDailyIntakingAmount(standard, efficiency, age,
                    ((View) llPregnancyState.getParent()).getVisibility() == View.VISIBLE ? pregnancyState : null);
            // The cast drops the fraction rather than rounding, so 1849.9 is shown as 1849.
            tvDIANumber.setText(String.valueOf((int) dia));
        }
    }

    /**
     * 判断用户输入信息是否完整
     */
    private boolean infoIsComplete() {
        // Worked case: a woman aged 30 leaves pregnancy at the placeholder while its row is shown,
        // so every condition in the second branch fails and she gets the toast.
        boolean isComplete = false;
        String please_select = getString(R.string.please_select);
        // An item counts as unset while its right text is still the "please select" placeholder.
        // Gender, age, height and weight are checked here, and for a woman the pregnancy state
        // while its row is shown.
        if (please_select.equals(llGender.getRightText()) ||
                please_select.equals(llAge.getRightText()) ||
                please_select.equals(llHeight.getRightText()) ||
                please_select.equals(llWeight.getRightText())) {
            ShowUtil.showToast(getString(R.string.please_complete_info));
        } else if (!getString(R.string.female).equals(gender) || !getString(R.string.please_select).equals(llPregnancyState.getRightText())
                || ((View) llPregnancyState.getParent()).getVisibility() != View.VISIBLE) {
            isComplete = true;
        } else {
            ShowUtil.showToast(getString(R.string.please_complete_info));
        }

        return isComplete;
    }

    /**
     * 选择孕妇状态
     */
    private void shwoSelectPregnancyStateDialog() {
        final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setDatas(StringUtil.getPregnancyState());
        builder.setTitleText(getString(R.string.pregnancy_state));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pregnancyState = (String) ((TextView) v).getText();
                llPregnancyState.setRightText(pregnancyState);
            }
        });
        builder.create().show();
    }

    /**
     * 选择体力活动
     */
    private void showSelectPhysicalStrengthDialog() {
        final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setDatas(StringUtil.getPhysicalStrength());
        builder.setTitleText(getString(R.string.physical_strength));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                physicalStrength = (String) ((TextView) v).getText();
                llPhysicalStrength.setRightText(physicalStrength);
            }
        });
        builder.create().show();
    }

    /**
     * 选择年龄
     */
    private void showAgeSelectDialog() {
        final DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.birth_date));
        builder.setType(TimePickerView.Type.YEAR_MONTH);
        // With no age yet the picker opens at a constant year; otherwise it opens at the current
        // year minus the stored age. The month is always the same constant.
        builder.setCalendarYMValue(age == -1 ? Constants.YEAR_SELECTED : (Calendar.getInstance().get(Calendar.YEAR) - age), Constants.MONTH_SELECTED);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectYear = builder.getSelectValue().get(Calendar.YEAR);
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                // Age counts only calendar years and ignores the chosen month: a birth year 30
                // before the current year gives 30 whatever the month. A year in the current year
                // or later gives 0 or less.
                age = currentYear - selectYear;
                // An age of 0 or below shows a fixed resource text in place of a number of years.
                llAge.setRightText(age <= 0 ? getResources().getString(R.string.not_enough_1) : String.format("%s岁", age));
                togglePregnancyShow();
            }
        });
        builder.create().show();
    }

    /**
     * 根据性别和年龄切换孕期状态的显示：男性隐藏，其余按年龄判断
     */
    private void togglePregnancyShow() {
        // A male gender hides the row whatever the age. Any other value, including no gender yet,
        // falls to the age check below, which decides the result alone.
        if (getString(R.string.male).equals(gender)) {
            ((View) llPregnancyState.getParent()).setVisibility(View.GONE);
        } else {
            if (getString(R.string.female).equals(gender)) {
                ((View) llPregnancyState.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) llPregnancyState.getParent()).setVisibility(View.VISIBLE);
            }
            // The row is visible for an age of 0 or from 16 to 50. It is hidden for -1 (no age
            // chosen), 1 to 15 and 51 up, so a woman aged 51 gets no pregnancy option.
            if (age == 0) {
                ((View) llPregnancyState.getParent()).setVisibility(View.VISIBLE);
            } else if (age > 15 && age < 51) {
                ((View) llPregnancyState.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((View) llPregnancyState.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 选择性别
     */
    private void showGenderSelectDialog() {
        final SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(this);
        builder.setDatas(StringUtil.getGenders());
        builder.setTitleText(getString(R.string.p_gender));
        builder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored gender is the dialog item's text, which togglePregnancyShow and
                // infoIsComplete compare with the male and female resources.
                gender = (String) ((TextView) v).getText();
                llGender.setRightText(gender);
                togglePregnancyShow();
            }
        });
        builder.create().show();
    }

    /**
     * 选择体重
     */
    private void showSelectWeightDialog() {
        // The weight is picked as two columns, whole kilograms and one tenth-kilogram digit, with
        // a "." shown between them.
        final ArrayList<String> leftList = StringUtil.getStringList(2, 200);
        final ArrayList<String> rightList = StringUtil.getStringList(0, 9);

        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_weight));
        // With nothing chosen the picker starts at 65 and .0. Otherwise it starts at the stored
        // parts, found by their string form in the lists.
        builder.setInitValue(leftList.indexOf(String.valueOf(weightInteger == 0 ? 65 : weightInteger)),
                rightList.indexOf(String.valueOf(weightDecimal == 0 ? 0 : weightDecimal)));
        builder.setUnitText(" ", "kg");
        builder.setCenterText(".");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightInteger = Integer.parseInt(leftList.get(builder.getLeftSelectedIndex()));
                weightDecimal = Integer.parseInt(rightList.get(builder.getRightSelectedIndex()));
                // The two picks are joined as integer plus a tenth of the decimal digit, so 65 and
                // 3 give 65.3.
                weight = weightInteger + 0.1f * weightDecimal;
                llWeight.setRightText(String.format("%skg", weight));
            }
        });
        builder.create().show();
    }

    /**
     * 选择身高
     */
    private void showSelectHeightDialog() {

        // Heights are whole centimetres from this list, and the picker starts at 170 until a
        // height has been chosen.
        final ArrayList<String> heightList = StringUtil.getStringList(20, 250);
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_height));
        builder.setUnitText("cm");
        builder.setInitValue(heightList.indexOf(String.valueOf(height == 0 ? 170 : height)));
        builder.setDisplayValues(heightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                height = Integer.parseInt(heightList.get(builder.getSelectedIndex()));
                llHeight.setRightText(String.format("%scm", height));
            }
        });
        builder.create().show();
    }
}
