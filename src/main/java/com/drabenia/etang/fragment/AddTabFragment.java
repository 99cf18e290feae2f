/*
 * Shows a tab with this week's blood glucose record count and standard rate, a dot chart of
 * today's readings, and a two-hour after-meal test countdown. onStart restores any countdown saved
 * in spm and resets the chart; when the user is logged in, loadData then fetches a map whose
 * fields fill the counters and feed refreshChart. The countdown shares endTime, isTimerOpen and
 * the stored TEST_TIMER_END_TIME value. openTestTimer saves the end time and sets an alarm, and
 * updateTimer reposts itself through mHandler until that time passes. closeTestTimer, reached from
 * the dialog, from expiry or from the broadcast, clears all three and cancels the alarm.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.home.BldTableChartActivity;
import com.drabenia.etang.activity.home.RecordBloodGlucoseActivity;
import com.drabenia.etang.activity.index.MainTabActivity;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.constant.Keys;
import com.drabenia.etang.model.BloodGlucoseRecord;
import com.drabenia.etang.model.Dot;
import com.drabenia.etang.util.AlarmUtil;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.DotChartView;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddTabFragment extends BaseFragment {
    /**
     * updateTimer posts the literal 11, which equals this value, so
     * removeMessages(WHAT_UPDATE_TIMER) in closeTestTimer and onDestroy cancels pending ticks. The
     * two values must stay equal for those removals to work.
     */
    private static final int WHAT_UPDATE_TIMER = 11;


    private DotChartView dotChartView;
    private TextView tvRecordCount;
    private TextView tvStandardRate;
    private TextView tvTestTimer;


    private TextView tvLookDetail;

    /**
     * X-axis labels every six hours from 0 to 24, matching the hour-based x values that
     * getFloatHMTime produces.
     */
    private String[] xContentArr = new String[]{
            "00:00", "06:00", "12:00", "18:00", "24:00"
    };
    private ImageView ivAdd;
    private MainTabActivity activity;
    private boolean isTimerOpen = false;
    /**
     * Epoch milliseconds at which the countdown ends; it is mirrored in spm so the countdown
     * survives the fragment being recreated.
     */
    private long endTime;
    /**
     * Each WHAT_UPDATE_TIMER message runs updateTimer, which posts the next message. Together they
     * form a loop that runs until closeTestTimer or onDestroy removes the pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_TIMER:
                    updateTimer();
                    break;
            }
        }
    };
    /**
     * Registered in initData and unregistered in onDestroy. When the end-time broadcast arrives,
     * it stops the countdown and asks the host activity to select page 2.
     */
    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Keys.TEST_TIMER_END_TIME)) {
                closeTestTimer();
                activity.refreshPageSelect(2);
            }
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.fragment_add_tab;
    }

    @Override
    protected void initView() {
        tvTestTimer = (TextView) findView(R.id.tv_timer);
        tvLookDetail = (TextView) findView(R.id.tv_look_detail);
        ivAdd = (ImageView) findView(R.id.iv_add);
        tvRecordCount = (TextView) findView(R.id.tv_record_count);
        tvStandardRate = (TextView) findView(R.id.tv_standard_rate);
        dotChartView = (DotChartView) findView(R.id.dot_chart_view);
    }

    @Override
    protected void initEvent() {
        tvTestTimer.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        dotChartView.setOnClickListener(this);
        tvLookDetail.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getActivity().registerReceiver(timerReceiver, new IntentFilter(Keys.TEST_TIMER_END_TIME));
        dotChartView.setXcontents(Arrays.asList(xContentArr));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainTabActivity, or this cast throws; the receiver needs it to call
        // refreshPageSelect.
        this.activity = (MainTabActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A nonzero stored value means a countdown was started earlier, so the countdown resumes.
        // If that time has already passed, updateTimer closes it at once.
        endTime = spm.get(Keys.TEST_TIMER_END_TIME, Long.class, 0L);
        if (endTime != 0) {
            isTimerOpen = true;
            updateTimer();
        }


        //初始化dotchartview
        dotChartView.setEndValue(15);
        dotChartView.initData(new ArrayList<Dot>());

        // A logged-out user sees a count of 0 and a small grey "--" in place of a rate.
        if (!isLogin()) {
            tvRecordCount.setText(String.valueOf(0));
            tvStandardRate.setText("--");
            tvStandardRate.setTextSize(12f);
            tvStandardRate.setTextColor(Color.parseColor("#999999"));
        } else {
            loadData();
        }
    }

    private void loadData() {
        if (isLogin()) {
            Observable<BaseResponse<Map>> obs = apiService.getAddTabPageData(spm.get(Keys.USER_ID));
            // The request runs on a new thread and the response is handled on the main thread,
            // because the handler updates views.
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<Map>>(getActivity(),false) {
                        @Override
                        protected void handleResponse(BaseResponse<Map> mapBaseResponse) {
                            // The views are updated only when Quicker.somethingHappened returns
                            // false for the response.
                            if (!Quicker.somethingHappened(mapBaseResponse, getActivity())) {
                                Map data = mapBaseResponse.getData();
                                // The count passes through String and Float before being truncated
                                // to int, so 3.0 is shown as 3. A missing key becomes the text
                                // "null", which makes parseFloat throw.
                                tvRecordCount.setText(String.valueOf((int) Float.parseFloat(String.valueOf(data.get("countThisWeek")))));
                                // The percent sign is stripped, so "85%" is shown as 85; a null
                                // rate becomes an empty string.
                                String rate = data.get("standardRateThisWeek") == null ? "" : String.valueOf(data.get("standardRateThisWeek")).replace("%", "");

                                // A weekly count of zero shows the grey placeholder even when a
                                // rate came back.
                                if (tvRecordCount.getText().equals("0")) {
                                    tvStandardRate.setText("--");
                                    tvStandardRate.setTextSize(12f);
                                    tvStandardRate.setTextColor(Color.parseColor("#999999"));
                                } else if (TextUtils.isEmpty(rate)) {
                                    tvStandardRate.setText("--");
                                    tvStandardRate.setTextSize(12f);
                                    tvStandardRate.setTextColor(Color.parseColor("#999999"));
                                } else {
                                    tvStandardRate.setText(rate);
                                    tvStandardRate.setTextSize(30f);
                                    tvStandardRate.setTextColor(Color.parseColor("#50A7F4"));
                                }

                                // Today's records go through a JSON string to become typed
                                // objects. refreshChart ignores a null or empty list, which leaves
                                // the empty chart set in onStart.
                                List<BloodGlucoseRecord> recordList = JSON.parseArray(JSON.toJSONString(data.get("thisDayRecords")), BloodGlucoseRecord.class);
                                refreshChart(recordList);
                            }
                        }
                    });
        }
    }


    /**
     * Builds one dot per record, with the time of day in hours as x and the glucose value as y,
     * and tracks the maximum. The scale becomes 30 if any reading exceeds 15 and stays 15
     * otherwise. For example, readings of 6.2 and 16.1 give a maximum of 16.1 and a scale of 30.
     */
    private void refreshChart(List<BloodGlucoseRecord> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return;
        }

        List<Dot> list = new ArrayList<>();
        Dot dot;
        int endValue = 0;
        float max = 0;
        for (BloodGlucoseRecord record : recordList) {
            if (max < record.getBloodGlucose()) {
                max = record.getBloodGlucose();
            }
            // toPlainString writes the measure time without an exponent so that Long.parseLong in
            // getFloatHMTime can read it.
            BigDecimal bd = new BigDecimal(record.getMeasureTime());
            dot = new Dot(getFloatHMTime(bd.toPlainString()), record.getBloodGlucose());
            list.add(dot);
        }
        endValue = max > 15 ? 30 : 15;
        dotChartView.setEndValue(endValue);
        dotChartView.initData(list);
    }

    /**
     * Turns a measure time into hours plus tenths for the x-axis. For example, 08:30 gives 30/60 =
     * 0.5, which becomes 5, so 8 + 5/10 is 8.5.
     */
    private Float getFloatHMTime(String measureTime) {
        long measureTimeL = Long.parseLong(measureTime);
        String HMTime = DateUtil.getHMTime(measureTimeL);
        // Relies on DateUtil.getHMTime returning the hour and then the minute, separated by a
        // colon.
        String[] t = HMTime.split(":");
        int tt = (int) (ArithmeticUtil.roundF(Integer.parseInt(t[1]) / (float) 60, 1) * 10);
        return Integer.parseInt(t[0]) + tt / 10f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops updateTimer from running against a destroyed view. The
        // unregister call pairs with the registration in initData.
        mHandler.removeMessages(WHAT_UPDATE_TIMER);
        getActivity().unregisterReceiver(timerReceiver);
    }

    @Override
    public void onClick(View v) {
        // Adding a record and opening the chart or details both require a login and otherwise go
        // to login. The timer toggle works without a login.
        switch (v.getId()) {
            case R.id.iv_add:
                if (isLogin()) {
                    gotoActivity(getActivity(), RecordBloodGlucoseActivity.class);
                } else {
                    goLogin();
                }

                break;
            case R.id.tv_timer:
                toggleTimer();
                break;
            case R.id.dot_chart_view:
            case R.id.tv_look_detail:
                if (isLogin()) {
                    gotoActivity(getActivity(), BldTableChartActivity.class);
                } else {
                    goLogin();
                }

                break;
            default:
                break;
        }
    }

    /**
     * The dialog's positive button closes or opens the countdown, depending on whether it is open
     * when the dialog is built.
     */
    private void toggleTimer() {
        if (isTimerOpen) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.close_after_eat_timer));
            builder.setNegative(getString(R.string.current_not_cancel));
            builder.setPositive(getString(R.string.clock_cancel));
            builder.setMessageMinHeight(100);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeTestTimer();
                }
            });
            builder.create().show();
        } else {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.open_after_eat_timer));
            builder.setNegative(getString(R.string.current_not_open));
            builder.setPositive(getString(R.string.clock_open));
            builder.setMessageMinHeight(100);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openTestTimer();
                }
            });
            builder.create().show();
        }
    }

    private void openTestTimer() {
        isTimerOpen = true;
        // Two hours from now. The end time is persisted so that onStart can restore the countdown.
        endTime = System.currentTimeMillis() + Constants.TEST_SUAGR_TIME;
        spm.set(Keys.TEST_TIMER_END_TIME, endTime);
        updateTimer();


        // The alarm is set at the end time's hour and minute; a start at 14:20 gives an end of
        // 16:20, so the alarm gets hour 16 and minute 20. Its id comes from
        // DateUtil.getTimeId(endTime), the same call closeTestTimer uses to cancel it.
        String[] hmTime = DateUtil.getHMTime(endTime).split(":");
        AlarmUtil.setAlarm(getActivity(),
                0,
                Integer.parseInt(hmTime[0]),
                Integer.parseInt(hmTime[1]),
                DateUtil.getTimeId(endTime),
                0,
                getString(R.string.blood_glocuse_notice),
                getString(R.string.blood_glocuse_clock_message), 0);
    }

    private void updateTimer() {
        // The remaining time is at most 7,200,000 ms, which fits in an int. Zero or less means the
        // countdown has expired.
        int restTime = (int) (endTime - System.currentTimeMillis());
        if (restTime <= 0) {
            closeTestTimer();
        } else {
            tvTestTimer.setText(DateUtil.getHMSTime(restTime));
            // Reposting after 100 ms refreshes the display ten times a second.
            mHandler.sendEmptyMessageDelayed(11, 100);
        }
    }

    private void closeTestTimer() {
        // Stops the ticks, stores 0, which onStart reads as no timer, and clears the text. endTime
        // itself is not reset, so cancelAlarm gets the same id that openTestTimer used when
        // setting the alarm.
        mHandler.removeMessages(WHAT_UPDATE_TIMER);
        spm.set(Keys.TEST_TIMER_END_TIME, 0L);
        isTimerOpen = false;
        tvTestTimer.setText("");
        AlarmUtil.cancelAlarm(getActivity(), "com.drabenia.etang.clock", DateUtil.getTimeId(endTime));
    }
}
