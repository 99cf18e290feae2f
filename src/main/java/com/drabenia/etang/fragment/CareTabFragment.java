/*
 * Runs the care tab: an endlessly swipeable, auto-scrolling banner of three images with a bar
 * indicator, plus rows that open chat, web-page, document and programme screens. initView fills
 * the view fields, which initEvent and initData then use. initData fills pagerViews before the
 * adapter, initIndicator and the start position need it. Every banner position is reduced modulo
 * the image count, both in the adapter and in the page listener that moves the highlighted bar.
 * Auto-scroll runs only between onStart and onStop.
 */
package com.drabenia.etang.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.hyphenate.chat.EMMessage;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.care.BloodSugarProgrammeActivity;
import com.drabenia.etang.activity.care.ControlTargetActivity;
import com.drabenia.etang.activity.home.MedicineProgrammeActivity;
import com.drabenia.etang.activity.mine.HealthDocumentActivity;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.common.ChatActivity;
import com.drabenia.etang.common.LocalWebPageActivity;
import com.drabenia.etang.common.MovementTabActivity;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;

import java.util.ArrayList;

public class CareTabFragment extends BaseFragment {

    private AutoScrollViewPager viewPager;
    private LinearLayout indicatorContainer, llCareTeam, llCareSchedule,
            llServiceIntroduce, llActivityContainer;
    private RelativeLayout rlEtangConsultant, rlHealthDoc, rlTargetControl,
            rlMedicineProgramme, rlBloodSugarProgramme;

    /**
     * Raw list of drawable ids, read back with an Integer cast. Its size sets the number of
     * distinct banner images, the number of indicator bars and the modulo used to map a pager
     * position to an image.
     */
    private ArrayList pagerViews;

    @Override
    public int getLayoutView() {
        return R.layout.fragment_care;
    }

    @Override
    protected void initView() {
        viewPager = findView(R.id.viewpager);
        // Milliseconds between automatic page advances, so one page every three seconds.
        viewPager.setInterval(3000l);
        llCareTeam = findView(R.id.ll_care_team);
        llCareSchedule = findView(R.id.ll_care_schedule);
        llServiceIntroduce = findView(R.id.ll_service_introduce);
        indicatorContainer = findView(R.id.indicator_container);
        rlEtangConsultant = findView(R.id.rl_etang_consultant);
        rlHealthDoc = findView(R.id.rl_health_document);
        rlTargetControl = findView(R.id.rl_target_control);
        rlMedicineProgramme = findView(R.id.rl_use_medicine_programme);
        rlBloodSugarProgramme = findView(R.id.rl_blood_sugar_programme);
        llActivityContainer = findView(R.id.ll_activity_container);
    }

