/*
 * Shows the menu of practical health tools and opens the chosen tool's screen. Each of the six
 * rows is found by id in initView, gets this activity as its click listener in initEvent, and is
 * mapped in onClick to one tool activity started through gotoActivity. Adding a tool needs a row
 * in the layout, a field, a listener registration and a case here.
 */
package com.drabenia.etang.activity.home;

import android.view.View;
import android.widget.LinearLayout;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;

/**
 * 功能描述：实用工具
 */
public class UsageToolsActivity extends BaseActivity {

    private LinearLayout llBmiCalculate;
    private LinearLayout llBasicMetabolicRate;
    private LinearLayout llDailyIntakingAmount;
    private LinearLayout llBodyFatRate;
    private LinearLayout llAverageSugar;
    private LinearLayout llSugarUnitConversion;

    @Override
    public int getLayoutView() {
        return R.layout.activity_common_tools;
    }

    @Override
    protected void initView() {
        llBmiCalculate = (LinearLayout) findView(R.id.ll_bmi_calculate);
        llBasicMetabolicRate = (LinearLayout) findView(R.id.ll_basic_metabolic_rate);
        llDailyIntakingAmount = (LinearLayout) findView(R.id.ll_daily_intaking_amount);
        llBodyFatRate = (LinearLayout) findView(R.id.ll_body_fat_rate);
        llAverageSugar = (LinearLayout) findView(R.id.ll_average_sugar);
        llSugarUnitConversion = (LinearLayout) findView(R.id.ll_sugar_unit_conversion);
    }

    @Override
    protected void initEvent() {
        llBmiCalculate.setOnClickListener(this);
        llBasicMetabolicRate.setOnClickListener(this);
        llDailyIntakingAmount.setOnClickListener(this);
        llBodyFatRate.setOnClickListener(this);
        llAverageSugar.setOnClickListener(this);
        llSugarUnitConversion.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The case is chosen by the clicked row's view id. Ids not listed fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.ll_bmi_calculate:
                gotoActivity(this, ToolBmiCalculateActivity.class);
                break;
            case R.id.ll_basic_metabolic_rate:
                gotoActivity(this, ToolBasicMetabolicRateActivity.class);
                break;
            case R.id.ll_daily_intaking_amount:
                gotoActivity(this, ToolDailyIntakingAmountActivity.class);
                break;
            case R.id.ll_body_fat_rate:
                gotoActivity(this, ToolBodyFatRateActivity.class);
                break;
            case R.id.ll_average_sugar:
                gotoActivity(this, ToolAvarageBloodSugarActivity.class);
                break;
            case R.id.ll_sugar_unit_conversion:
                gotoActivity(this, ToolSugarUnitConversionActivity.class);
                break;
            default:
                break;
        }
    }
}
