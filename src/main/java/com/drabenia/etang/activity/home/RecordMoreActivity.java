/*
 * Menu of further record types: each row opens its record screen for a result, and when that
 * screen returns RESULT_OK this menu finishes as well, so a successful save returns straight to
 * the screen that opened the menu.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;

// 更多
public class RecordMoreActivity extends BaseActivity {
    /**
     * One request code covers all five target screens, so a single check in onActivityResult
     * handles each of them.
     */
    private static final int REQUEST_CODE_RECOR = 1;
    private LinearLayout llBloodPressure;
    private LinearLayout llHbA1C;
    private LinearLayout llWeight;
    private LinearLayout llInspection;
    private LinearLayout llDiseaseHistory;

    @Override
    public int getLayoutView() {
        return R.layout.activity_more;
    }

    @Override
    protected void initView() {
        llBloodPressure = (LinearLayout) findView(R.id.ll_blood_pressure);
        llHbA1C = (LinearLayout) findView(R.id.ll_hba1c);
        llWeight = (LinearLayout) findView(R.id.ll_weight);
        llInspection = (LinearLayout) findView(R.id.ll_inspection);
        llDiseaseHistory = (LinearLayout) findView(R.id.ll_diseas_history);
    }

    @Override
    protected void initEvent() {
        llBloodPressure.setOnClickListener(this);
        llHbA1C.setOnClickListener(this);
        llWeight.setOnClickListener(this);
        llInspection.setOnClickListener(this);
        llDiseaseHistory.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child leaves the menu open for another choice.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_RECOR) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null only for an unmatched id; only the five rows registered in initEvent call
        // this method, and each one matches a case.
        Class target = null;
        switch (v.getId()) {
            case R.id.ll_weight:
                target = RecordWeightActivity.class;
                break;
            case R.id.ll_blood_pressure:
                target = RecordBloodPressureActivity.class;
                break;
            case R.id.ll_hba1c:
                target = RecordHbA1CActivity.class;
                break;
            case R.id.ll_inspection:
                target = RecordInspectionActivity.class;
                break;
            case R.id.ll_diseas_history:
                target = RecordDiseaseHistoryActivity.class;
                break;
        }
        // Every target is launched with the same request code and no extras.
        gotoActivity(this, target, null, REQUEST_CODE_RECOR);
    }
}
