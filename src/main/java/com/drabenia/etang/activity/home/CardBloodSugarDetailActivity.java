/*
 * Shows the latest blood sugar card. initData first reads the user's blood sugar ranges from the
 * cached user, then requests card type 10. On the main thread, the handler fills in the time, the
 * value, the level text and a line chart of readings. The value's color and level come from the
 * range that holds the reading, searched within the section named by the record's meal label. The
 * right title button opens the history tabs with type 1.
 */
package com.drabenia.etang.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.base.BaseUtil;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.record.BloodSugarRecord;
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

public class CardBloodSugarDetailActivity extends BaseActivity {

    private TextView tvTime, tvValue, tvDes, tvTipContent;
    private LineChart lineChart;

    /**
     * Ranges from the user's health archive. They stay null when no user or archive is cached. The
     * response handler reads them, so initData sets them before it starts the request.
     */
    private List<ColorRange> bloodSugarRangeList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_card_blood_sugar_detail;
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
     * Styles the chart once during initView, so it is ready before the response hands it points.
     * isShowValue ends up true because the later assignment overrides the earlier false.
     */
    private void initLineChart() {
        //折线图
        lineChart.isShowValue = false;
        lineChart.setLintWidth(2);
        lineChart.setLineColor(BaseUtil.context.getResources().getColor(R.color.color_green_77C117));
        lineChart.setDotFillColor(Color.WHITE);
        lineChart.setDotRadius(5);
        lineChart.setDashLineSpace(48);
        lineChart.setTextMarginBottom(10);

        //点上面的文字
        lineChart.setTextColor(getResources().getColor(R.color.color_gray_A4A8AE));
        lineChart.setTextSize(12);

        lineChart.isShowValue = true;
        lineChart.isShowShadow = true; //曲线是否填充阴影

        lineChart.setDotColor(BaseUtil.context.getResources().getColor(R.color.color_green_77C117));

        lineChart.setStartValue(1);
        lineChart.setEndValue(33);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void clickRight() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);  // 首页血糖record
        gotoActivity(this, HistoryTabActivity.class, bundle);
    }

    @Override
    protected void initData() {
        UserInfo user = spm.get("user", UserInfo.class);
        if (user != null && user.getDiaArchive() != null) {
            HealthDoc healthDoc = user.getDiaArchive();
            bloodSugarRangeList = healthDoc.getBldGluList(); //血糖范围
        }
        loadCardData();
    }

    private void loadCardData() {
        // Card type 10 selects the blood sugar card. The request runs on a new thread and the
        // handler runs on the Android main thread, so it can update views directly.
        Observable<BaseResponser> obs = homeRestService.getCardDetail(spm.get("userid"), 10);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(CardBloodSugarDetailActivity.this) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (Quicker.somethingHappened(baseResponser, CardBloodSugarDetailActivity.this.getActivity()))
                            return;
                        Map<String, Object> data = (Map<String, Object>) baseResponser.getData();

                        // Turns the untyped response map into a typed record by writing it out as
                        // JSON with fastjson and parsing that back.
                        BloodSugarRecord bloodSugarRecord = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(data), BloodSugarRecord.class);

                        // The title joins the meal label for the record's meal code with the blood
                        // sugar string. The same label picks the range section below.
                        tvTitle.setText(StringUtil.getBloodSugarMealWhichByCode(bloodSugarRecord.getMealsTimes()) + getString(R.string.blood_sugar));
                        tvTime.setText(DateUtil.getFullTime(bloodSugarRecord.recordTime));
                        tvValue.setText(String.valueOf(bloodSugarRecord.getBloodGlucose()));

                        // Narrows the user's ranges to the section named by the meal label, then
                        // finds the range that holds the reading. That range's rgb string colors
                        // both the number and the level text.
                        List<ColorRange> colorRangeList = StringUtil.getBldGluSectionRangeList(bloodSugarRangeList, StringUtil.getBloodSugarMealWhichByCode(bloodSugarRecord.getMealsTimes()));
                        final ColorRange colorRange = ColorUtil.getColorRange(colorRangeList, bloodSugarRecord.getBloodGlucose());

                        tvValue.setTextColor(Color.parseColor(colorRange.getRgb()));
                        tvDes.setText(colorRange.getLevel());
                        tvDes.setTextColor(Color.parseColor(colorRange.getRgb()));
                        // The tip is the text entry of the nested recordTip map in the raw
                        // response, not of the typed record.
                        tvTipContent.setText((CharSequence) ((Map<String, Object>) data.get("recordTip")).get("text"));


                        List<Float> list = (List<Float>) data.get("glucoseList");
                        // Reverses the received list in place, so the chart plots points in the
                        // opposite order from the response; for example, [5.1, 6.0, 7.2] becomes
                        // [7.2, 6.0, 5.1].
                        Collections.reverse(list); // 倒序

                        lineChart.initData(list);
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }
}
