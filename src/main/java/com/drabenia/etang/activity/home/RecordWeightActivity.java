/*
 * Screen for creating or editing a weight record with a measure time, a weight and a derived BMI.
 * initData takes the default weight, the height and the BMI color ranges from the cached user
 * profile, falling back to 65.0 kg, then shows either the current time or the record fetched by
 * the bundle's "id". The weight and time pickers update the displayed values, and updateBmiNumber
 * recomputes BMI after each weight change and on every onStart, re-reading the cached profile, for
 * example after returning from the health document screen opened by tv_perfect_height. saveRecord
 * posts the time, weight, last computed bmi and the ids of a loaded record.
 */
package com.drabenia.etang.activity.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.mine.HealthDocumentActivity;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.record.WeightRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordWeightActivity extends BaseActivity {

    /**
     * BMI last computed by updateBmiNumber, rounded to one decimal; it stays 0 if never computed
     * and is sent as is.
     */
    private float bmi;
    private CommonItemView llRecordTime;
    private LinearLayout llRecordWeight;
    private TextView tvRecordWeight;
    private TextView tvBmi;
    private TextView tvPerfectHeight;
    private TextView tvSave;
    /**
     * Weight text in the form "kilograms.tenths", such as "65.0"; the picker splits it on the dot.
     */
    private String weight;
    private String pid;
    private List<ColorRange> bmiRangeList;
    /**
     * Null means the height is unknown, in which case no BMI is computed.
     */
    private Integer userHeight;
    private String recordMainPid;

    @Override
    public int getLayoutView() {
        return R.layout.activity_record_weight;
    }

    @Override
    protected void initView() {
        tvBmi = (TextView) findView(R.id.tv_bmi);
        tvPerfectHeight = (TextView) findView(R.id.tv_perfect_height);
        tvRecordWeight = (TextView) findView(R.id.tv_weight);
        llRecordTime = (CommonItemView) findView(R.id.ll_record_time);
        llRecordWeight = (LinearLayout) findView(R.id.ll_weight);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        llRecordTime.setOnClickListener(this);
        llRecordWeight.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvPerfectHeight.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfo loadUserInfo = spm.get("user", UserInfo.class);
        if (loadUserInfo == null || loadUserInfo.getDiaArchive() == null) {
            weight = "65.0";
        } else {
            bmiRangeList = loadUserInfo.getDiaArchive().getBmiList();
            if (loadUserInfo.getDiaArchive().getDiaBasicInfo() != null) {
                Float weiWeight = loadUserInfo.getDiaArchive().getDiaBasicInfo().getWeight();
                // The conditional yields either the string "65.0" or the stored Float, and
                // String.valueOf renders both as text, e.g. 70.5 becomes "70.5".
                weight = String.valueOf(weiWeight == null ? "65.0" : weiWeight);
                userHeight = loadUserInfo.getDiaArchive().getDiaBasicInfo().getHeight();
            } else {
                weight = "65.0";
            }
        }
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle == null){
            refreshData(DateUtil.getFullTime(System.currentTimeMillis()), weight);
        } else {
            pid = bundle.getString("id");
            requestData();
        }
    }

    private void requestData() {
        // An empty id falls back to the same defaults as a new record.
        if (TextUtils.isEmpty(pid)) {
            refreshData(DateUtil.getFullTime(System.currentTimeMillis()), weight);
        } else {
            Observable<BaseResponser<WeightRecord>> obs = recordRestService.getWeightRecordById(pid);
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser<WeightRecord>>(getActivity()) {
                @Override
                protected void handleResponser(BaseResponser<WeightRecord> responser) {
                    // On failure the handler returns without filling the fields.
                    if(Quicker.somethingHappened(responser, RecordWeightActivity.this.getActivity()))return;
                    WeightRecord weightRecord = responser.getData();
                    recordMainPid = weightRecord.recordMainPid;
                    weight = String.valueOf(weightRecord.getWeight());
                    refreshData(DateUtil.getFullTime(Long.parseLong(weightRecord.getMeasureTime())), weight);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a height changed while this screen was hidden is used when it
        // comes back.
        updateBmiNumber();
    }

    private void refreshData(String recordTime, String weight) {
        llRecordTime.setRightText(recordTime);
        tvRecordWeight.setText(weight);
        updateBmiNumber();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_weight:
                showSelectWeightDialog();
                break;
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.ll_record_time:
                showSelectTimeDialog();
                break;
            case R.id.tv_perfect_height:
                gotoActivity(this, HealthDocumentActivity.class);
                break;
            default:
                break;
        }
    }

    private void saveRecord() {
        WeightRecord wRecord = new WeightRecord();
        // The measure time is parsed from the displayed text.
        wRecord.setMeasureTime(DateUtil.convertRecordTime(llRecordTime.getRightText()));
        wRecord.setBmi(bmi);
        wRecord.pid = pid;
        wRecord.recordMainPid = recordMainPid;
        wRecord.setUserid(spm.get("userid"));
        wRecord.setWeight(Float.parseFloat(weight));
        Observable<BaseResponser> recordWeight = recordRestService.recordWeight(wRecord);
        recordWeight.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
            @Override
            public void handleResponser(BaseResponser baseResponser) {
                if (Quicker.somethingHappened(baseResponser, RecordWeightActivity.this)) {
                    ShowUtil.showToast(getString(R.string.save_failed));
                } else {
                    ShowUtil.showToast(getString(R.string.save_successed));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void showSelectTimeDialog(){
        final SelfTimePickerDialog.Builder build = new SelfTimePickerDialog.Builder(this);
        build.setTitle(getString(R.string.measure_time));
        build.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long timeInMillis = build.getSelectTime().getTimeInMillis();
                // A time later than now is clamped to the current time.
                timeInMillis = timeInMillis > System.currentTimeMillis() ?
                        System.currentTimeMillis() : timeInMillis;
                llRecordTime.setRightText(DateUtil.getFullTime(timeInMillis));
            }
        });
        build.create().show();
    }

    private void showSelectWeightDialog() {
        final ArrayList<String> leftList = StringUtil.getStringList(2, 200);
        final ArrayList<String> rightList = StringUtil.getStringList(0, 9);
        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_weight));
        // Start positions come from the parts before and after the dot, e.g. "65.0" gives "65" and
        // "0" looked up by indexOf in the two lists.
        builder.setInitValue(leftList.indexOf(weight.split("\\.")[0]), rightList.indexOf(weight.split("\\.")[1]));
        builder.setUnitText(" ", "kg");
        builder.setCenterText(".");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: left "70" and right "5" give the weight "70.5".
                weight = String.format("%s.%s", leftList.get(builder.getLeftSelectedIndex()), rightList.get(builder.getRightSelectedIndex()));
                tvRecordWeight.setText(String.valueOf(weight));
                updateBmiNumber();
            }
        });
        builder.create().show();
    }

    /**
     * Refreshes height and ranges from the cached profile when present, then computes and colors
     * the BMI, or shows the placeholder.
     */
    private void updateBmiNumber(){
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if (userInfo != null &&
                userInfo.getDiaArchive() != null &&
                userInfo.getDiaArchive().getDiaBasicInfo() != null) {
            userHeight = userInfo.getDiaArchive().getDiaBasicInfo().getHeight();
            bmiRangeList = userInfo.getDiaArchive().getBmiList();
        }
        // Without weight text or a known height both texts turn gray and the bmi_no placeholder is
        // shown.
        if(TextUtils.isEmpty(tvRecordWeight.getText()) || userHeight == null){
            tvBmi.setText(getString(R.string.bmi_no));
            tvBmi.setTextColor(getResources().getColor(R.color.color_gray_555C66));
            tvRecordWeight.setTextColor(getResources().getColor(R.color.color_gray_555C66));
        } else {
            // BMI comes from StringUtil.getBmiNumber with the weight and height, rounded to one
            // decimal, and both texts take the color ColorUtil picks for it from the cached
            // ranges.
            bmi = ArithmeticUtil.round(StringUtil.getBmiNumber(Float.parseFloat(weight), userHeight), 1);
            tvBmi.setText(String.valueOf(bmi));
            tvBmi.setTextColor(ColorUtil.getValueColor(bmiRangeList, bmi));
            tvRecordWeight.setTextColor(ColorUtil.getValueColor(bmiRangeList, bmi));
        }
    }
}
