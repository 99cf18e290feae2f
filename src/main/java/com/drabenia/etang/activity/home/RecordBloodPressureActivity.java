/*
 * Records a new blood pressure reading or edits one loaded from the server: systolic and diastolic
 * pressure, heart rate, measure time and a set of common reasons. The values are held as strings
 * in fields that start at 110/70 and 80, and the loaded record or the picker dialogs replace them.
 * ColorUtil colours them against the user's ranges read from the stored UserInfo. When the intent
 * carries a "bundle" extra, its "id" is kept as pid and the record is fetched; otherwise the
 * defaults and the current time are shown. saveRecord parses the fields, rejects a systolic value
 * below the diastolic one, posts the record and closes with RESULT_OK on success.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.record.BloodPressureRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.MultiSelectDialog;
import com.drabenia.etang.view.dialog.OnePickerDialog;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 记录血压值页面
 */

public class RecordBloodPressureActivity extends BaseActivity {

    private LinearLayout llHeartRate;
    private LinearLayout llBloodPressure;
    private CommonItemView llMeasureTime;
    private TextView tvBloodPressure;
    private TextView tvHeartRate;
    private TextView tvSave;
    private TextView tvAddReason;
    private TextView tvReasons;
    private ScrollView scrollView;

    // 血压收缩压的健康范围
    private List<ColorRange> ssBloodPressureList;
    // 血压舒张压的健康范围
    private List<ColorRange> kzBloodPressureList;
    // 心率的健康范围
    private List<ColorRange> heartRangeList;

    /**
     * These strings also set the pickers' starting positions, found with indexOf in the dialogs'
     * value lists, so they must match the list entries' text exactly.
     */
    private String shrinkPresure = "110";
    private String diastolePresure = "70";
    private String heartRate = "80";

    /**
     * Positions of the chosen reasons, rebuilt from the shown reason text each time the dialog
     * opens.
     */
    private List<Integer> selectReasonIds;
    /**
     * Record id from the bundle; it is null for a new reading and is sent as is by saveRecord.
     */
    private String pid;
    /**
     * Filled only from a loaded record and sent back on save together with pid.
     */
    private String recordMainPid;

    @Override public int getLayoutView() {
        return R.layout.activity_record_blood_pressure;
    }

