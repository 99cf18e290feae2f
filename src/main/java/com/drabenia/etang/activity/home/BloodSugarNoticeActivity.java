/*
 * Edits a blood sugar reminder: the user picks a time, a meal section from an inline list and the
 * weekdays to repeat on, then saves. Saving posts a new Notice to the server. On success it
 * schedules one local alarm per weekday code, merges those alarms into the "clock_list" map kept
 * in spm, and returns the notice as the activity result. When a "data" Notice arrives in the
 * "bundle" extra, its time, section and repeat days prefill the fields; otherwise the current time
 * and a section from StringUtil are used.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BloodSugarNoticeActivity extends BaseActivity {

    private CommonItemView civTime,civSection,civRepeat;
    private TimeSectionSelectView sectionSelectView;
    private TextView tvQuicklySet,tvSave;
    /**
     * Weekday positions chosen in the repeat dialog. It stays null until the user chooses or an
     * existing notice is read, and it is passed as is to the StringUtil helpers.
     */
    private List<Integer> selectIds;
    /**
     * Used only to prefill the fields; saving always builds a fresh Notice from the values on
     * screen.
     */
    private Notice oldNotice;

    @Override
    public int getLayoutView() {
        return R.layout.activity_blood_sugar_notice;
    }

    @Override
    protected void initView() {
        civTime = findView(R.id.civ_notice_time);
        civSection = findView(R.id.civ_notice_section);
        // The tag records whether the section list is shown. toggleTimeSectionView casts it to
        // Boolean, so it must be set before the first click.
        civSection.setTag(false);
        civRepeat = findView(R.id.civ_notice_repeat);
        sectionSelectView = findView(R.id.time_section_view);
        tvQuicklySet = findView(R.id.tv_quickly_set);
        tvSave = findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        civTime.setOnClickListener(this);
        civSection.setOnClickListener(this);
        civRepeat.setOnClickListener(this);
        tvQuicklySet.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        sectionSelectView.setDatas(StringUtil.getBloodSugarMealWhichList());
        // With the tag still false, this click opens the section list and installs its item
        // listener. It reaches toggleTimeSectionView only if the listener from initEvent is
        // already attached.
        civSection.performClick();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null) {
            oldNotice = (Notice) bundle.getSerializable("data");
            if(oldNotice != null) {
                //时间
                civTime.setRightText(oldNotice.getTime());
                // The list starts with early morning (code 17), so the position is looked up by
                // the section's name. For example, 12 becomes position 3.
                int selectPosition = StringUtil.getBloodSugarMealWhichList().indexOf(StringUtil.getBloodSugarMealWhichByCode(oldNotice.getXaxis()));
                //时段
                civSection.setRightText(StringUtil.getBloodSugarMealWhichByCode(oldNotice.getXaxis()));
                sectionSelectView.setSelectItem(selectPosition);
                // A weekTimes of "8" marks a one-time reminder. It is shown with the never-repeat
                // text and leaves selectIds null.
                if(oldNotice.getWeekTimes().equals("8")) {
                    civRepeat.setRightText(getString(R.string.never_forever));
                }else {
                    selectIds = StringUtil.getNoticeRepeatIndex(oldNotice.getWeekTimes());
                    civRepeat.setRightText(StringUtil.getRepeatDes(selectIds));
                }
            }
        }else {
            civTime.setRightText(DateUtil.getHMTime(System.currentTimeMillis()));
            civSection.setRightText(StringUtil.getBloodSugarTimeSection("section"));
            // The "tag" value is a list position stored as text, so it is parsed to an int before
            // the item is selected.
            sectionSelectView.setSelectItem(Integer.parseInt(StringUtil.getBloodSugarTimeSection("tag")));
            civRepeat.setRightText(StringUtil.getRepeatDes(selectIds));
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
                gotoActivity(this, BloodSugarProgrammeListActivity.class);
                break;
            case R.id.tv_save:
                saveNotic();
                break;
        }
    }



    /**
     * Builds the notice from the displayed texts and converts the section name back to its code.
     * On failure only a toast appears and the screen stays open. On success the alarms are set
     * before the result is returned and the activity finishes.
     */
    private void saveNotic() {
        final Notice notice = new Notice();
        notice.setTime(civTime.getRightText().toString().trim());
        String charSection = civSection.getRightText().toString().trim();
        int blood = StringUtil.getBloodSugarMealWhichByName(charSection);
        notice.setXaxis(blood);
        notice.setRemindType(1);
        notice.setUserid(spm.get("userid"));
        notice.setWeekTimes(StringUtil.getWeekTimes(selectIds));
        Observable<BaseResponser> obs = careRestService.saveNotice(notice);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if(Quicker.somethingHappened(baseResponser, getActivity())) {
                            ShowUtil.showToast(getString(R.string.save_failed));
                        }else {
                            ShowUtil.showToast(getString(R.string.save_successed));
                            saveClocks(notice);
                            Intent intent = new Intent();
                            intent.putExtra("notice", notice);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    /**
     * Schedules one alarm for each character of weekTimes and records each alarm under its clock
     * id. Commas are stripped first, so "1,3,5" becomes "135" and yields three alarms, with ids
     * from getClockId for '1', '3' and '5'. Each clock id is also parsed as the alarm's int id, so
     * it must be numeric.
     */
    private void saveClocks(Notice savedNotice) {
        SerializableMap serializableMap = spm.get("clock_list", SerializableMap.class);
        Map<String, Notice> map = new HashMap<>();
        String weekTimes = savedNotice.getWeekTimes().replaceAll(",","");
        String time = savedNotice.getTime();
        int remindType = savedNotice.getRemindType();
        for(int i = 0; i<weekTimes.length();i++) {
            char byteWeekTime = weekTimes.charAt(i);
            String clockId = StringUtil.getClockId(time, remindType, byteWeekTime);//每周内的闹钟ID
            map.put(clockId,savedNotice);
            // A time such as "07:05" splits into "07" and "05", which parseInt turns into hour 7
            // and minute 5.
            String[] splitTime = time.split(":");//分开时间
            //设置闹钟
            if(("" + byteWeekTime).equals("8")) {
                //一次性闹钟
                AlarmManagerUtil.setAlarm(getActivity(), 0,
                        Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]), Integer.parseInt(clockId),
                        0,StringUtil.getClockTitle(remindType),StringUtil.getClockMessage(remindType),
                        2);
            }else {
                //重复性闹钟
                AlarmManagerUtil.setAlarm(getActivity(), 2,
                        Integer.parseInt(splitTime[0]), Integer.parseInt(splitTime[1]), Integer.parseInt(clockId), Integer.parseInt(""+byteWeekTime),
                        StringUtil.getClockTitle(remindType),StringUtil.getClockMessage(remindType),
                        2);
            }
        }
        // The stored map is merged rather than replaced, so alarms saved by other reminders stay.
        // An entry with the same clock id, meaning the same time, type and day, is overwritten by
        // this notice.
        if(serializableMap == null) {
            serializableMap = new SerializableMap<>(map);
        }else {
            serializableMap.getMap().putAll(map);
        }
        spm.set("clock_list", serializableMap);
    }

    /**
     * Opens a weekday picker preselected with selectIds. Only the positive button updates
     * selectIds and the description, so dismissing the dialog keeps the previous choice.
     */
    private void showRepeatDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.repeat));
        build.setDatas(StringUtil.getWeekDayList());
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

    private void showTimePickDialog() {
        final DatePickerDialog.Builder build = new DatePickerDialog.Builder(this);
        build.setTitleText(getString(R.string.notice_time));
        build.setType(TimePickerView.Type.HOURS_MINS);
        // The picker starts at the hour and minute split from the time currently shown.
        build.setCalendarValue(null, StringUtil.getSplitTime(civTime.getRightText(), 0), StringUtil.getSplitTime(civTime.getRightText(), 1));
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = build.getSelectValue().get(Calendar.HOUR_OF_DAY);
                int min = build.getSelectValue().get(Calendar.MINUTE);
                // Single digits are zero-padded, so hour 7 and minute 5 become "07:05", the form
                // that saveClocks later splits on the colon.
                civTime.setRightText(String.format("%s:%s",hour < 10 ? "0"+hour : hour,min < 10 ? "0"+min : min));
            }
        });
        build.create().show();
    }

    /**
     * Opens or closes the section list according to the Boolean tag set in initView.
     */
    private void toggleTimeSectionView() {
        boolean isVisiable = (Boolean) civSection.getTag();
        if(isVisiable) {
            hiddenTimeSectionView();
        }else {
            showTimeSectionView();
        }
    }

    private void hiddenTimeSectionView() {
        // Rotates the arrow back and resets the tag, so the next toggle opens the list again.
        civSection.getRightImageView().setAnimation(AnimUtil.getRotate0to90());
        sectionSelectView.setVisibility(View.GONE);
        civSection.setTag(false);
    }

    private void showTimeSectionView() {
        civSection.getRightImageView().setAnimation(AnimUtil.getRotate90to0());
        sectionSelectView.setVisibility(View.VISIBLE);
        civSection.setTag(true);
        // The item listener is installed each time the list opens. Picking a section copies its
        // text into civSection and closes the list.
        sectionSelectView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                civSection.setRightText(textView.getText().toString());
                hiddenTimeSectionView();
            }
        });
    }


}
