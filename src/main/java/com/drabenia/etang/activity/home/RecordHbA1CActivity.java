/*
 * Lets the user enter or edit one HbA1c reading, made of a measurement date and a percentage with
 * one decimal, and submits it through recordRestService. initData picks the mode. Without a
 * "bundle" extra, the screen shows today's date and the default 5.0. Otherwise it fetches the
 * record by its id and fills the same views through refreshData. Two picker dialogs change the
 * date and the value, and ColorUtil colours the value's text using the ranges from the stored
 * user's getDiaArchive(). selectHbA1CValue is the state shared by the value picker, the colouring
 * and saveRecord; a successful save returns RESULT_OK and finishes the activity.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.record.HbA1CRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.DatePickerDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordHbA1CActivity extends BaseActivity {
    private TextView tvRecordSaccharify;
    private CommonItemView llMeasureTime;
    private LinearLayout llRecordSaccharify;
    private TextView tvSave;
    /**
     * Must always hold "digits.digit" text: the value picker splits it on the dot and takes
     * element 1, and saveRecord and the colouring parse it as a float.
     */
    private String selectHbA1CValue = "5.0";
    /**
     * Copied from a loaded record and sent back unchanged on save; it stays null for a new record.
     */
    private String recordMainPid;
    /**
     * Colour ranges for the value text; stays null when no user or archive is stored, and that
     * null is passed to ColorUtil as is.
     */
    private List<ColorRange> hba1cList;
    private ScrollView scrollView;
    /**
     * Id of the record being edited; null when the screen was opened without a bundle, so
     * saveRecord then sends a null pid.
     */
    private String pid;

    @Override
    public int getLayoutView() {
        return R.layout.activity_recore_hba1c;
    }

    @Override
    protected void initView() {
        tvRecordSaccharify = (TextView) findView(R.id.tv_record_saccharify);
        llMeasureTime = (CommonItemView) findView(R.id.ll_record_time);
        llRecordSaccharify = (LinearLayout) findView(R.id.ll_record_saccharify);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        llMeasureTime.setOnClickListener(this);
        llRecordSaccharify.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if (userInfo != null && userInfo.getDiaArchive() != null) {
            this.hba1cList = userInfo.getDiaArchive().getHba1cList();
        }
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // No bundle means a new entry, so the views are filled locally. A bundle whose "id" is
        // empty fills nothing, which leaves the date text unset.
        if (bundle == null) {
            String measureTime = DateUtil.getYMDTimeWithDot(System.currentTimeMillis());
            refreshData(measureTime, selectHbA1CValue);
        } else {
            this.pid = bundle.getString("id");
            requestData();
        }
    }

    private void requestData() {
        // 判断入参 id
        if (!TextUtils.isEmpty(pid)) {
            // The request runs on a new thread, and its result is observed on the main thread
            // because the handler updates views.
            Observable<BaseResponser<HbA1CRecord>> obs = recordRestService.getHbA1CRecordById(pid);
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<HbA1CRecord>>(getActivity()) {
                        @Override
                        protected void handleResponser(BaseResponser<HbA1CRecord> responser) {
                            if (!Quicker.somethingHappened(responser, RecordHbA1CActivity.this.getActivity())) {
                                HbA1CRecord hbA1CRecord = responser.getData();
                                recordMainPid = hbA1CRecord.recordMainPid;
                                // The float is turned back into text for the picker. A value of
                                // 6.5 becomes "6.5", which the picker finds as "6" and "5"; a
                                // value with more than one decimal would give an index of -1 for
                                // the right column.
                                selectHbA1CValue = String.valueOf(hbA1CRecord.getHba1c());
                                // The measure date arrives as epoch milliseconds in text form and
                                // is reformatted into the dotted date shown on screen.
                                refreshData(DateUtil.getYMDTimeWithDot(Long.parseLong(hbA1CRecord.getMeasureDate())),
                                        selectHbA1CValue);
                            }
                        }
                    });
        }
    }

    /**
     * Shared by the new-entry path and the loaded-record path, so both display and colour the
     * value the same way.
     */
    private void refreshData(String measureTime, String selectHbA1CValue) {
        llMeasureTime.setRightText(measureTime);
        tvRecordSaccharify.setText(selectHbA1CValue);
        tvRecordSaccharify.setTextColor(ColorUtil.getValueColor(hba1cList, Float.valueOf(Float
                .parseFloat(selectHbA1CValue))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.ll_record_time:// 测量日期
                showSelectDateDialog();
                break;
            case R.id.ll_record_saccharify:// hba1c
                showSelectSaccharifyDialog();
                break;
        }
    }

    private void showSelectDateDialog() {
        final DatePickerDialog.Builder build = new DatePickerDialog.Builder(this);
        build.setTitleText(getString(R.string.measure_time));
        build.setType(TimePickerView.Type.YEAR_MONTH_DAY);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = build.getSelectValue();
                long timeInMillis = calendar.getTimeInMillis();
                // A future date is replaced by the current time, so a saved measurement can never
                // be dated ahead of now.
                if (timeInMillis > System.currentTimeMillis()) {
                    timeInMillis = System.currentTimeMillis();
                }

                llMeasureTime.setRightText(DateUtil.getYMDTimeWithDot(timeInMillis));
            }
        });
        build.create().show();
    }

    private void showSelectSaccharifyDialog() {
        // 4到30
        final ArrayList<String> leftList = StringUtil.getStringList(4, 30);
        // 0到9
        final ArrayList<String> rightList = StringUtil.getStringList(0, 9);
        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.saccharify_2));
        // The current value is split at the dot to preselect both columns, for example "5.0" gives
        // the index of "5" and of "0".
        builder.setInitValue(leftList.indexOf(selectHbA1CValue.split("\\.")[0]),
                rightList.indexOf(selectHbA1CValue.split("\\.")[1]));
        builder.setUnitText(" ", "%");
        builder.setCenterText(".");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two columns join into text such as "7" and "3" giving "7.3", which is stored
                // before colouring so that saveRecord sends what is shown.
                selectHbA1CValue = String.format("%s.%s", leftList.get(builder.getLeftSelectedIndex()),
                        rightList.get(builder.getRightSelectedIndex()));
                //如果beyond30  直接校正为30.0
                if (Float.parseFloat(selectHbA1CValue) > 30) {
                    // The left column reaches 30, so a pick such as 30.5 would exceed the top; it
                    // is clamped to "30.0".
                    selectHbA1CValue = "30.0";
                }
                tvRecordSaccharify.setText(selectHbA1CValue);
                tvRecordSaccharify.setTextColor(ColorUtil.getValueColor(hba1cList, Float.valueOf(Float
                        .parseFloat(selectHbA1CValue))));
            }
        });
        builder.create().show();
    }

    private void saveRecord() {
        HbA1CRecord record = new HbA1CRecord();
        record.setUserid(spm.get("userid"));
        // The shown dotted date is sent with dashes; the dot is escaped because replaceAll takes a
        // regular expression, where a bare "." matches every character.
        record.setMeasureDate(llMeasureTime.getRightText().replaceAll("\\.", "-"));
        record.pid = pid;
        record.recordMainPid = recordMainPid;
        record.setHba1c(Float.parseFloat(selectHbA1CValue));

        Observable<BaseResponser> obs = recordRestService.recordHbA1C(record);

        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                    @Override
                    public void handleResponser(BaseResponser baseResponser) {
                        // On failure the screen stays open so the user can retry; only success
                        // reports RESULT_OK to the caller and closes.
                        if (Quicker.somethingHappened(baseResponser, RecordHbA1CActivity.this)) {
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