    @Override protected void initView() {
        tvBloodPressure = (TextView) findView(R.id.tv_pressure);
        tvHeartRate = (TextView) findView(R.id.tv_heart_rate);
        tvAddReason = (TextView) findView(R.id.tv_add_common_reason);
        tvReasons = (TextView) findView(R.id.tv_common_reason);
        llMeasureTime = (CommonItemView) findView(R.id.ll_test_time);
        llBloodPressure = (LinearLayout) findView(R.id.ll_pressure);
        llHeartRate = (LinearLayout) findView(R.id.ll_heart_rate);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override protected void initEvent() {
        llMeasureTime.setOnClickListener(this);
        llBloodPressure.setOnClickListener(this);
        llHeartRate.setOnClickListener(this);
        tvAddReason.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override protected void initData() {
        ssBloodPressureList = new ArrayList<>();
        kzBloodPressureList = new ArrayList<>();
        UserInfo info = spm.get("user", UserInfo.class);
        // Without a stored user or archive, heartRangeList stays null and both pressure lists stay
        // empty, yet all three are still passed to ColorUtil.
        if (info != null && info.getDiaArchive() != null) {
            heartRangeList = info.getDiaArchive().getHeartRateList();
            List<ColorRange> list = info.getDiaArchive().getBldPressList();
            for (ListIterator<ColorRange> ite = list.listIterator(); ite.hasNext(); ) {
                ColorRange cr = ite.next();
                // Splits the combined pressure ranges by type: type 0 goes to the systolic list
                // and any other type to the diastolic list.
                if (cr.getBloodPressureType() == 0) {
                    ssBloodPressureList.add(cr);
                } else {
                    kzBloodPressureList.add(cr);
                }
            }
        }
        // Created before any request, since initSelectReasonId clears it whenever the reason
        // dialog opens.
        selectReasonIds = new ArrayList<>();
        Bundle b = this.getIntent().getBundleExtra("bundle");
        if (b == null) {
            String measureTime = DateUtil.getFullTime(System.currentTimeMillis());
            // A new reading shows the current time, the default values and no remark, which hides
            // the reason row.
            refreshData(measureTime, heartRate, shrinkPresure, diastolePresure, null);
        } else {
            pid = b.getString("id");
            requestData();
        }
    }

    private void requestData() {
        // An empty or missing id skips the request, and refreshData is then never called for this
        // screen.
        if (!TextUtils.isEmpty(pid)) {
            Observable<BaseResponser<BloodPressureRecord>> obs =
                    recordRestService.getBloodPressureRecordById(pid);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<BloodPressureRecord>>(
                            getActivity()) {
                        @Override protected void handleResponser(
                                BaseResponser<BloodPressureRecord> responser) {
                            // Only a reply not flagged by Quicker.somethingHappened updates the
                            // screen; otherwise the defaults remain in the fields.
                            if (!Quicker.somethingHappened(responser, getActivity())) {
                                BloodPressureRecord record = responser.getData();
                                // The fields are overwritten before refreshData so later dialogs
                                // open on the loaded values and saveRecord sends them; the measure
                                // time arrives as a millisecond string and is parsed as a long.
                                recordMainPid = record.recordMainPid;
                                heartRate = String.valueOf(record.getHeartRate());
                                shrinkPresure = String.valueOf(record.getSbp());
                                diastolePresure = String.valueOf(record.getDbp());
                                refreshData(
                                        DateUtil.getFullTime(Long.parseLong(record.getMeasureTime())),
                                        heartRate, shrinkPresure, diastolePresure,
                                        record.getRemark());
                            }
                        }
                    });
        }
    }

    private void refreshData(String measureTime, String heartRate, String shrinkPresure,
            String diastolePresure, String remark) {
        // The parameters shadow the fields of the same names, so only the passed values are shown;
        // the heart rate text must parse as a float for its colour.
        llMeasureTime.setRightText(measureTime);
        tvHeartRate.setText(heartRate);
        tvHeartRate.setTextColor(
                ColorUtil.getValueColor(heartRangeList, Float.parseFloat(heartRate)));
        tvBloodPressure.setText(String.format("%s/%s", shrinkPresure, diastolePresure));
        tvBloodPressure.setTextColor(ColorUtil.getBloodPressureColor(
                ssBloodPressureList, kzBloodPressureList, shrinkPresure, diastolePresure));
        // An empty remark clears the text and hides the whole container that holds it.
        tvReasons.setText(TextUtils.isEmpty(remark) ? "" : remark);
        ((ViewGroup) tvReasons.getParent()).setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.ll_test_time:
                showSelectTimeDialog();
                break;
            case R.id.ll_pressure:
                showSelectBloodPressureDialog();
                break;
            case R.id.ll_heart_rate:
                showSelectHeartRateDialog();
                break;
            case R.id.tv_add_common_reason:
                showSelectReasonDialog();
                break;
        }
    }

