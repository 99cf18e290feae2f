/*
 * Records a new blood glucose reading or edits an existing one, then saves it through
 * recordRestService. initData picks the mode: without a "bundle" extra it fills the form with the
 * current time and a default meal section, and with one it fetches the record by id and fills the
 * form from the response. refreshData sets up the ruler, whose callback keeps curBloodSugar, the
 * mmol/L and mg/dL texts and colorRange in step with the user's section-specific ranges.
 * saveRecord builds the record from the displayed texts and curBloodSugar. A successful save leads
 * to showNoticeDialog, which finishes with RESULT_OK, directly or after the user confirms a level
 * notice.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.AnimUtil;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.RulerView;
import com.drabenia.etang.view.TimeSectionSelectView;
import com.drabenia.etang.view.dialog.MultiSelectDialog;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;
import com.drabenia.etang.view.dialog.StyleNoticeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordBloodSugarActivity extends BaseActivity {
    /**
     * The user's full glucose range list, read from the stored UserInfo archive; it stays null
     * when there is no user or archive.
     */
    private List<ColorRange> bldGluRangeList;
    /**
     * The subset of bldGluRangeList for the displayed meal section, recomputed whenever the
     * section text is set (refreshData and hiddenTimeSectionView).
     */
    private List<ColorRange> bldGluSectionRangeList;
    /**
     * Stays null for a new reading; holds the bundle's "id" when editing, and is copied into the
     * saved record.
     */
    private String pid;
    private TextView tvSave;
    private TextView tvAddReason;
    private TimeSectionSelectView timeSectionSelectView;
    private CommonItemView llRecordTime;
    private CommonItemView llRecordTimeSection;
    private TextView tvReasons;
    private RulerView rulerView;
    private ScrollView scrollView;
    private List<Integer> selectReasonIds;
    private TextView tvMgDl;
    private ImageView ivRulerIndicator;
    private TextView tvMmolL;
    /**
     * Taken from the fetched record when editing and sent back unchanged on save; null for a new
     * reading.
     */
    private String recordMainPid;
    /**
     * Starting ruler value for a new reading; afterwards only the ruler callback changes it, and
     * saveRecord sends this value rather than the text.
     */
    private float curBloodSugar = 6f;
    /**
     * Range matched by the last ruler value or section change; null when nothing matched, which
     * makes showNoticeDialog skip the dialog.
     */
    private ColorRange colorRange;

    @Override
    public int getLayoutView() {
        return R.layout.activity_record_sugar;
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findView(R.id.scrollview);
        tvReasons = (TextView) findView(R.id.tv_common_reason);
        tvAddReason = (TextView) findView(R.id.tv_add_common_reason);
        llRecordTime = (CommonItemView) findView(R.id.ll_record_time);
        llRecordTimeSection = (CommonItemView) findView(R.id.ll_record_time_section);
        // The tag serves as the "section list open" flag; it must be set before initData's
        // performClick, because toggleTimeSectionView unboxes it and a null tag would throw.
        llRecordTimeSection.setTag(false);
        timeSectionSelectView = (TimeSectionSelectView) findView(R.id.time_section_view);
        tvMmolL = (TextView) findView(R.id.tv_mmol_l);
        ivRulerIndicator = (ImageView) findView(R.id.iv_rule_indicator);
        rulerView = (RulerView) findView(R.id.ruler_view);
        tvMgDl = (TextView) findView(R.id.tv_mg_dl);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        llRecordTime.setOnClickListener(this);
        llRecordTimeSection.setOnClickListener(this);
        tvAddReason.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // While a finger is down or moving on the ruler, the scroll view is told not to intercept,
        // so horizontal drags reach the ruler; ACTION_UP gives interception back. Returning false
        // lets the ruler still handle every event itself.
        rulerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        selectReasonIds = new ArrayList<>();
        // The tag is still false here, so this click opens the section list and registers its item
        // listener, leaving the list open when the screen starts.
        llRecordTimeSection.performClick();
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if (userInfo != null && userInfo.getDiaArchive() != null) {
            bldGluRangeList = userInfo.getDiaArchive().getBldGluList();
        }
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle == null) {
            // New reading: current time plus a default section name and its list index, both
            // obtained from StringUtil.getBloodSugarTimeSection.
            String measureTime = DateUtil.getFullTime(System.currentTimeMillis());
            String timeSection = StringUtil.getBloodSugarTimeSection("section");
            int sectionIndex = Integer.parseInt(StringUtil.getBloodSugarTimeSection("tag"));
            refreshData(measureTime, timeSection, sectionIndex, curBloodSugar, null);
        } else {
            pid = bundle.getString("id");
            // Edit mode: the form stays unfilled until the fetch below answers.
            requestData();
        }
    }

    private void requestData() {
        if (!TextUtils.isEmpty(pid)) {
            Observable<BaseResponser<BloodSugarRecord>> obs = recordRestService.getBloodSugarRecordById(pid);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<BloodSugarRecord>>(getActivity()) {
                        @Override
                        public void handleResponser(BaseResponser<BloodSugarRecord> responser) {
                            // On failure only a toast is shown and the form keeps whatever it had.
                            if (Quicker.somethingHappened(responser, RecordBloodSugarActivity.this.getActivity())) {
                                ShowUtil.showToast(getString(R.string.get_data_failed));
                            } else {
                                BloodSugarRecord responserRecord = responser.getData();
                                recordMainPid = responserRecord.recordMainPid;
                                // The measure time arrives as a millisecond string and is
                                // reformatted for display; the section index is the position of
                                // the looked-up section name in the section list, so a name
                                // missing from the list gives -1.
                                refreshData(DateUtil.getFullTime(Long.parseLong(responserRecord.getMeasureTime())),
                                        StringUtil.getBloodSugarMealWhichByCode(responserRecord.getMealsTimes()),
                                        StringUtil.getBloodSugarMealWhichList().indexOf(StringUtil.getBloodSugarMealWhichByCode(responserRecord.getMealsTimes())),
                                        responserRecord.getBloodGlucose(),
                                        responserRecord.getRemark());
                            }
                        }
                    });
        }
    }

    /**
     * Fills the time and section rows, sets the section list and its selection, shows the reason
     * container only for a non-empty remark, then builds the ruler at the given value. Both new
     * and edit paths end here.
     */
    private void refreshData(String measureTime, String timeSection, int sectionIndex, float bloodSugar, String remark) {
        llRecordTime.setRightText(measureTime);
        llRecordTimeSection.setRightText(timeSection);
        timeSectionSelectView.setDatas(StringUtil.getBloodSugarMealWhichList());
        timeSectionSelectView.setSelectItem(sectionIndex);
        tvReasons.setText(TextUtils.isEmpty(remark) ? "" : remark);
        ((ViewGroup) tvReasons.getParent()).setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        // Reads back the section text set just above, so the ranges always follow the displayed
        // section.
        bldGluSectionRangeList = StringUtil.getBldGluSectionRangeList(bldGluRangeList, llRecordTimeSection.getRightText().toString().trim());
        rulerView.init(1, 33,
                bloodSugar,
                1, 10,
                new RulerView.OnValueChangeListener2() {
                    @Override
                    public void onValueChange(float value) {
                        // When no range matches, the colour and indicator keep their previous look
                        // while the numbers still update.
                        colorRange = ColorUtil.getColorRange(bldGluSectionRangeList, value);
                        if (colorRange != null) {
                            tvMmolL.setTextColor(Color.parseColor(colorRange.getRgb()));
                            ivRulerIndicator.setImageResource(ColorUtil.getRulerIndicatorByColor(colorRange.getRgb()));
                        }
                        curBloodSugar = value;
                        tvMmolL.setText(String.valueOf(value));
                        // 1 mmol/L of glucose is about 18 mg/dL
                        tvMgDl.setText(String.format("%smg/dL", Math.round(value * 18)));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Every listener set in initEvent routes here by view id.
        switch (v.getId()) {
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.ll_record_time:
                showSelectTimeDialog();
                break;
            case R.id.ll_record_time_section:
                toggleTimeSectionView();
                break;
            case R.id.tv_add_common_reason:
                showSelectReasonDialog();
                break;
        }
    }

    /**
     * Preselects the positions parsed from the current reason text, then on confirm shows the
     * chosen reasons or, for an empty selection, clears and hides the reason container.
     */
    private void showSelectReasonDialog() {
        initSelectReasonId();
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(this);
        build.setTitleText(getString(R.string.add_common_reason));
        build.setMutexPosition(0);
        build.setSelectItemPositions(selectReasonIds);
        build.setDatas(StringUtil.getBloodSugarReasonList());
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReasonIds = build.getSelectItemPositions();
                ArrayList<String> selectedReasons = build.getSelectItems();
                if (selectReasonIds != null && !selectReasonIds.isEmpty()) {
                    // initSelectReasonId later rebuilds the selection by splitting this text on
                    // commas, so the joined form and that split must agree.
                    tvReasons.setText(StringUtil.getStringsByListWithDefault(selectedReasons, getString(R.string.please_select)));
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.VISIBLE);
                } else {
                    tvReasons.setText("");
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.GONE);
                }
            }
        });
        build.create().show();
    }

    /**
     * Turns the displayed reason text back into list positions. Example: "A,B" yields the indexes
     * of "A" and "B" in the reason list; text that is not a list entry, such as a free remark from
     * the server, yields -1.
     */
    private void initSelectReasonId() {
        selectReasonIds.clear();
        String reasons = tvReasons.getText().toString().trim();
        if (!TextUtils.isEmpty(reasons)) {
            if (!reasons.contains(",")) {
                selectReasonIds.add(StringUtil.getBloodSugarReasonList().indexOf(reasons));
            } else {
                String split[] = reasons.split(",");
                for (String reason : split) {
                    selectReasonIds.add(StringUtil.getBloodSugarReasonList().indexOf(reason));
                }
            }
        }
    }

    /**
     * Opens a picker preset to the displayed time; a chosen time later than now is clamped to the
     * current time, so picking tomorrow stores the present moment.
     */
    private void showSelectTimeDialog() {
        final SelfTimePickerDialog.Builder build = new SelfTimePickerDialog.Builder(this);
        build.setTitle(getString(R.string.measure_time));
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The calendar is cleared first so that fields not covered by the parsed millis do not
        // carry over from getInstance.
        calendar.setTimeInMillis(DateUtil.getLongTimeWithYMDHM(llRecordTime.getRightText()));
        build.initCalendar(calendar);
        build.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long timeInMillis = build.getSelectTime().getTimeInMillis();
                if (timeInMillis > System.currentTimeMillis()) {
                    timeInMillis = System.currentTimeMillis();
                }
                llRecordTime.setRightText(DateUtil.getFullTime(timeInMillis));
            }
        });
        build.create().show();
    }

    /**
     * Builds the record from the displayed time, section and reason texts plus curBloodSugar; pid
     * and recordMainPid are null for a new reading and set when editing.
     */
    private void saveRecord() {
        BloodSugarRecord record = new BloodSugarRecord();
        record.setUserid(spm.get("userid"));
        record.pid = pid;
        record.recordMainPid = recordMainPid ;
        record.setBloodGlucose(curBloodSugar);
        record.setMeasureTime(DateUtil.convertRecordTime(llRecordTime.getRightText()));
        record.setMealsTimes(StringUtil.getBloodSugarMealWhichByName(llRecordTimeSection.getRightText()));
        // The reason text is sent as the remark, the same text refreshData shows when loading a
        // record.
        record.setRemark(tvReasons.getText().toString());
        Observable<BaseResponser> obs = recordRestService.recordBloodSugar(record);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                    @Override
                    public void handleResponser(BaseResponser baseResponser) {
                        // On failure the screen stays open with a toast so the user can retry.
                        if (Quicker.somethingHappened(baseResponser, RecordBloodSugarActivity.this.getActivity())) {
                            ShowUtil.showToast(getString(R.string.save_failed));
                        } else {
                            showNoticeDialog();
                        }
                    }
                });
    }

    /**
     * With no matched range the activity finishes at once; otherwise a notice built from the
     * range's level and level code is shown, and finishing waits for its positive button.
     */
    private void showNoticeDialog() {
        if (colorRange == null) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        StyleNoticeDialog.Builder build = new StyleNoticeDialog.Builder(this);
        build.setTitleText("血糖" + colorRange.getLevel());
        build.setNoticeText(StringUtil.getBloodSugarNoticeText(colorRange.getLevelCode()));
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees RESULT_OK only after a successful save and, when a level is
                // known, after the user confirms this dialog.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // Level code "FPG003" selects face style 0; every other code selects 1.
        build.setFaceStyle(colorRange.getLevelCode().equals("FPG003") ? 0 : 1);
        StyleNoticeDialog dialog = build.create();
        // Outside touches cannot dismiss the dialog, so the positive button is the only path shown
        // here that finishes.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads the tag flag to open or close the section list.
     */
    private void toggleTimeSectionView() {
        boolean isVisiable = (boolean) llRecordTimeSection.getTag();
        if (isVisiable) {
            hiddenTimeSectionView();
        } else {
            showTimeSectionView();
        }
    }

    /**
     * Closing the list resets the flag, recomputes section ranges from the now-displayed section,
     * and recolours using the value parsed from the mmol/L text, since the ruler reports nothing
     * on a section change.
     */
    private void hiddenTimeSectionView() {
        llRecordTimeSection.getRightImageView().setAnimation(AnimUtil.getRotate0to90());
        timeSectionSelectView.setVisibility(View.GONE);
        llRecordTimeSection.setTag(false);
        bldGluSectionRangeList = StringUtil.getBldGluSectionRangeList(bldGluRangeList, llRecordTimeSection.getRightText().toString().trim());
        colorRange = ColorUtil.getColorRange(bldGluSectionRangeList, Float.parseFloat(tvMmolL.getText().toString()));
        if (colorRange != null) {
            tvMmolL.setTextColor(Color.parseColor(colorRange.getRgb()));
            ivRulerIndicator.setImageResource(ColorUtil.getRulerIndicatorByColor(colorRange.getRgb()));
        }
    }

    private void showTimeSectionView() {
        llRecordTimeSection.getRightImageView().setAnimation(AnimUtil.getRotate90to0());
        timeSectionSelectView.setVisibility(View.VISIBLE);
        llRecordTimeSection.setTag(true);
        timeSectionSelectView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tapped item's text becomes the section row text, then the list closes, which
                // recomputes ranges and colour for the new section.
                llRecordTimeSection.setRightText(((TextView) v).getText().toString());
                hiddenTimeSectionView();
            }
        });
    }

}