    @Override
    protected void initEvent() {
        llCareTeam.setOnClickListener(this);
        llCareSchedule.setOnClickListener(this);
        llServiceIntroduce.setOnClickListener(this);
        rlEtangConsultant.setOnClickListener(this);
        rlHealthDoc.setOnClickListener(this);
        rlTargetControl.setOnClickListener(this);
        rlMedicineProgramme.setOnClickListener(this);
        rlBloodSugarProgramme.setOnClickListener(this);

        // Needed so the highlighted bar follows each page change, whether from a swipe or from
        // auto-scroll.
        viewPager.addOnPageChangeListener(mPagerChangeListener);

        // One listener serves every child of the activity container. It sends the child's tag as
        // "type", so each child needs an Integer tag, which the loop below sets.
        View.OnClickListener movementClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("type", (Integer) v.getTag());
                gotoActivity(getActivity(), MovementTabActivity.class, b, 0);
            }
        };

        // Each child's tag is its index, so the first child opens MovementTabActivity with type 0,
        // the second with type 1, and so on.
        for (int index = 0; index < llActivityContainer.getChildCount(); index++) {
            llActivityContainer.getChildAt(index).setOnClickListener(movementClickListener);
            llActivityContainer.getChildAt(index).setTag(index);
        }
    }

    @Override
    protected void initData() {
        // The order added here is the image order: index 0 doctor, 1 nutritionist, 2 nurse.
        pagerViews = new ArrayList();
        pagerViews.add(R.drawable.care_doctor);
        pagerViews.add(R.drawable.nutritionist);
        pagerViews.add(R.drawable.care_nurse);

        viewPager.setAdapter(mPagerAdapter);
        // The indicator needs pagerViews filled. The start item is then chosen as a multiple of
        // the image count near the middle of the range: 2147483647 / 2 = 1073741823, and
        // 1073741823 % 3 = 0, so the pager starts at 1073741823, which maps to image 0 and leaves
        // room to swipe either way.
        initIndicator();
        //设置viewpager的位置支持来回切换
        viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % pagerViews.size());
    }

    /**
     * 指示器
     */
    private void initIndicator() {
        // Adds one 20dp by 2dp bar per image, with a 4dp left margin on every bar but the first.
        for (int i = 0; i < pagerViews.size(); i++) {
            View v = new View(getActivity());
            int width = Quicker.dp2px(getActivity(), 20);
            int height = Quicker.dp2px(getActivity(), 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (!(i == 0)) {
                params.leftMargin = Quicker.dp2px(getActivity(), 4);
            }
            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.shape_circle_solid_gray_10);
            indicatorContainer.addView(v);
        }
        // Highlights bar 0 to match the start item, which maps to image 0.
        updateIndicator(0);
    }

    /**
     * 更新指示器
     */
    private void updateIndicator(int position) {
        // Assumes the indicator container holds exactly pagerViews.size() children, as
        // initIndicator builds it. Only the bar at position gets the selected drawable and all
        // others are reset.
        for (int i = 0; i < pagerViews.size(); i++) {
            View view = indicatorContainer.getChildAt(i);
            view.setBackgroundResource(position == i?
                    R.drawable.shape_indicator_line_select: R.drawable.shape_indicator_line_normal);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scrolling starts when the fragment becomes visible and stops in onStop, so it does not
        // advance pages while hidden.
        viewPager.startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        viewPager.stopAutoScroll();
    }

    @Override
    public void onClick(View v) {
        Bundle b;
        switch (v.getId()) {
            case R.id.ll_care_team:
                b = new Bundle();
                // The chat partner id is read from spm under a per-row key. The team and
                // consultant rows open the same ChatActivity and differ only in that id and the
                // "type" string.
                b.putString("userId", spm.get("care_team_id"));
                b.putSerializable("chatType", EMMessage.ChatType.Chat);
                b.putString("type", "team");
                gotoActivity(getActivity(), ChatActivity.class, b);
                break;
            case R.id.rl_etang_consultant:
                b = new Bundle();
                b.putString("userId", spm.get("consultant_id"));
                b.putSerializable("chatType", EMMessage.ChatType.Chat);
                b.putString("type", "consultant");
                gotoActivity(getActivity(), ChatActivity.class, b);
                break;
            case R.id.ll_care_schedule:
                // This row only shows a toast and opens nothing.
                ShowUtil.showToast(getString(R.string.update_later_please_wait));
                break;
            case R.id.ll_service_introduce:
                b = new Bundle();
                // Type 4 selects the service introduction page in LocalWebPageActivity, while
                // banner clicks send type 3.
                b.putInt("type", 4);
                gotoActivity(getActivity(), LocalWebPageActivity.class, b);
                break;
            case R.id.rl_health_document:
                b = new Bundle();
                b.putInt("position", 0);
                gotoActivity(getActivity(), HealthDocumentActivity.class, b, 0);
                break;
            case R.id.rl_target_control:
                gotoActivity(getActivity(), ControlTargetActivity.class);
                break;
            case R.id.rl_use_medicine_programme:
                gotoActivity(getActivity(), MedicineProgrammeActivity.class);
                break;
            case R.id.rl_blood_sugar_programme:
                gotoActivity(getActivity(), BloodSugarProgrammeActivity.class);
                break;
        }
    }

    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // A huge count makes swiping effectively endless. Only three images exist, and
            // instantiateItem picks among them by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(container.getContext());
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Maps the virtual position to an image, e.g. 1073741825 % 3 = 2 gives the nurse
            // image.
            position %= pagerViews.size();
            iv.setImageResource((Integer) pagerViews.get(position));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    gotoActivity(getActivity(), LocalWebPageActivity.class, bundle);
                }
            });
            // The view itself is returned as the page key. isViewFromObject compares by identity,
            // and destroyItem removes this same view when the page leaves.
            container.addView(iv);
            return iv;
        }
    };

    ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reduces the virtual position to 0..2 before highlighting, e.g. 1073741824 becomes 1.
            position %= pagerViews.size();
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
