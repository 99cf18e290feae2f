/*
 * Shows the latest HbA1c card. initData reads the user's HbA1c ranges from the cached user, then
 * requests card type 16. On the main thread, the handler fills in the time, value, level, tip and
 * a read-only ruler set to the value. The value and level text take the color of the range that
 * holds the reading. The right title button opens the history tabs with type 6.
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
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.HealthDoc;
import com.drabenia.etang.model.record.HbA1CRecord;
import com.drabenia.etang.model.user.UserInfo;
import com.drabenia.etang.util.ColorUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.HorizontalRulerView;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardHbA1CDetailActivity extends BaseActivity {

    private TextView tvTime, tvValue, tvDes, tvTipContent;
    private HorizontalRulerView rulerView;

    /**
     * HbA1c ranges from the health archive; null when no user or archive is cached. The response
     * handler reads them, so initData sets them before the request.
     */
    private List<ColorRange> hba1cRangeList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_card_hba1c_detail;
    }

    @Override
    protected void initView() {
        tvTime = (TextView) findView(R.id.tv_time);
        tvValue = (TextView) findView(R.id.tv_value);
        tvDes = (TextView) findView(R.id.tv_des);
        tvTipContent = (TextView) findView(R.id.tv_tip_content);
        rulerView = (HorizontalRulerView) findView(R.id.ruler_view);
        // Touch is turned off so the ruler only displays the recorded value and cannot be dragged.
        rulerView.setTouchable(false);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void clickRight() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);
        gotoActivity(this, HistoryTabActivity.class, bundle);
    }


    @Override
    protected void initData() {
        UserInfo user = spm.get("user", UserInfo.class);
        if (user != null && user.getDiaArchive() != null) {
            HealthDoc healthDoc = user.getDiaArchive();
            hba1cRangeList = healthDoc.getHba1cList(); // 血糖化验
        }
        loadCardData();
    }

    private void loadCardData() {
        // Card type 16 selects the HbA1c card. The network call runs on a new thread and the
        // result is handled on the main thread.
        Observable<BaseResponser> obs = homeRestService.getCardDetail(spm.get("userid"), 16);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(CardHbA1CDetailActivity.this) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (Quicker.somethingHappened(baseResponser, CardHbA1CDetailActivity.this.getActivity()))
                            return;
                        Map<String, Object> data = (Map<String, Object>) baseResponser.getData();
                        HbA1CRecord hbA1CRecord = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(data), HbA1CRecord.class);


                        tvTitle.setText(getString(R.string.saccharify_2));
                        tvTime.setText(DateUtil.getFullTime(hbA1CRecord.recordTime));
                        tvValue.setText(String.valueOf(hbA1CRecord.getHba1c()));

                        // Unlike the blood sugar card, the whole range list is searched with no
                        // meal section. The matched range's rgb string colors both the value and
                        // the level text.
                        final ColorRange colorRange = ColorUtil.getColorRange(hba1cRangeList, hbA1CRecord.getHba1c());
                        tvValue.setTextColor(Color.parseColor(colorRange.getRgb()));
                        tvDes.setText(colorRange.getLevel());
                        tvDes.setTextColor(Color.parseColor(colorRange.getRgb()));

                        tvTipContent.setText((CharSequence) ((Map<String, Object>) data.get("recordTip")).get("text"));
                        // Rebuilt on each response, with the record's HbA1c as the current value
                        // and the other arguments fixed.
                        rulerView.init(4, 30, hbA1CRecord.getHba1c(), 1f, 10, null); //  标尺
                    }
                });
    }


    @Override
    public void onClick(View v) {

    }
}
