/*
 * Shows the detail of the latest weight record behind the home weight card. initData reads the
 * cached user archive for the BMI colour ranges and the height, then loadCardData fetches the card
 * detail off the main thread and fills the views on the main thread. When a height is known, the
 * weight is turned into a BMI that picks the colour and level text; otherwise the value is shown
 * in grey with "暂无". The response's weight list is reversed before it is handed to the line chart,
 * which initLineChart has already styled. The right-hand button opens the history tabs at the tab
 * with index 7.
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
import com.drabenia.etang.model.record.WeightRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.LineChart;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 点击主页体重卡片的详情页
 */
public class CardWeightDetailActivity extends BaseActivity {

    private TextView tvTime;
    private TextView tvValue;
    private TextView tvDes;
    private TextView tvTipContent;
    private LineChart lineChart;

    /**
     * Null unless the cached archive exists; null selects the grey "no data" branch in the
     * response handler.
     */
    private Integer userHeight;
    /**
     * Set together with userHeight from the same archive and used only when userHeight is
     * non-null.
     */
    private List<ColorRange> bmiRangeList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_card_weight_detail;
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
     * Styles the chart once, before loadCardData hands it data. isShowValue is assigned twice, and
     * the later true is the value in effect.
     */
    private void initLineChart() {
        lineChart.isShowValue = false;
        lineChart.setLintWidth(2);
        lineChart.setLineColor(BaseUtil.context.getResources().getColor(R.color.color_green_77C117));
        lineChart.setDotFillColor(Color.WHITE);
        lineChart.setDotRadius(5);
        lineChart.setDashLineSpace(48);
        lineChart.setTextMarginBottom(10);
        lineChart.setTextColor(getResources().getColor(R.color.color_gray_A4A8AE));
        lineChart.setTextSize(12);
        lineChart.isShowValue = true;
        lineChart.isShowShadow = true;
        lineChart.setDotColor(BaseUtil.context.getResources().getColor(R.color.color_green_77C117));
        lineChart.setStartValue(20);
        lineChart.setEndValue(210);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void clickRight() {
        Bundle bundle = new Bundle();
        // HistoryTabActivity reads "type" from its bundle as the index of the tab to open first.
        bundle.putInt("type", 7);
        gotoActivity(this, HistoryTabActivity.class, bundle);
    }

    @Override
    protected void initData() {
        // Once the archive is present, getDiaBasicInfo() is dereferenced without a check, so it
        // must be non-null.
        UserInfo userInfo = spm.get("user", UserInfo.class);
        if (userInfo != null && userInfo.getDiaArchive() != null) {
            HealthDoc diaRecord = userInfo.getDiaArchive();
            bmiRangeList = diaRecord.getBmiList();
            userHeight = diaRecord.getDiaBasicInfo().getHeight();
        }
        // Runs after the height and ranges are read, so the response handler sees them.
        loadCardData();
    }


    private void loadCardData() {
        // The request runs on a new thread and the result comes back on the main thread, because
        // the handler writes to views.
        Observable<BaseResponser> obs = homeRestService.getCardDetail(spm.get("userid"), 15);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(this) {

            @Override
            protected void handleResponser(BaseResponser baseResponser) {
                if (!Quicker.somethingHappened(baseResponser, getActivity())) {
                    // The payload is kept as a Map so that keys WeightRecord does not model, such
                    // as recordTip and weightList, stay reachable. It also passes through a JSON
                    // string to be bound into a WeightRecord.
                    Map map = (Map) (baseResponser.getData());
                    WeightRecord record = JSON.parseObject(JSON.toJSONString(map), WeightRecord.class);
                    tvTitle.setText(getString(R.string.p_weight));
                    tvTime.setText(DateUtil.getFullTime(record.recordTime));
                    tvValue.setText(String.valueOf(record.getWeight()));
                    // recordTip is expected to be a nested map carrying a "text" entry.
                    tvTipContent.setText((CharSequence) ((Map) map.get("recordTip")).get("text"));
                    if (userHeight == null) {
                        tvDes.setText("暂无");
                        tvDes.setTextColor(getResources().getColor(R.color.color_gray_555C66));
                        tvValue.setTextColor(getResources().getColor(R.color.color_gray_555C66));
                    } else {
                        // The BMI comes from the record's weight and the cached height. The range
                        // it falls in gives an rgb string, parsed by Color.parseColor, and a level
                        // label.
                        ColorRange colorRange = ColorUtil.getColorRange(bmiRangeList, StringUtil.getBmiNumber(record.getWeight(), userHeight));
                        tvValue.setTextColor(Color.parseColor(colorRange.getRgb()));
                        tvDes.setText(colorRange.getLevel());
                        tvDes.setTextColor(Color.parseColor(colorRange.getRgb()));
                    }
                    List<Float> weightList = (List<Float>) map.get("weightList");
                    // Reverses the list in place before charting, so a response [a, b, c] is drawn
                    // as c, b, a.
                    Collections.reverse(weightList);
                    lineChart.initData(weightList);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
