/*
 * Shows the latest exercise card. initData requests card type 14. On the main thread, the handler
 * fills the title with the sport type name and shows the time, the duration, the tip text and a
 * picture loaded from the tip's picUrl. Glide's memory cache is cleared when the screen is
 * destroyed. The right title button opens the history tabs with type 4.
 */
package com.drabenia.etang.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.common.glid.GlideImgManager;
import com.drabenia.etang.model.record.SportRecord;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardSportDetailActivity extends BaseActivity {


    private TextView tvTime, tvValue, tvTipContent;

    private ImageView ivPic;

    @Override
    public int getLayoutView() {
        return R.layout.activity_card_sport_detail;
    }

    @Override
    protected void initView() {
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvValue = (TextView) findViewById(R.id.tv_value);
        tvTipContent = (TextView) findViewById(R.id.tv_tip_content);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void clickRight() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4); // 首页sport
        gotoActivity(this, HistoryTabActivity.class, bundle);
    }


    @Override
    protected void initData() {
        loadCardData();
    }

    private void loadCardData() {
        // Card type 14 selects the sport card. The request runs on a new thread and the handler
        // runs on the main thread, so it can set views directly.
        Observable<BaseResponser> obs = homeRestService.getCardDetail(spm.get("userid"), 14);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (Quicker.somethingHappened(baseResponser, CardSportDetailActivity.this.getActivity()))
                            return;
                        Map<String, Object> data = (Map<String, Object>) baseResponser.getData();
                        SportRecord sportRecord = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(data), SportRecord.class);

                        tvTitle.setText(sportRecord.getSportTypeName());
                        tvTime.setText(DateUtil.getFullTime(sportRecord.recordTime));
                        tvValue.setText(String.valueOf(sportRecord.getSportDuration()));

                        // Read as a string map because both the text and picUrl entries are used
                        // as strings.
                        Map<String,String> recordTip = (Map<String, String>) data.get("recordTip");

                        tvTipContent.setText(recordTip.get("text"));

                        GlideImgManager.glideLoader(recordTip.get("picUrl"), ivPic); //运动
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(getActivity()).clearMemory();
    }


    @Override
    public void onClick(View v) {

    }
}