    private void showSelectReasonDialog() {
        // The current selection is rebuilt from the shown reason text before the dialog opens, so
        // the dialog starts from what is displayed.
        initSelectReasonId();
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(this);
        build.setTitleText(getString(R.string.add_common_reason));
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectReasonIds);
        build.setDatas(StringUtil.getBloodPressureReasonList());
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                selectReasonIds = build.getSelectItemPositions();
                ArrayList<String> selectes = build.getSelectItems();
                // Confirming with nothing selected hides the reason row and empties its text,
                // which saveRecord then sends as an empty remark.
                if (selectReasonIds == null || selectReasonIds.isEmpty()) {
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.GONE);
                    tvReasons.setText("");
                } else {
                    tvReasons.setText(
                            StringUtil.getStringsByListWithDefault(selectes, getString(R.string.please_select)));
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });
        build.create().show();
    }

    private void initSelectReasonId() {
        // Maps the shown reason text back to list positions: two names joined by a comma give
        // their two indexOf results, and a name not in the list yields -1.
        selectReasonIds.clear();
        String reason = tvReasons.getText().toString().trim();
        if (!TextUtils.isEmpty(reason)) {
            if (!reason.contains(",")) {
                selectReasonIds.add(StringUtil.getBloodPressureReasonList().indexOf(reason));
            } else {
                String[] temp = reason.split(",");
                for (String r : temp) {
                    selectReasonIds.add(StringUtil.getBloodPressureReasonList().indexOf(r));
                }
            }
        }
    }

    private void showSelectTimeDialog() {
        final SelfTimePickerDialog.Builder build = new SelfTimePickerDialog.Builder(this);
        build.setTitle(getString(R.string.measure_time));
        build.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // A time later than now is clamped to the current moment, so a reading cannot be
                // dated in the future; saveRecord converts the displayed text, not this value.
                long t = build.getSelectTime().getTimeInMillis();
                if (t > System.currentTimeMillis()) {
                    t = System.currentTimeMillis();
                }
                llMeasureTime.setRightText(DateUtil.getFullTime(t));
            }
        });
        build.create().show();
    }

    private void showSelectHeartRateDialog() {
        // Heart rate choices come from StringUtil.getStringList(40, 250); the picker opens at the
        // current value's position, which is -1 if that text is not in the list.
        final ArrayList<String> heartList = StringUtil.getStringList(40, 250);
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.heart_rate));
        builder.setUnitText(getString(R.string.time_per_minute));
        builder.setLeftHolderWhellWeight(0.3f);
        builder.setRightHolderWhellWeight(0.3f);
        builder.setInitValue(heartList.indexOf(heartRate));
        builder.setDisplayValues(heartList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The picked value replaces the field, so later dialogs and saveRecord use it, and
                // its colour is recomputed at once.
                heartRate = heartList.get(builder.getSelectedIndex());
                tvHeartRate.setText(heartRate);
                tvHeartRate.setTextColor(
                        ColorUtil.getValueColor(heartRangeList, Float.parseFloat(heartRate)));
            }
        });
        builder.create().show();
    }

    private void showSelectBloodPressureDialog() {
        // The left wheel lists systolic values from StringUtil.getStringList(20, 250) and the
        // right wheel diastolic values from StringUtil.getStringList(40, 150).
        final ArrayList<String> leftList = StringUtil.getStringList(20, 250);
        final ArrayList<String> rightList = StringUtil.getStringList(40, 150);

        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.shrink_diastole_presure));
        builder.setInitValue(
                leftList.indexOf(shrinkPresure),
                rightList.indexOf(diastolePresure));
        builder.setUnitText(" ", "mmHg");
        builder.setCenterText("/");
        builder.setWhell2Weight(2.4f);
        builder.setLeftHolderWhellWeight(0.2f);
        builder.setRightHolderWhellWeight(0.2f);
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both fields are replaced together, and the combined text is recoloured from both
                // range lists.
                shrinkPresure = leftList.get(builder.getLeftSelectedIndex());
                diastolePresure = rightList.get(builder.getRightSelectedIndex());
                tvBloodPressure.setText(String.format("%s/%s", shrinkPresure, diastolePresure));
                tvBloodPressure.setTextColor(
                        ColorUtil.getBloodPressureColor(ssBloodPressureList, kzBloodPressureList,
                                shrinkPresure, diastolePresure));
            }
        });
        builder.create().show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveRecord() {
        // Compares as integers: 90 over 100 is rejected with a toast and nothing is sent, while
        // equal values pass.
        if (Integer.parseInt(shrinkPresure) < Integer.parseInt(diastolePresure)) {
            ShowUtil.showToast(getString(R.string.wrong_blood_pressure));
        } else {
            BloodPressureRecord record = new BloodPressureRecord();
            record.setUserid(spm.get("userid"));
            // pid is null for a new reading; for a loaded record, pid and recordMainPid are sent
            // back as they were fetched.
            record.pid = pid;
            record.recordMainPid = recordMainPid;
            // The remark is the shown reason text, empty when no reason was chosen, and the time
            // is converted from the text on the time row.
            record.setRemark(tvReasons.getText().toString());
            record.setMeasureTime(DateUtil.convertRecordTime(llMeasureTime.getRightText()));
            record.setSbp(Integer.parseInt(shrinkPresure));
            record.setDbp(Integer.parseInt(diastolePresure));
            record.setHeartRate(Integer.parseInt(heartRate));
            Observable<BaseResponser> obs = recordRestService.recordBloodPressure(record);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                        @Override public void handleResponser(BaseResponser baseResponser) {
                            // Only a reply that Quicker.somethingHappened does not flag closes the
                            // screen, with RESULT_OK and no data intent.
                            if (Quicker.somethingHappened(baseResponser, RecordBloodPressureActivity.this)) {
                                ShowUtil.showToast(getString(R.string.save_failed));
                            } else {
                                ShowUtil.showToast(getString(R.string.save_successed));
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    });
        }
    }
}
