/*
 * Records one blood glucose reading. The value can be set by dragging a circular seek bar or by
 * typing; typed text is read back when a keyboard-hidden broadcast arrives. A grid picks the meal
 * section the reading belongs to. The measure time starts as now, unless an optional "bundle"
 * extra supplies a time, a section code or a value. Colour ranges from the stored user, filtered
 * by the selected section, tint the seek bar's parent and supply the saved level code. Saving
 * posts the record through apiService and closes with RESULT_OK on success.
 */
package com.drabenia.etang.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.common.AndroidBug5497Workaround;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.model.BloodGlucoseRecord;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CircleSeekBar;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;

import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 记录血糖
 */
public class RecordBloodGlucoseActivity extends BaseActivity {

    private ScrollView scrollView;
    private GridView gridView;
    private TextView tvTime;
    private TextView tvSave;
    private EditText etValue;

    /**
     * Section names shown in the grid. The last entry is handled apart: selecting it assigns no
     * default clock time, and its colour ranges come from the eat_after section.
     */
    private List<String> sectionList; //时间分段的list
    private int selectPosition;
    /**
     * Held as a date part and a clock part separated by one space; the code splits on " " and uses
     * [0] as the date and [1] as the clock time.
     */
    private String measureTime; //测量时间（带日期的）
    /**
     * Starts at 6, the same value restored when the typed text is empty; the seek bar holds ten
     * times this value, so 6 shows as progress 60.
     */
    private float bloodSugar=6; //血糖值
    private CircleSeekBar circleSeekBar;

