/*
 * Drives the blood glucose home tab: it shows this week's record count and standard rate, plots
 * today's readings on a dot chart and runs a two-hour after-meal countdown. The countdown end time
 * lives in shared preferences under TEST_TIMER_END_TIME, so onStart can resume it. While it runs,
 * updateTimer re-posts itself through MyHandler every 100 ms. Both the countdown running out and a
 * broadcast with the same action end it through closeTestTimer, which also cancels the alarm
 * openTestTimer scheduled. Week stats and chart data come from one ApiService call made only when
 * logged in, and the buttons route to report, reference, recording or chart screens, sending
 * logged-out users to login where needed.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.BldReferenceValueActivity;
import com.drabenia.etang.activity.BldReportActivity;
import com.drabenia.etang.activity.BldTableChartActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.RecordBldGluActivity;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.model.BloodGlucoseRecord;
import com.drabenia.etang.model.Dot;
import com.drabenia.etang.util.AlarmUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.MathUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.DotChartView;
import com.drabenia.etang.view.dialog.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 一级页面 血糖记录
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class BldAddTabFragment extends BaseFragment {

    // Request code for the record screen; the result reaches the host activity's onActivityResult
    // because BaseFragment launches through the Activity.
    public final static int RQ_RECORD_BLD_HAS_SHARE = 17;

    private final static int WHAT_UPDATE_TIMER = 11;

    private TextView tvTestTimer, tvReport, tvReference, tvLookDetail, tvRecordCount, tvStandardRate;

    private ImageView ivAdd;

    private DotChartView dotChartView;

    private MainTabActivity activity;

    /**
     * X轴刻度
     */
    private String[] xContentArr = new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};

    /**
     * 饭后两小时倒计时是否进行
     */
    private boolean isTimerOpen = false;

    /**
     * 结束时间
     */
    private long endTime;

    private final MyHandler mHandler = new MyHandler(this);

    // Holds the fragment only weakly, so delayed timer messages do not keep it reachable; once it
    // has been collected, a message is simply dropped.
    private static class MyHandler extends Handler {

        WeakReference<BldAddTabFragment> mFragment;

        MyHandler(BldAddTabFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BldAddTabFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_UPDATE_TIMER:
                    fragment.updateTimer();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initView() {
        tvTestTimer = findView(R.id.tv_timer);

        tvReport = findView(R.id.tv_report);

        tvReference = findView(R.id.tv_reference);

        tvLookDetail = findView(R.id.tv_look_detail);

        ivAdd = findView(R.id.iv_add);

        tvRecordCount = findView(R.id.tv_record_count);

        tvStandardRate = findView(R.id.tv_standard_rate);

        dotChartView = findView(R.id.dot_chart_view);
    }

    @Override
    protected void initEvent() {
        tvTestTimer.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvReference.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        dotChartView.setOnClickListener(this);
        tvLookDetail.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showDietGuide();
        // This registration must stay paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(timerReceiver, new IntentFilter("TEST_TIMER_END_TIME"));
        dotChartView.setXcontents(Arrays.asList(xContentArr));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assumes the host is MainTabActivity, so another host makes this cast fail; the timer
        // receiver uses this reference to refresh the page.
        this.activity = (MainTabActivity) activity;
    }

    /**
     * 读取储存的倒计时结束时间，如果不为0则表示当前需要进行倒计时
     */
    @Override
    public void onStart() {
        super.onStart();
        // 获取倒计时结束时间，不为0表示正在饭后两小时倒计时
        endTime = spm.get("TEST_TIMER_END_TIME", Long.class, 0L);
        // If the stored end time has already passed, updateTimer closes the timer at once, which
        // clears the stored value and resets the label.
        if (endTime != 0) {
            isTimerOpen = true;
            updateTimer();
        }
        // 设置数据 -
        dotChartView.setEndValue(15);
        // The chart is reset to an empty 0 to 15 range before loading, so a logged-out user or a
        // day without readings sees an empty chart rather than stale dots.
        dotChartView.initData(new ArrayList<Dot>());
        if (!isLogin()) {
            tvRecordCount.setText(String.valueOf(0));
            tvStandardRate.setText("--");
            tvStandardRate.setTextSize(12);
            tvStandardRate.setTextColor(Color.parseColor("#999999"));
        } else {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("记血糖主页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("记血糖主页");
    }

    private void loadData() {
        if (!isLogin()) {
            return;
        }
        // The request runs on a new thread and the response is handled on the main thread, because
        // handleResponse updates views.
        apiService.getAddTabPageData(spm.get("userid")).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>(getActivity(), false) {
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        if (Quicker.somethingHappened(response, getActivity())) {
                            return;
                        }
                        // countThisWeek is parsed as a float and truncated, so a value such as 3.0
                        // shows as 3; the rate has its percent sign stripped, so 85% shows as 85,
                        // and a missing rate becomes an empty string.
                        Map data = response.getData();
                        // 获取本周的血糖数量
                        tvRecordCount.setText(String.valueOf((int) Float.parseFloat(String.valueOf(data.get("countThisWeek")))));
                        // 获取本周达标率
                        String standardRate = data.get("standardRateThisWeek") == null ? "" : String.valueOf(data.get("standardRateThisWeek")).replace("%", "");
                        // 本周没数据时--
                        if (tvRecordCount.getText().equals("0")) {
                            // With no records this week the rate shows the small grey placeholder
                            // whatever the server sent; otherwise an empty rate also gets the
                            // placeholder and a real one is shown large.
                            tvStandardRate.setText("--");
                            tvStandardRate.setTextSize(12);
                            tvStandardRate.setTextColor(Color.parseColor("#999999"));
                        } else {
                            if (TextUtils.isEmpty(standardRate)) {
                                tvStandardRate.setText("--");
                                tvStandardRate.setTextSize(12);
                                tvStandardRate.setTextColor(Color.parseColor("#999999"));
                            } else {
                                tvStandardRate.setText(standardRate);
                                tvStandardRate.setTextSize(30);
                                tvStandardRate.setTextColor(Color.parseColor("#50A7F4"));
                            }
                        }
                        // 获取今天血糖列表
                        refreshChart(JSON.parseArray(JSON.toJSONString(data.get("thisDayRecords")), BloodGlucoseRecord.class));
                    }
                });
    }

    /**
     * 统计图数据
     */
    private void refreshChart(List<BloodGlucoseRecord> result) {
        // A null or empty list returns early, leaving the empty chart set in onStart.
        if (result == null || result.isEmpty()) {
            return;
        }
        List<Dot> dots = new ArrayList<>();
        float maxValue = 0;
        for (BloodGlucoseRecord record : result) {
            if (maxValue < record.getBloodGlucose()) {
                maxValue = record.getBloodGlucose();
            }
            // toPlainString renders the measure time without an exponent so getFloatHMTime can
            // parse it as a long millisecond timestamp.
            BigDecimal bd = new BigDecimal(record.getMeasureTime());
            dots.add(new Dot(getFloatHMTime(bd.toPlainString()), record.getBloodGlucose()));
        }
        // The y-axis ends at 30 when any reading exceeds 15 and at 15 otherwise; a maximum of
        // exactly 15 keeps 15.
        dotChartView.setEndValue(maxValue > 15 ? 30 : 15);
        dotChartView.initData(dots);
    }

    /**
     * 将毫秒时间戳字符串转为HH.d格式的float值
     */
    private Float getFloatHMTime(String strTime) {
        // Minutes become tenths of an hour through roundF: if 14:45 gives 0.8, mm is 8 and the
        // result is 14.8; if 14:59 rounds to 1.0, mm is 10, so mm / 10 carries one hour and mm %
        // 10 gives 0, yielding 15.0.
        String HMTime = DateUtil.getHMTime(Long.parseLong(strTime));
        String[] split = HMTime.split(":");
        int mm = (int) (MathUtil.roundF(Integer.parseInt(split[1]) / 60f, 1) * 10);
        return Float.parseFloat(String.format("%s.%s", Integer.parseInt(split[0]) + mm / 10, mm % 10));
    }

    @Override
    public void onDestroy() {
        // Pending countdown messages are dropped so the handler never calls updateTimer on a
        // destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(timerReceiver); // 销毁时取消注册Broadcast Receiver
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Report, add-record and chart actions need a login and otherwise open the login screen;
        // the timer and the reference page work for anyone.
        switch (v.getId()) {
            case R.id.tv_timer:// 饭后两小时倒计时
                toggleTimer();
                break;
            case R.id.tv_report:// 报告
                if (isLogin()) {
                    gotoActivity(getActivity(), BldReportActivity.class);
                } else {
                    goLogin();
                }
                break;
            case R.id.tv_reference:// 参考
                MobclickAgent.onEvent(getActivity(), "bld_reference");
                gotoActivity(getActivity(), BldReferenceValueActivity.class);
                break;
            case R.id.iv_add:// 添加一条血糖记录
                if (isLogin()) {
                    gotoActivity(getActivity(), RecordBldGluActivity.class, null, RQ_RECORD_BLD_HAS_SHARE);
                } else {
                    goLogin();
                }
                break;
            // The detail text and a tap on the chart itself both fall through to opening the chart
            // table.
            case R.id.tv_look_detail:// 查看统计表
            case R.id.dot_chart_view: // 查看统计表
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
     * 饭后两小时测血糖 -- 打开 或关闭提示
     */
    private void toggleTimer() {
        // Each branch shows a confirmation dialog, and only its positive button changes the timer
        // state, so dismissing leaves the timer as it was.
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

    /**
     * 饭后两小时测血糖--打开定时器，并开启倒计时
     */
    private void openTestTimer() {
        MobclickAgent.onEvent(getActivity(), "open_bld_clock");
        isTimerOpen = true;
        // 7,200,000 ms is two hours; the end time is persisted before updateTimer so onStart can
        // resume the countdown after the fragment is recreated.
        endTime = System.currentTimeMillis() + 7200000;
        spm.set("TEST_TIMER_END_TIME", endTime);
        updateTimer();
        String HMTime = DateUtil.getHMTime(endTime);
        String[] timeArray = HMTime.split(":");
        // The alarm is set for the end time's hour and minute with an id derived from endTime;
        // closeTestTimer derives the same id from the same field to cancel it.
        AlarmUtil.setAlarm(getActivity(), 0, Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]), DateUtil.getTimeId(endTime), 0,
                getString(R.string.blood_glocuse_notice), getString(R.string.blood_glocuse_clock_message), 0);
    }

    /**
     * 饭后两小时测血糖--更新定时器
     */
    private void updateTimer() {
        // The remaining milliseconds are cast to int, which holds about 24 days, well beyond the
        // two-hour window; each tick schedules the next one 100 ms later until the time is up.
        int leftTime = (int) (endTime - System.currentTimeMillis());
        if (leftTime <= 0) {
            closeTestTimer();
        } else {
            tvTestTimer.setText(DateUtil.getHMSTime(leftTime));
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIMER, 100);
        }
    }

    /**
     * 饭后两小时测血糖--关闭定时器
     */
    private void closeTestTimer() {
        mHandler.removeMessages(WHAT_UPDATE_TIMER);
        // Storing 0 marks the timer as off for onStart; endTime itself is left unchanged because
        // the alarm cancel below needs it to rebuild the same id.
        spm.set("TEST_TIMER_END_TIME", 0L);
        isTimerOpen = false;
        tvTestTimer.setText(getString(R.string.clock_after_eat));
        AlarmUtil.cancelAlarm(getActivity(), "com.drabenia.etang.clock", DateUtil.getTimeId(endTime));
    }

    /**
     * 倒计时结束广播：关闭定时器并刷新页面
     */
    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On this action the timer is closed and the host activity is asked to refresh its
            // page selection with index 2.
            if (intent.getAction().equals("TEST_TIMER_END_TIME")) {
                closeTestTimer();
                activity.refreshPageSelect(2);
            }
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.fragment_bldglu;
    }

    private void showDietGuide() {
        // The flag defaults to true and is cleared before the popup shows, so the guide appears
        // only while no false flag is stored.
        if (spm.get("show_report_guide", Boolean.class, true)) {
            spm.set("show_report_guide", false);
            Quicker.showWindowMask(getActivity().getWindow());
            ViewGroup contentView = (ViewGroup) View.inflate(getActivity(), R.layout.view_pop_report_guide, null);
            final PopupWindow pop = new PopupWindow(contentView,
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

            // Together with the background drawable, outside touches can dismiss the popup, and
            // dismissing removes the window mask shown above.
            ColorDrawable cd = new ColorDrawable();
            pop.setBackgroundDrawable(cd);
            pop.setOutsideTouchable(true);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Quicker.hideWindowMask(getActivity().getWindow());
                }
            });

            int[] location = new int[2];
            tvReport.getLocationOnScreen(location);
            // The popup sits 70 dp left of and 30 dp below the report button's top-left screen
            // corner; the 0.1f terms make the sums floats before intValue truncates them.
            Float x = location[0] + 0.1f - Quicker.dp2px(getActivity(), 70);
            Float y = location[1] + 0.1f + Quicker.dp2px(getActivity(), 30);
            pop.showAtLocation(tvReport, Gravity.NO_GRAVITY, x.intValue(), y.intValue());
        }
    }
}
