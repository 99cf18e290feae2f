/*
 * Lets the user create a medicine reminder from a clock time, a meal slot picked from an inline
 * grid, weekday repeats chosen in a dialog, and a drug list filled from MedicineBoxActivity.
 * initData fills these fields either from a Notice passed in the "bundle" extra or from
 * current-time defaults, and each click routed through onClick opens the picker that overwrites
 * one field. saveNotice reads the displayed texts back into a new Notice and posts it. Only on
 * success does it call saveClocks, which registers one alarm per repeat day and records them in
 * stored preferences, and then it returns the notice to the caller.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.adapter.RecordMedicineAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.Notice;
import com.drabenia.etang.util.AlarmManagerUtil;
import com.drabenia.etang.util.AnimUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.SerializableMap;
import com.drabenia.etang.view.TimeSectionSelectView;
import com.drabenia.etang.view.dialog.DatePickerDialog;
import com.drabenia.etang.view.dialog.MultiSelectDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MedicineNoticeActivity extends BaseActivity {
    private TextView tvQuicklySet;
    private TextView tvSave;
    private CommonItemView civTime; //提醒时间
    private CommonItemView civSection; //具体饭点
    private CommonItemView civRepeat; //提醒重复
    private TimeSectionSelectView sectionSelectView;//饭点选择控件
    private LinearLayout llAddMedicine; //添加药品的拦
    private ListView listView;

    /**
     * Set only when an existing notice arrives in the intent; it seeds the fields but is never
     * read by saveNotice, which always builds a new Notice.
     */
    private Notice oldNotice;
    private ArrayList<DrugExtend> medicineList;//数据源
    private RecordMedicineAdapter mAdapter;
    /**
     * Drug codes for the entries of medicineList, kept in step with it in initData and
     * onActivityResult and passed with it to both the adapter and MedicineBoxActivity.
     */
    private ArrayList<String> selectMedicineCodes;
    /**
     * Weekday positions from the repeat dialog, null until a stored notice or the dialog sets it;
     * the same value drives the row text, the dialog's preselection and getWeekTimes when saving.
     */
    private List<Integer> selectIds;

    private static final int REQUESTCODE_MEDICINE_BOX = 2;


    @Override
    public int getLayoutView() {
        return R.layout.activity_medicine_notice;
    }

    @Override
    protected void initView() {
        civTime = findView(R.id.civ_notice_time);
        civSection = findView(R.id.civ_notice_section);
        // The tag records whether the meal-slot grid is open; toggleTimeSectionView casts it to
        // boolean, so it must be set before the first click.
        civSection.setTag(false);
        civRepeat = findView(R.id.civ_notice_repeat);
        sectionSelectView = findView(R.id.time_section_view);
        sectionSelectView.setCloumnCount(4);
        llAddMedicine = findView(R.id.ll_add_medicine);
        listView = findView(R.id.listview);
        tvQuicklySet = findView(R.id.tv_quickly_set);
        tvSave = findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        civTime.setOnClickListener(this);
        civSection.setOnClickListener(this);
        civRepeat.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvQuicklySet.setOnClickListener(this);
        llAddMedicine.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        sectionSelectView.setDatas(StringUtil.getMedicineMealWhichList());
        medicineList = new ArrayList<DrugExtend>();
        selectMedicineCodes = new ArrayList<String>();


        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            oldNotice = (Notice) bundle.getSerializable("data");
            if (oldNotice != null) {
                civTime.setRightText(oldNotice.getTime());
                // Stored meal slots are offset by 10 from their list position, the reverse of
                // saveNotice: an xaxis of 12 selects entry 2.
                int index = oldNotice.getXaxis() - 10;
                civSection.setRightText(StringUtil.getMedicineMealWhichList().get(index));
                sectionSelectView.setSelectItem(index);
                // The literal "8" is handled as its own repeat value and shown with the
                // never_forever text instead of being split into weekday positions.
                if (oldNotice.getWeekTimes().equals("8")) {
                    civRepeat.setRightText(getString(R.string.never_forever));
                } else {
                    selectIds = StringUtil.getNoticeRepeatIndex(oldNotice.getWeekTimes());
                    civRepeat.setRightText(StringUtil.getRepeatDes(selectIds));
                }
                // The drug list is stored as a JSON array string; a null parse result leaves both
                // lists empty.
                List<DrugExtend> oldDrugs = JSON.parseArray(oldNotice.getDrugText(), DrugExtend.class);
                if (oldDrugs != null) {
                    medicineList.addAll(oldDrugs);
                    for (DrugExtend drug : oldDrugs) selectMedicineCodes.add(drug.getDrugCode());
                }

            }
        } else {
            // With no bundle, the defaults are the current clock time and the meal slot StringUtil
            // reports, whose "tag" value is parsed as the grid index.
            civTime.setRightText(DateUtil.getHMTime(System.currentTimeMillis()));
            civSection.setRightText(StringUtil.getMealSection("section"));
            civRepeat.setRightText(StringUtil.getRepeatDes(selectIds));
            sectionSelectView.setSelectItem(Integer.parseInt(StringUtil.getMealSection("tag")));
        }

        // The adapter gets the same list objects that onActivityResult clears and refills, so
        // notifyDataSetChanged is enough to refresh it.
        mAdapter = new RecordMedicineAdapter(selectMedicineCodes, medicineList, listView);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled medicine box leaves the current selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_MEDICINE_BOX:
                    // Both lists are replaced wholesale by what the medicine box returns, so that
                    // screen's result decides the whole selection rather than adding to it.
                    medicineList.clear();
                    selectMedicineCodes.clear();//刷新适配器数据
                    selectMedicineCodes.addAll((ArrayList<String>) data.getSerializableExtra("id"));
                    medicineList.addAll((ArrayList<DrugExtend>) data.getSerializableExtra("data"));
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_notice_time:
                showTimePickDialog();
                break;
            case R.id.civ_notice_section:
                toggleTimeSectionView();
                break;
            case R.id.civ_notice_repeat:
                showRepeatDialog();
                break;
            case R.id.tv_quickly_set:
                gotoActivity(this, MedicineProgrammeActivity.class);
                break;
            case R.id.tv_save:
                saveNotice();
                break;
            case R.id.ll_add_medicine:
                Bundle bundle = new Bundle();
                // The current list and codes go to the box as its starting selection; its answer
                // comes back to onActivityResult under REQUESTCODE_MEDICINE_BOX.
                bundle.putSerializable("data", medicineList);
                bundle.putSerializable("id", selectMedicineCodes);
                gotoActivity(this, MedicineBoxActivity.class, bundle, REQUESTCODE_MEDICINE_BOX);
                break;
        }
    }

    /**
     * 保存此条吃药提醒提醒
     */
    private void saveNotice() {
        final Notice notice = new Notice();
        notice.setTime(civTime.getRightText().toString().trim());
        String section = civSection.getRightText().toString().trim();
        // indexOf plus 10 reverses the offset used in initData: the third list entry gives xaxis
        // 12, and text not found in the list gives 9.
        notice.setXaxis(StringUtil.getMedicineMealWhichList().indexOf(section) + 10);
        // Remind type 2 is also folded into each alarm id and passed to the title and message
        // lookups in saveClocks.
        notice.setRemindType(2);
        notice.setUserid(spm.get("userid"));
        notice.setDrugText(JSON.toJSONString(medicineList));
        notice.setWeekTimes(StringUtil.getWeekTimes(selectIds));
        Observable<BaseResponser> obs = careRestService.saveNotice(notice);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BaseSubscriber<BaseResponser>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        // When somethingHappened reports a problem, only a toast is shown and the
                        // form stays open; alarms are scheduled and the screen closes only in the
                        // other branch.
                        if (Quicker.somethingHappened(baseResponser, getActivity())) {
                            ShowUtil.showToast(getString(R.string.save_failed));
                        } else {
                            ShowUtil.showToast(getString(R.string.save_successed));
                            saveClocks(notice);
                            Intent intent = new Intent();
                            // The saved notice goes back to the caller under "notice" with
                            // RESULT_OK.
                            intent.putExtra("notice", notice);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * 保存闹钟
     */
    private void saveClocks(Notice notice) {
        SerializableMap<String, Notice> hashMapList = spm.get("clock_list", SerializableMap.class);
        Map<String, Notice> map = new HashMap<>();
        // Commas are stripped so that each remaining character is one repeat day; with weekTimes
        // "1,3" the loop runs for '1' and then '3'.
        String weekTimes = notice.getWeekTimes().replaceAll(",", "");
        String time = notice.getTime();
        int type = notice.getRemindType();
        for (int i = 0; i < weekTimes.length(); i++) {
            char weekId = weekTimes.charAt(i);
            // The id joins the time without its colon, the remind type and the day character:
            // 08:30, type 2, day '3' gives "083023", parsed to 83023, so each day gets its own id
            // and saving the same time, type and day again reuses it.
            String id = String.format("%s%s%s", time.replace(":", ""), type, weekId);
            map.put(id, notice);
            String[] timeArray = time.split(":");
            // Day '8' is registered with first argument 0 and day value 0; every other day uses
            // first argument 2 and its own digit as the day value.
            if (("" + weekId).equals("8")) {
                AlarmManagerUtil.setAlarm(getActivity(), 0, Integer.parseInt(timeArray[0]),
                        Integer.parseInt(timeArray[1]), Integer.parseInt(id), 0, StringUtil.getClockTitle(type), StringUtil.getClockMessage(type), 2);
            } else {
                AlarmManagerUtil.setAlarm(getActivity(), 2, Integer.parseInt(timeArray[0]),
                        Integer.parseInt(timeArray[1]), Integer.parseInt(id), Integer.parseInt("" + weekId), StringUtil.getClockTitle(type), StringUtil.getClockMessage(type), 2);
            }
        }
        // The entries built for this notice are added to the stored object, keeping entries from
        // earlier saves.
        if (hashMapList == null) {
            hashMapList = new SerializableMap<>(map);
        } else {
            hashMapList.getMap().putAll(map);
        }
        // The merged map is written back under "clock_list", the same key read at the start, so
        // later saves build on it.
        spm.set("clock_list", hashMapList);
    }

    /**
     * 选择要重复的时间段
     */
    private void showRepeatDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.repeat));
        build.setDatas(StringUtil.getWeekDayList());
        // The previous choice is preselected; on confirm the dialog's positions replace selectIds
        // and the row text is rebuilt from them.
        build.setSelectItemPositions(selectIds);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectIds = build.getSelectItemPositions();
                civRepeat.setRightText(StringUtil.getRepeatDes(selectIds));
            }
        });

        build.create().show();

    }

    /**
     * 选择具体某时某分
     */
    private void showTimePickDialog() {
        final DatePickerDialog.Builder build = new DatePickerDialog.Builder(this);
        build.setTitleText(getString(R.string.notice_time));
        build.setType(TimePickerView.Type.HOURS_MINS);
        // The picker opens at the hour and minute split from the time text currently shown.
        build.setCalendarValue(null, StringUtil.getSplitTime(civTime.getRightText(), 0)
                , StringUtil.getSplitTime(civTime.getRightText(), 1));
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = build.getSelectValue().get(Calendar.HOUR_OF_DAY);
                int minute = build.getSelectValue().get(Calendar.MINUTE);
                // Single-digit values get a leading zero so the text stays in HH:mm form; 7 and 5
                // become "07:05", which saveClocks later splits on the colon.
                civTime.setRightText(String.format("%s:%s", hour < 10 ? ("0" + hour) : hour
                        , minute < 10 ? ("0" + minute) : minute));
            }
        });
        build.create().show();

    }

    /**
     * 打开饭点选择控件
     */
    private void toggleTimeSectionView() {
        // Reads the open state that initView and the show and hide methods keep in the tag.
        boolean isVisiable = (boolean) civSection.getTag();
        if (isVisiable) {
            hiddenTimeSectionView();
        } else {
            showTimeSectionView();
        }
    }

    /**
     * 隐藏饭点选择的控件
     */
    private void hiddenTimeSectionView() {
        civSection.getRightImageView().setAnimation(AnimUtil.getRotate0to90());
        sectionSelectView.setVisibility(View.GONE);
        civSection.setTag(false);
    }

    /**
     * 显示饭点选择的空间
     */
    private void showTimeSectionView() {
        civSection.getRightImageView().setAnimation(AnimUtil.getRotate90to0());
        sectionSelectView.setVisibility(View.VISIBLE);
        civSection.setTag(true);
        // The listener is set each time the grid opens; a pick copies the tapped TextView's text
        // into the row, where saveNotice later looks it up with indexOf, and closes the grid.
        sectionSelectView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                civSection.setRightText(tv.getText().toString());
                hiddenTimeSectionView();
            }
        });
    }


}
