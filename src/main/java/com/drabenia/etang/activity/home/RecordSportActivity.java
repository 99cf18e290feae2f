/*
 * Screen for creating or editing one exercise record with a start time, a sport type, a duration
 * and optional reasons. initData either fills defaults when no "bundle" extra is passed, or
 * fetches the record named by its "id" and shows it through refreshData. The dialogs opened from
 * onClick write into sporteType, hour, minute, selectReasonIds and the displayed texts. saveRecord
 * reads these back, looks up the sport type code in the local LitePal table by name, and posts the
 * record together with the pid and recordMainPid kept from a loaded record, finishing with
 * RESULT_OK on success.
 */
package com.drabenia.etang.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.record.SportRecord;
import com.drabenia.etang.model.table.dlyrec_sport_type;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.MultiSelectDialog;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;
import com.drabenia.etang.view.dialog.SingleSelectDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 记录运动
 */
public class RecordSportActivity extends BaseActivity {

    private CommonItemView llRecordTime;
    private CommonItemView llSportType;
    private TextView tvAddReason;
    private TextView tvSave;
    private TextView tvReasons;
    /**
     * Name of the chosen sport type; null until picked or loaded, and isDataValid refuses to save
     * while it is empty.
     */
    private String sporteType;
    /**
     * Duration in minutes; the default of 30 matches the defaults hour "0" and minute "30" below.
     */
    private int sporteDuration = 30;
    private ScrollView scrollView;
    /**
     * Positions in StringUtil.getSportReasonList() of the reasons currently shown; rebuilt from
     * the reason text before each reason dialog opens.
     */
    private List<Integer> selectReasonIds;
    /**
     * Id of the record being edited, read from the bundle; it stays null for a new record and is
     * copied into the saved record either way.
     */
    private String pid;
    private CommonItemView llSportTimeLength;
    /**
     * Hour and minute are kept as strings because the duration picker finds its start positions
     * with indexOf on lists of strings.
     */
    private String hour = "0";
    private String minute = "30";
    /**
     * Taken from a loaded record and sent back unchanged when saving.
     */
    private String recordMainPid;

