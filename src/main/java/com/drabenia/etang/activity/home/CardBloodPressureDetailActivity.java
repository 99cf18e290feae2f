/*
 * Shows the user's latest blood-pressure card: record time, a systolic/diastolic value coloured
 * and labelled from ranges in the stored health archive, a tip text, and a chart with heart values
 * as a line and systolic/diastolic pairs as dumbbells. initView styles the chart once, initData
 * splits the archive's ranges into two lists, then requests the card detail. The response handler
 * fills the text views and hands the raw lists to refreshLineChart. The right-hand action opens
 * the history screen with type 5.
 */
package com.drabenia.etang.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.base.BaseUtil;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.record.BloodPressureRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.LineChart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardBloodPressureDetailActivity extends BaseActivity {

    private TextView tvTime;
    private TextView tvDes;
    private TextView tvValue;
    private TextView tvTipContent;
    private LineChart lineChart;

    private List<ColorRange> ssBloodPressureRangeList;
    private List<ColorRange> kzBloodPressureRangeList;


    @Override
    public int getLayoutView() {
        return R.layout.activity_card_blood_pressure;
    }

    @Override
    protected void initView() {
        tvTime = (TextView) findView(R.id.tv_time);
        tvValue = (TextView) findView(R.id.tv_value);
        tvDes = (TextView) findView(R.id.tv_des);
        tvTipContent = (TextView) findView(R.id.tv_tip_content);
        lineChart = (LineChart) findView(R.id.linechart);
        initLineChart();
    }

    /**
     * Styles the chart once: dumbbells are shown with their values while plain line values are
     * hidden, and start and end values of 20 and 300 are set.
     */
    private void initLineChart() {
        lineChart.isShowValue = false;
        lineChart.setLintWidth(1.6f);
        lineChart.setDashLineSpace(48);
        lineChart.setTextMarginBottom(10);
        lineChart.setTextColor(getResources().getColor(R.color.color_gray_A4A8AE));
        lineChart.setTextSize(12.0f);
        lineChart.setLineColor(BaseUtil.context.getResources().getColor(R.color
                .color_green_77C117));
        lineChart.setDotRadius(1.2f);
        lineChart.setDotColor(BaseUtil.context.getResources().getColor(R.color.color_green_77C117));

        lineChart.setDumbbellColor(BaseUtil.context.getResources().getColor(R.color
                .color_blue_50A7F4));
        lineChart.setDumbbellLineWidth(2.f);
        lineChart.isShowDumbbellValue = true;
        lineChart.setDumbbellDotRadius(3.0f);
        lineChart.isShowDumbbell = true;
        lineChart.setStartValue(20);
        lineChart.setEndValue(300);

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void clickRight() {
        Bundle bundle = new Bundle();
        bundle.putInt("type",5);
        gotoActivity(this,HistoryTabActivity.class,bundle);
    }

    @Override
    protected void initData() {
        // Both lists are created before the archive is read, so ColorUtil always receives non-null
        // lists even when the user or archive is missing.
        ssBloodPressureRangeList = new ArrayList<>();
        kzBloodPressureRangeList = new ArrayList<>();
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if (userInfo != null && userInfo.getDiaArchive() != null) {
            HealthDoc diaArchive = userInfo.getDiaArchive();
            List<ColorRange> bldPressList = diaArchive.getBldPressList();
            ListIterator<ColorRange> iterator = bldPressList.listIterator();
            while (iterator.hasNext()) {
                ColorRange next = iterator.next();
                // Ranges with bloodPressureType 0 go to the ss list, and any other type to the kz
                // list.
                if (next.getBloodPressureType() == 0) {
                    ssBloodPressureRangeList.add(next);
                } else {
                    kzBloodPressureRangeList.add(next);
                }
            }
        }

        loadCardData();
    }

    private void loadCardData() {
        // Requests card detail for the stored userid with card code 11; the data arrives as an
        // untyped map.
        Observable<BaseResponser> obs = homeRestService.getCardDetail(spm.get("userid"), 11);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(this) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (!Quicker.somethingHappened(baseResponser, getActivity())) {
                            Map data = (Map) baseResponser.getData();
                            // The map is reserialised to JSON and parsed into BloodPressureRecord,
                            // while the raw map is still used for the tip and chart lists.
                            BloodPressureRecord record = JSON.parseObject(JSON.toJSONString(data),BloodPressureRecord.class);
                            tvTime.setText(DateUtil.getFullTime(record.recordTime));

                            // sbp and dbp are passed as strings; the returned range supplies both
                            // the colour and the level text for the value and description views.
                            ColorRange colorRange = ColorUtil.getBloodPressureColorRange
                                    (ssBloodPressureRangeList, kzBloodPressureRangeList, String
                                            .valueOf(record.getSbp()), String.valueOf(record.getDbp()));
                            tvValue.setText(String.format("%s/%s", record.getSbp(), record.getDbp
                                    ()));
                            tvValue.setTextColor(Color.parseColor(colorRange.getRgb()));
                            tvDes.setText(colorRange.getLevel());
                            tvDes.setTextColor(Color.parseColor(colorRange.getRgb()));

                            // The tip is read from the text entry of the nested recordTip map.
                            tvTipContent.setText((CharSequence) ((Map)data.get("recordTip")).get("text"));
                            refreshLineChart(data);

                        }
                    }
                });
    }

    private void refreshLineChart(Map data) {
        // Each list from the response is reversed in place before plotting, so the chart shows the
        // points in the opposite order to the server's; sbpList and dbpList are then paired as
        // dumbbells.
        List<Float> heartList = (List<Float>) data.get("heartList");
        Collections.reverse(heartList);
        List<Float> dbpList = (List<Float>) data.get("dbpList");
        Collections.reverse(dbpList);
        List<Float> sbpList = (List<Float>) data.get("sbpList");
        Collections.reverse(sbpList);
        lineChart.initData(heartList);
        lineChart.setDumbbellValue(sbpList,dbpList);
    }

    @Override
    public void onClick(View v) {

    }

}
