/*
 * Lets the user create or edit a reminder made of a time, one content item from
 * StringUtil.getNoticeContentList and a set of repeat days. Once the server accepts it, local
 * alarms are scheduled and recorded in stored preferences. initData fills the screen either from a
 * Notice passed in the "bundle" extra or from the current time and the first content item.
 * saveNotice reads the time and content back from the displayed texts, while the repeat days are
 * kept in selectIds. The boolean tag on civSection records whether the content picker is open and
 * drives toggleTimeSectionView.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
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

/**
 * 其他提醒页面
 */

public class OtherNoticeActivity extends BaseActivity {
    private CommonItemView civTime;
    private CommonItemView civSection;
    private CommonItemView civRepeat;
    private TextView tvSave;
    private TimeSectionSelectView sectionSelectView;
    /**
     * Positions chosen in the repeat dialog. It stays null for a new notice until the user
     * confirms a choice, and is turned into the weekTimes string on save.
     */
    private List<Integer> selectIds;
    /**
     * Set only when editing; it is used to prefill the screen and is not read again by saveNotice.
     */
    private Notice oldNotice;

    @Override public int getLayoutView() {
        return R.layout.activity_other_notice;
    }

    @Override protected void initView() {
        civTime = (CommonItemView) findView(R.id.civ_notice_time);
        civSection = (CommonItemView) findView(R.id.civ_notice_section);
        // The tag starts as false so the first toggle opens the picker; toggleTimeSectionView
        // unboxes it, which would throw if the tag were unset.
        civSection.setTag(false);
        civRepeat = (CommonItemView) findView(R.id.civ_notice_repeat);
        sectionSelectView = (TimeSectionSelectView) findView(R.id.time_section_view);
        sectionSelectView.setCloumnCount(4);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override protected void initEvent() {
        civTime.setOnClickListener(this);
        civSection.setOnClickListener(this);
        civRepeat.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override protected void initData() {
        sectionSelectView.setDatas(StringUtil.getNoticeContentList());
        // Clicking the row runs the same toggle as a user tap, so the content picker is open as
        // soon as the screen loads.
        civSection.performClick();
        Bundle b = this.getIntent().getBundleExtra("bundle");
        if (null != b) {
            oldNotice = (Notice) b.getSerializable("data");
            if (oldNotice != null) {
                civTime.setRightText(oldNotice.getTime());
                // Remind types are offset by 3 from positions in the content list, so type 3 maps
                // to the first item and type 5 to the third; saveNotice applies the reverse.
                int index = oldNotice.getRemindType() - 3;
                civSection.setRightText(StringUtil.getNoticeContentList().get(index));
                sectionSelectView.setSelectItem(index);
                // A weekTimes value of "8" is shown with the never_forever text instead of a day
                // description; saveClocks also handles day 8 on its own branch.
                if (oldNotice.getWeekTimes().equals("8")) {
                    civRepeat.setRightText(getString(R.string.never_forever));
                } else {
                    selectIds = StringUtil.getNoticeRepeatIndex(oldNotice.getWeekTimes());
                    civRepeat.setRightText(StringUtil.getRepeatDes(selectIds));
                }
            }
        } else {
            civTime.setRightText(DateUtil.getHMTime(System.currentTimeMillis()));
            // selectIds is still null here, so the description comes from StringUtil.getRepeatDes
            // with no selection.
            civRepeat.setRightText(StringUtil.getRepeatDes(selectIds));
            civSection.setRightText(StringUtil.getNoticeContentList().get(0));
        }
    }

    @Override public void onClick(View v) {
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
            case R.id.tv_save:
                saveNotice();
                break;
        }
    }

    private void showRepeatDialog() {
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(getActivity());
        build.setTitleText(getString(R.string.repeat));
        build.setDatas(StringUtil.getWeekDayList());
        // Preselects the current choice, which may be null for a new notice; the new positions
        // replace selectIds only when the positive button is pressed.
        build.setSelectItemPositions(selectIds);
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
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
        // Seeds the picker with the two parts of the time now on screen, as split by
        // StringUtil.getSplitTime.
        build.setCalendarValue(null,
                StringUtil.getSplitTime(civTime.getRightText(), 0),
                StringUtil.getSplitTime(civTime.getRightText(), 1));
        build.setPositiveClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int hour = build.getSelectValue().get(Calendar.HOUR_OF_DAY);
                int minute = build.getSelectValue().get(Calendar.MINUTE);
                // Pads single digits by hand, so 7 hours and 5 minutes show as "07:05"; padded
                // values are strings and the others Integer, and %s prints both.
                civTime.setRightText(String.format("%s:%s",
                        hour < 10 ? "0" + hour : Integer.valueOf(hour),
                        minute < 10 ? "0" + minute : Integer.valueOf(minute)));
            }
        });
        build.create().show();
    }

    private void saveNotice() {
        final Notice notice = new Notice();
        notice.setTime(civTime.getRightText().toString().trim());
        String content = civSection.getRightText().toString().trim();
        // Turns the shown content back into a type by adding 3 to its list position; text not in
        // the list gives indexOf -1 and so type 2.
        notice.setRemindType(StringUtil.getNoticeContentList().indexOf(content) + 3);
        notice.setUserid(spm.get("userid"));
        notice.setWeekTimes(StringUtil.getWeekTimes(selectIds));
        Observable<BaseResponser> obs = careRestService.saveNotice(notice);
        // The request runs on a new thread and the reply is handled on the main thread, where the
        // toasts and finish run.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                    @Override protected void handleResponser(BaseResponser baseResponser) {
                        if (Quicker.somethingHappened(baseResponser, getActivity())) {
                            ShowUtil.showToast(getString(R.string.save_failed));
                        } else {
                            ShowUtil.showToast(getString(R.string.save_successed));
                            // Alarms are scheduled and stored only after the server accepts the
                            // notice, which is then returned to the caller with RESULT_OK.
                            saveClocks(notice);
                            Intent intent = new Intent();
                            intent.putExtra("notice", notice);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
    }

    @SuppressWarnings("unchecked") private void saveClocks(final Notice notice) {
        SerializableMap map = spm.get("clock_list", SerializableMap.class);
        Map<String, Notice> clockMap = new HashMap<>();
        // Commas are dropped and each remaining character is taken as one day, so this relies on
        // every day value being a single digit.
        String repeat = notice.getWeekTimes().replaceAll(",", "");
        String time = notice.getTime();
        int type = notice.getRemindType();
        for (int i = 0; i < repeat.length(); i++) {
            char day = repeat.charAt(i);
            // The key joins the time without its colon, the type and the day: "07:30", type 4 and
            // day 2 give "073042", which also becomes the alarm id 73042 once parseInt drops the
            // leading zero.
            String key = String.format("%s%s%s",
                    time.replace(":", ""), type, day);
            clockMap.put(key, notice);
            String[] split = time.split(":");
            // Day 8 passes 0 as the second and sixth arguments; any other day passes 2 and the day
            // digit there instead.
            if (("" + day).equals("8")) {
                AlarmManagerUtil.setAlarm(getActivity(), 0, Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]), Integer.parseInt(key), 0,
                        StringUtil.getClockTitle(type), StringUtil.getClockMessage(type), 2);
            } else {
                AlarmManagerUtil.setAlarm(getActivity(), 2, Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]), Integer.parseInt(key), Integer.parseInt(day + ""),
                        StringUtil.getClockTitle(type), StringUtil.getClockMessage(type), 2);
            }
        }
        // clockMap holds only this notice's keys. It either wraps a new SerializableMap or is
        // added to the stored one.
        if (null == map) {
            map = new SerializableMap(clockMap);
        } else {
            map.getMap().putAll(clockMap);
        }
        spm.set("clock_list", map);
    }

    private void toggleTimeSectionView() {
        // Unboxes the tag set in initView and flipped by the show and hide methods below.
        boolean isVisiable = (boolean) civSection.getTag();
        if (isVisiable) {
            hiddenTimeSectionView();
        } else {
            showTimeSectionView();
        }
    }

    private void hiddenTimeSectionView() {
        // The row's right arrow is rotated one way on hide and the opposite way on show.
        civSection.getRightImageView().setAnimation(AnimUtil.getRotate0to90());
        sectionSelectView.setVisibility(View.GONE);
        civSection.setTag(false);
    }

    private void showTimeSectionView() {
        civSection.getRightImageView().setAnimation(AnimUtil.getRotate90to0());
        sectionSelectView.setVisibility(View.VISIBLE);

        civSection.setTag(true);
        // A fresh listener is attached each time the picker opens; choosing an item copies its
        // text to the row and closes the picker.
        sectionSelectView.setOnItemClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                civSection.setRightText(((TextView) v).getText().toString());
                hiddenTimeSectionView();
            }
        });
    }
}
