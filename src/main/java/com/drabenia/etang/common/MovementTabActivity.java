/*
 * Shows a titled two-tab pager of MovementListFragment pages for one movement category, taken from
 * the bundle "type". Tab taps and swipes both go through selectTab, which marks one tab selected
 * and moves the pager, so the highlight and the page stay in step. The fragments are built before
 * the adapter is set, and each gets its index under "position".
 */
package com.drabenia.etang.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.adapter.TabPagerAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.fragment.MovementListFragment;

import java.util.ArrayList;
import java.util.List;

public class MovementTabActivity extends BaseActivity {

    /**
     * These category codes come in through the bundle and only choose the title here; the
     * fragments receive only their position.
     */
    public static final int TYPE_HUANJIAO = 0;
    public static final int TYPE_YIZHEN = 1;
    public static final int TYPE_GONGYI = 2;
    public static final int TYPE_QITA = 3;

    private TextView tvTab1;
    private TextView tvTab2;
    private ViewPager viewPager;
    private List<Fragment> fragmentList;

    private int movementType;

    @Override
    public int getLayoutView() {
        return R.layout.activity_common_activity_list;
    }

    @Override
    protected void initView() {

        tvTab1 = (TextView) findView(R.id.tv_tab1);
        tvTab2 = (TextView) findView(R.id.tv_tab2);
        viewPager = (ViewPager) findView(R.id.viewpager);
    }

    @Override
    protected void initEvent() {
        tvTab2.setOnClickListener(this);
        tvTab1.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep the tabs in step. selectTab then sets the page that is already
                // current, which ViewPager does not report as a new selection, so this does not
                // loop.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        fragmentList = new ArrayList<>();
        addFragments();
        // The caller must supply a bundle holding the category; a missing "type" yields 0, which
        // is the first category.
        movementType = getIntent().getBundleExtra("bundle").getInt("type");
        refreshDataByActivityType();
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragmentList));
        // setAdapter does not report page 0 as selected, so this call sets the first tab's
        // highlight explicitly.
        selectTab(0);
    }

    private void addFragments() {
        // Two fragments are built, one for each tab view; their "position" argument tells them
        // apart.
        for (int i = 0; i < 2; i++) {
            MovementListFragment fragment = new MovementListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }

    private void refreshDataByActivityType() {
        switch (movementType) {
            case TYPE_HUANJIAO:
                tvTitle.setText(getString(R.string.huan_jiao_movement));
                break;
            case TYPE_YIZHEN:
                tvTitle.setText(getString(R.string.yi_zhen_movement));
                break;
            case TYPE_GONGYI:
                tvTitle.setText(getString(R.string.gong_yi_movement));
                break;
            case TYPE_QITA:
                tvTitle.setText(getString(R.string.qi_ta_movement));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab1:
                selectTab(0);
                break;
            case R.id.tv_tab2:
                selectTab(1);
                break;
        }
    }

    private void selectTab(int position) {
        // Any position other than 0 selects the second tab and page.
        if (position == 0) {
            tvTab1.setSelected(true);
            tvTab2.setSelected(false);
            viewPager.setCurrentItem(0);
        } else {
            tvTab2.setSelected(true);
            tvTab1.setSelected(false);
            viewPager.setCurrentItem(1);
        }
    }

}
