/*
 * Collects height, weight and age on the second page of the profile guide through three horizontal
 * ruler views. Each ruler's change listener stores the value in a field and updates its label.
 * initData shows the starting values before any ruler moves. update hands the current values to
 * the host InfoGuideActivity.
 */
package com.drabenia.etang.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.InfoGuideActivity;
import com.drabenia.etang.view.HorizontalRulerView;
import com.umeng.analytics.MobclickAgent;

public class InfoGuide2Fragment extends BaseFragment {

    private TextView tvHeight;
    private HorizontalRulerView heightRulerView;
    private TextView tvWeight;
    private HorizontalRulerView weightRuleView;
    private TextView tvAge;
    private HorizontalRulerView ageRuleView;


    /**
     * Starting values, matching the third argument given to each ruler in initEvent, so the labels
     * and rulers agree before the user touches them.
     */
    private int height = 165;
    private float weight = 55f;
    private int age = 45;

    public InfoGuideActivity instance;

    @Override
    public int getLayoutView() {
        return R.layout.fragment_info_guide_two;
    }

    @Override
    protected void initView() {
        tvHeight = findView(R.id.tv_height);
        heightRulerView = findView(R.id.ruler_view_height);
        heightRulerView.setIndicatorColor(R.color.color_blue_50A7F4);
        heightRulerView.isAllInteger = true;

        tvWeight = findView(R.id.tv_weight);
        weightRuleView = findView(R.id.ruler_view_weight);
        weightRuleView.setIndicatorColor(R.color.color_blue_50A7F4);
        weightRuleView.isAllInteger = true;

        tvAge = findView(R.id.tv_age);
        ageRuleView = findView(R.id.ruler_view_age);
        ageRuleView.setIndicatorColor(R.color.color_blue_50A7F4);
        ageRuleView.isAllInteger = true;
    }

    @Override
    protected void initEvent() {
        // Height is cut down to an int, so 170.6 on the ruler is stored and shown as 170.
        heightRulerView.init(60, 220, 165, 10, 10,
              new HorizontalRulerView.OnValueChangeListener() {
                  @Override
                  public void onValueChange(float value) {
                      height = (int) value;
                      refreshHeight(height);
              }
          });

        // Weight is kept as a float, so its label reads "55.0" rather than "55".
        weightRuleView.init(10, 200, 55f, 1, 10,
                new HorizontalRulerView.OnValueChangeListener() {
                    @Override
                    public void onValueChange(float value) {
                        weight = value;
                        refreshWeight(weight);
              }
          });

        // Age is truncated to an int like height, within the 0 to 100 range given here.
        ageRuleView.init(0, 100, 45, 10, 10,
                new HorizontalRulerView.OnValueChangeListener() {
                    @Override
                    public void onValueChange(float value) {
                        age = (int) value;
                        refreshAge(age);
              }
          });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to an InfoGuideActivity; update relies
        // on it.
        instance = (InfoGuideActivity) context;
    }

    @Override
    protected void initData() {
        refreshHeight(height);
        refreshWeight(weight);
        refreshAge(age);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("信息填写2");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("信息填写2");
    }

    @Override
    public void onClick(View v) {
    }

    private void refreshHeight(int value) {
        // %s on the int gives plain digits, such as "165".
        tvHeight.setText(String.format("%s", value));
    }

    private void refreshWeight(float value) {
        tvWeight.setText(String.format("%s", value));
    }

    private void refreshAge(int value) {
        tvAge.setText(String.format("%s", value));
    }

    /**
     * Passes the values as age, height, weight, in that order, which differs from the order of the
     * fields.
     */
    public void update() {
        instance.refreshPageTwo(age, height, weight);
    }
}