    @Override
    public int getLayoutView() {
        return R.layout.activity_sport;
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findView(R.id.scrollview);
        tvAddReason = (TextView) findView(R.id.tv_add_common_reason);
        tvReasons = (TextView) findView(R.id.tv_common_reason);
        llRecordTime = (CommonItemView) findView(R.id.ll_record_time);
        llSportType = (CommonItemView) findView(R.id.ll_sport_type);
        llSportTimeLength = (CommonItemView) findView(R.id.ll_sport_time_length);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        llRecordTime.setOnClickListener(this);
        llSportType.setOnClickListener(this);
        llSportTimeLength.setOnClickListener(this);
        tvAddReason.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        selectReasonIds = new ArrayList<>();
        // A missing bundle means a new record; a present one means editing an existing record.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle == null){
            // New record: current time, no type, the 30 minute default and no remark.
            refreshData(DateUtil.getFullTime(System.currentTimeMillis()), null,sporteDuration, null);
        } else {
            pid = bundle.getString("id");
            requestData();
        }
    }

    private void requestData() {
        // With an empty id no request is made and no field is filled.
        if (!TextUtils.isEmpty(pid)) {
            Observable<BaseResponser<SportRecord>> obs = recordRestService.getSportRecordById(pid);
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser<SportRecord>>(this.getActivity()) {
                @Override
                public void handleResponser(BaseResponser<SportRecord> responser) {
                    // On failure only a toast is shown and the fields stay unfilled.
                    if(Quicker.somethingHappened(responser, RecordSportActivity.this.getActivity())){
                        ShowUtil.showToast(getString(R.string.get_data_failed));
                    } else {
                        SportRecord responserRecord = responser.getData();
                        recordMainPid = responserRecord.recordMainPid;
                        sporteDuration = responserRecord.getSportDuration();
                        sporteType = responserRecord.getSportTypeName();
                        // The start time arrives as a string of epoch milliseconds and is parsed
                        // before formatting.
                        long recordTime = Long.parseLong(responserRecord.getSportStartTime());
                        refreshData(DateUtil.getFullTime(recordTime), sporteType, sporteDuration, responserRecord.getRemark());
                    }
                }
            });
        }
    }

    /**
     * Pushes all values into the views and splits the minute total into hour and minute strings
     * for the picker and label.
     */
    private void refreshData(String recordTime, String sportType,
                             int sportDuration, String remark){
        llRecordTime.setRightText(recordTime);
        llSportType.setRightText(TextUtils.isEmpty(sportType) ?
                getString(R.string.please_select) : sportType);
        // The reason text's parent container is hidden when there is no remark and shown
        // otherwise.
        tvReasons.setText(TextUtils.isEmpty(remark) ? "" : remark);
        ((ViewGroup) tvReasons.getParent()).setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        // Example: 95 minutes gives hour "1" (95 / 60) and minute "35" (95 - 1 * 60).
        hour = String.valueOf(sportDuration / 60);
        minute = String.valueOf(sportDuration - Integer.parseInt(hour) * 60);
        refreshDuration();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.ll_record_time:
                showSelectTimeDialog();
                break;
            case R.id.tv_add_common_reason:
                showSelectReasonDialog();
                break;
            case R.id.ll_sport_type:
                showSelectSportTypeDialog();
                break;
            case R.id.ll_sport_time_length:
                showSportsLengthDialog();
                break;
            default:
                break;
        }
    }

    private void showSelectSportTypeDialog() {
        final SingleSelectDialog.Builder build = new SingleSelectDialog.Builder(this);
        build.setDatas(StringUtil.getSportTypeList());
        build.setTitleText(getString(R.string.sport_type));
        build.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is stored as the clicked item's text, so it must equal a
                // SPORT_TYPE_NAME row for the lookup in saveRecord to find it.
                sporteType = ((TextView) v).getText().toString();
                llSportType.setRightText(sporteType);
            }
        });
        build.create().show();
    }

    /**
     * Turns the comma-separated reason text back into list positions so the dialog opens with them
     * checked; for example, text made of the second and fourth reasons gives [1, 3], and a name
     * not in the list gives -1.
     */
    private void initSelectReasonId() {
        selectReasonIds.clear();
        String reasons = tvReasons.getText().toString().trim();
        if(!TextUtils.isEmpty(reasons)){
            if(!reasons.contains(",")){
                selectReasonIds.add(StringUtil.getSportReasonList().indexOf(reasons));
            } else {
                String[] split = reasons.split(",");
                for (String reason : split) {
                    selectReasonIds.add(StringUtil.getSportReasonList().indexOf(reason));
                }
            }
        }
    }

    private void showSelectReasonDialog() {
        initSelectReasonId();
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(this);
        build.setTitleText(getString(R.string.add_common_reason));
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectReasonIds);
        build.setDatas(StringUtil.getSportReasonList());
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's positions replace the field; a null or empty selection clears the
                // text and hides its container.
                selectReasonIds = build.getSelectItemPositions();
                ArrayList<String> selectedReasons = build.getSelectItems();
                if(selectReasonIds == null || selectReasonIds.isEmpty()){
                    tvReasons.setText("");
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.GONE);
                } else {
                    // The chosen reason names are joined by StringUtil, which is also given the
                    // please_select string as its default.
                    tvReasons.setText(StringUtil.getStringsByListWithDefault(selectedReasons, getString(R.string.please_select)));
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });
        build.create().show();
    }

    /**
     * 改变记录时间
     */
    private void showSelectTimeDialog() {
        final SelfTimePickerDialog.Builder build = new SelfTimePickerDialog.Builder(this);
        build.setTitle(getString(R.string.start_time));
        build.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A chosen time later than now is clamped to the current time.
                long timeInMillis = build.getSelectTime().getTimeInMillis();
                timeInMillis = timeInMillis > System.currentTimeMillis() ?
                        System.currentTimeMillis() : timeInMillis;
                llRecordTime.setRightText(DateUtil.getFullTime(timeInMillis));
            }
        });
        build.create().show();
    }

    private void showSportsLengthDialog() {
        final ArrayList<String> leftList = StringUtil.getStringList(0, 3);
        final ArrayList<String> rightList = StringUtil.getStringList(0, 59, 10);
        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.sport_time_length));
        // Start positions come from indexOf of the current hour and minute strings in the two
        // lists.
        builder.setInitValue(leftList.indexOf(hour), rightList.indexOf(minute));
        builder.setUnitText("时", "分");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hour = leftList.get(builder.getLeftSelectedIndex());
                minute = rightList.get(builder.getRightSelectedIndex());
                // Example: 1 hour and 20 minutes gives 1 * 60 + 20 = 80.
                sporteDuration = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
                refreshDuration();
            }
        });
        builder.create().show();
    }

    /**
     * Shows minutes alone when the hour is "0", e.g. "30分钟"; otherwise hours and minutes, e.g.
     * "1小时20分钟".
     */
    private void refreshDuration(){
        if(hour.equals("0")){
            llSportTimeLength.setRightText(String.format("%s分钟", minute));
        } else {
            llSportTimeLength.setRightText(String.format("%s小时%s分钟", hour, minute));
        }
    }

    private void saveRecord() {
        // Nothing is built or sent unless a type is chosen and the duration is not zero.
        if (!isDataValid()) return;
        SportRecord record = new SportRecord();
        record.setUserid(spm.get("userid"));
        record.setRemark(tvReasons.getText().toString());
        // The type code comes from the local table row whose name equals the chosen type; the
        // first match is used.
        List<dlyrec_sport_type> item = DataSupport.where("SPORT_TYPE_NAME=?", sporteType).find(dlyrec_sport_type.class);
        record.setSportTypeCode(item.get(0).getSPORT_TYPE_CODE());
        record.setSportTypeName(sporteType);
        record.pid = pid;
        record.recordMainPid = recordMainPid;
        // The start time is parsed back from the displayed text, so the label is the source of the
        // saved time.
        record.setSportStartTime(DateUtil.convertRecordTime(llRecordTime.getRightText()));
        // Recomputed from hour and minute so the saved duration matches the label.
        sporteDuration = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
        record.setSportDuration(sporteDuration);
        Observable<BaseResponser> obs = recordRestService.recordSport(record);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
            @Override
            public void handleResponser(BaseResponser baseResponser) {
                if (Quicker.somethingHappened(baseResponser, RecordSportActivity.this)) {
                    ShowUtil.showToast(getString(R.string.save_failed));
                } else {
                    ShowUtil.showToast(getString(R.string.save_successed));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Checks the type first, then the duration, showing a toast for the first failure and
     * returning false; a duration of 0 arises when 0 hours and 0 minutes are picked.
     */
    private boolean isDataValid() {
        boolean result = false;
        if (TextUtils.isEmpty(sporteType)) {
            ShowUtil.showToast(getString(R.string.please_select_sport_type));
        } else if (sporteDuration == 0){
            ShowUtil.showToast(getString(R.string.tell_us_how_long_you_sported));
        } else {
            result = true;
        }
        return result;
    }
}