    private List<ColorRange> bldGluRangeList;
    /**
     * The subset of bldGluRangeList for the current section, rebuilt by refreshSeekbarBg and
     * searched by getColorRange.
     */
    private List<ColorRange> bldGluSectionRangeList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_record_sugar;
    }

    @Override
    protected void initView() {
        scrollView = (ScrollView) findView(R.id.scrollview);
        gridView = (GridView) findView(R.id.gridview);
        circleSeekBar = (CircleSeekBar) findView(R.id.csb);
        tvTime = (TextView) findView(R.id.tv_time);
        etValue = (EditText) findView(R.id.et_value);
        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        tvTime.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        etValue.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the highlight and recolours for the new section. Unless the last section
                // was tapped, the clock part is replaced by that section's default time while the
                // date is kept.
                selectPosition=position;
                mAdapter.notifyDataSetChanged();
                refreshSeekbarBg();

                if (selectPosition!=sectionList.size()-1){
                    String  hmTime = StringUtil.getDefaultBldTime(selectPosition);
                    measureTime = measureTime.split(" ")[0]+" "+hmTime;
                    tvTime.setText(measureTime);
                }
            }
        });

        circleSeekBar.setOnSeekBarChangeListener(new CircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onChanged(CircleSeekBar seekbar, int curValue) {
                // Progress is in tenths, so a curValue of 73 becomes 7.3, and the text field is
                // rewritten to match.
                bloodSugar = ArithmeticUtil.roundF(curValue/(float)10, 1);
                etValue.setText(String.valueOf(bloodSugar));
                refreshSeekbarBg();
            }
        });
        // While a finger is on the seek bar, the scroll view is told not to intercept, so circular
        // drags are not taken as scrolls; ACTION_UP hands scrolling back. Returning false leaves
        // the event to the seek bar itself.
        circleSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP){
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * The receiver registered here is unregistered in onDestroy, so the two calls must stay
     * paired.
     */
    @Override
    protected void initData() {
        // 输入法遮盖界面问题
        AndroidBug5497Workaround.assistActivity(this);
        //监听键盘显示隐藏状态
        registerReceiver(keyboardStateReceiver, new IntentFilter("ACTION_KEYBOARD_STATE"));

        measureTime = DateUtil.getFullTime(System.currentTimeMillis());
        sectionList = StringUtil.getBloodSugarMealWhichList();
        // The default section is the one whose time span contains the current clock time.
        selectPosition = sectionList.indexOf(StringUtil.getSectionNameByTime(measureTime.split(" ")[1]));

        // Optional extras override the defaults in order: "time" as milliseconds in a string,
        // "type" as a section code, and "data" as the reading.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle!=null){
            if (!TextUtils.isEmpty(bundle.getString("time"))){
                measureTime=DateUtil.getFullTime(Long.parseLong(bundle.getString("time")));
            }
            // A type of -1 means absent. When a type is present, the section's default clock time
            // replaces the clock part of any time already set.
            if (bundle.getInt("type", -1)!=-1){
                int code = bundle.getInt("type");
                String name = StringUtil.getBloodSugarMealWhichByCode(code);
                selectPosition = sectionList.indexOf(name);
                String  hmTime = StringUtil.getDefaultBldTime(selectPosition);
                measureTime = measureTime.split(" ")[0]+" "+hmTime;
            }
            if (!TextUtils.isEmpty(bundle.getString("data"))){
                bloodSugar = Float.parseFloat(bundle.getString("data"));
            }
        }
        // The cast truncates, so a value of 5.55 gives progress 55.
        circleSeekBar.setCurProcess((int) (bloodSugar * 10));

        tvTime.setText(measureTime);
        gridView.setAdapter(mAdapter);
    }


    @Override
    protected void onStart() {
        super.onStart();
        User object = spm.get("user", User.class);
        if (object!=null){
            // Ranges are taken from the stored user only while none are loaded, so later onStart
            // calls keep the first list.
            if (bldGluRangeList==null||bldGluRangeList.isEmpty()){
                bldGluRangeList = object.getBldGluList();
                refreshSeekbarBg();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(keyboardStateReceiver);
        Quicker.hideInputKeyboard(getActivity());
    }


    private BroadcastReceiver keyboardStateReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On "hidden", the typed text becomes the reading: empty gives 6, a number above 30 is
            // capped (35 becomes 30), and text that does not parse keeps the old value. Only the
            // upper bound is applied. Seek bar and text are then both reset to the final value.
            if (intent.getAction().equals("ACTION_KEYBOARD_STATE")){
                String state = intent.getStringExtra("state");
                if ("hidden".equals(state)){
                    etValue.clearFocus();
                    String result = etValue.getText().toString().trim();
                    if (TextUtils.isEmpty(result)){
                        bloodSugar=6;
                    }else {
                        try {
                            float aFloat = Float.parseFloat(result);
                            bloodSugar = aFloat>30?30:aFloat;
                        } catch (NumberFormatException e) {
                            // Text that is not a number keeps the previous reading.
                        }
                    }
                    circleSeekBar.setCurProcess((int) (bloodSugar*10));
                    etValue.setText(String.valueOf(bloodSugar));
                    refreshSeekbarBg();
                }

            }
        }
    };

    /**
     * Each cell is a new TextView styled by whether its position equals selectPosition, so
     * changing selectPosition needs notifyDataSetChanged to move the highlight.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sectionList.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(Quicker.dp2px(getActivity(), 64), Quicker.dp2px(getActivity(), 30));
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setText(sectionList.get(position));
            if (position==selectPosition){
                textView.setTextColor(getResources().getColor(R.color.color_blue_50A7F4));
                textView.setBackgroundResource(R.drawable.shape_round_border_blue_1_r4);
            }else {
                textView.setTextColor(Color.parseColor("#CCCCCC"));
                textView.setBackgroundResource(R.drawable.shape_round_border_e9ebf0_1_r5);
            }

            return textView;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_time:
                selectTime();
                break;
            case R.id.et_value:
                // Tapping the field moves the cursor to the end of the current text.
                etValue.setSelection(etValue.getText().length());
                break;
            case R.id.tv_save:
                saveRecord();
                break;
        }
    }

    /**
     * The picker opens at measureTime. On confirm, a time later than now is clamped to now.
     */
    private void selectTime() {
        final SelfTimePickerDialog.Builder  build=new SelfTimePickerDialog.Builder(this);
        build.setTitle(getString(R.string.measure_time));
        Calendar calendar=Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(DateUtil.getLongTimeWithYMDHM(measureTime));
        build.initCalendar(calendar);

        build.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long timeMillis = build.getSelectTime().getTimeInMillis();
                timeMillis = timeMillis>System.currentTimeMillis()?System.currentTimeMillis():timeMillis;
                measureTime = DateUtil.getFullTime(timeMillis);
                tvTime.setText(measureTime);

                // The section is re-derived from the new clock time, except when the last section
                // is selected; that choice is kept whatever the time.
                if (selectPosition!=sectionList.size()-1){
                    selectPosition = sectionList.indexOf(StringUtil.getSectionNameByTime(measureTime.split(" ")[1]));
                    refreshSeekbarBg();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        build.create().show();
    }

    /**
     * 保存记录
     */
    private void saveRecord() {
        // The meal code comes from the selected section's name. The level code is set only when
        // the reading falls inside one of the current section's ranges.
        BloodGlucoseRecord  record=new BloodGlucoseRecord();
        record.setUserid(spm.get("userid"));
        record.setBloodGlucose(bloodSugar);
        record.setMeasureTime(DateUtil.convertRecordTime(measureTime));
        record.setMealsTimes(StringUtil.getBloodSugarMealWhichByName(sectionList.get(selectPosition)));
        ColorRange colorRange = getColorRange();
        if (colorRange!=null){
            record.setLevelCode(colorRange.getLevelCode());
        }
        Observable<BaseResponse> observable = apiService.recordBloodSugar(record);
        // The request runs on a new thread while callbacks return on the main thread, so toasts,
        // setResult and finish run on the UI thread.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(getActivity()){
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ShowUtil.showToast(getString(R.string.save_failed));
                    }

                    @Override
                    public void handleResponse(BaseResponse baseResponse) {
                        // A true result from somethingHappened counts as a failed save and keeps
                        // the screen open.
                        if (Quicker.somethingHappened(baseResponse,getActivity())){
                            ShowUtil.showToast(getString(R.string.save_failed));
                        }else {
                            ShowUtil.showToast(getString(R.string.save_successed));
                            setResult(RESULT_OK);
                            finish();

                        }
                    }
                });

    }


    /**
     * Returns the first range whose inclusive bounds contain bloodSugar, so a value on a shared
     * edge goes to the earlier range. It returns null when no section ranges are built yet or
     * nothing matches.
     */
    private ColorRange getColorRange(){
        if (bldGluSectionRangeList!=null){
            for (ColorRange colorRange : bldGluSectionRangeList) {
                if (bloodSugar>=colorRange.getValueFloor()&&bloodSugar<=colorRange.getValueUpper()){
                    return colorRange;
                }
            }
        }
        return null;
    }

    /**
     * 刷新控件的背景色
     */
    public void refreshSeekbarBg(){
        // Does nothing until ranges are loaded. The last section's ranges are first computed by
        // its own name, then replaced with the eat_after ranges.
        if (bldGluRangeList!=null&&!bldGluRangeList.isEmpty()){
            bldGluSectionRangeList = StringUtil.getBldGluSectionRangeList(bldGluRangeList, sectionList.get(selectPosition));
            if (selectPosition==sectionList.size()-1){
                bldGluSectionRangeList = StringUtil.getBldGluSectionRangeList(bldGluRangeList, getString(R.string.eat_after));
            }
            ColorRange colorRange = getColorRange();
            // With no matching range, the previous background stays.
            if (colorRange==null){
                return;
            }
            String rgb = colorRange.getRgb();
            View parent = (View) circleSeekBar.getParent();
            // Only these three colour strings change the background; any other rgb leaves it
            // unchanged.
            switch (rgb){
                case "#D74A4A":
                    parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_circle_solid_grident_red_f59f9f_cf3535));
                    break;
                case "#3391E4":
                    parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_circle_solid_grident_blue_b9dcfb_3391e4));
                    break;
                case "#FDA13B":
                    parent.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_circle_solid_grident_orange_f9c487_f39226));
                    break;
            }
        }

    }
}
