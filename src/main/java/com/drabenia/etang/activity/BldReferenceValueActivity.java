/*
 * Shows blood glucose reference ranges for before and after meals, and HbA1c ranges, taken from
 * the logged-in user's stored profile. initData runs its work only when a user is stored under
 * "user" and isLogin is true; otherwise every text keeps its layout value. It resets the glucose
 * cells to placeholders and gets range lists for the "餐前" and "餐后" sections through StringUtil. It
 * then writes each ColorRange into the cells whose level name matches, via setBldValue. For
 * diabetes type 3 it also replaces the HbA1c cells with fixed texts.
 */
package com.drabenia.etang.activity;

import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BldReferenceValueActivity extends BaseActivity {

    /**
     * Fields prefixed tvCq are filled from the "餐前" list, tvCh from the "餐后" list and tvTh by the
     * HbA1c code; each group has a title range and rows of range and description cells.
     */
    private TextView tvCqTitleRange;
    private TextView tvCqItem1LeftRange;
    private TextView tvCqItem1LeftDes;
    private TextView tvCqItem2LeftRange;
    private TextView tvCqItem2LeftDes;
    private TextView tvCqItem2RightRange;
    private TextView tvCqItem2RightDes;
    private TextView tvCqItem3LeftRange;
    private TextView tvCqItem3LeftDes;
    private TextView tvCqItem3RightRange;
    private TextView tvCqItem3RightDes;

    private TextView tvChTitleRange;
    private TextView tvChItem1LeftRange;
    private TextView tvChItem1LeftDes;
    private TextView tvChItem2LeftRange;
    private TextView tvChItem2LeftDes;
    private TextView tvChItem2RightRange;
    private TextView tvChItem2RightDes;
    private TextView tvChItem3LeftRange;
    private TextView tvChItem3LeftDes;
    private TextView tvChItem3RightRange;
    private TextView tvChItem3RightDes;

    private TextView tvThTitleRange;
    private TextView tvThItem1LeftRange;
    private TextView tvThItem1LeftDes;
    private TextView tvThItem1RightRange;
    private TextView tvThItem1RightDes;
    private TextView tvThItem2LeftRange;
    private TextView tvThItem2LeftDes;
    private TextView tvThItem2RightRange;
    private TextView tvThItem2RightDes;
    private TextView tvThItem3LeftRange;
    private TextView tvThItem3LeftDes;

    @Override
    protected void initView() {
        tvCqTitleRange = findView(R.id.tv_cq_title_range);
        tvChTitleRange = findView(R.id.tv_ch_title_range);
        tvThTitleRange = findView(R.id.tv_th_title_range);

        tvCqItem1LeftRange = findView(R.id.tv_cq_item1_left_range);
        tvCqItem1LeftDes = findView(R.id.tv_cq_item1_left_des);
        tvCqItem2LeftRange = findView(R.id.tv_cq_item2_left_range);
        tvCqItem2LeftDes = findView(R.id.tv_cq_item2_left_des);
        tvCqItem2RightRange = findView(R.id.tv_cq_item2_right_range);
        tvCqItem2RightDes = findView(R.id.tv_cq_item2_right_des);
        tvCqItem3LeftRange = findView(R.id.tv_cq_item3_left_range);
        tvCqItem3LeftDes = findView(R.id.tv_cq_item3_left_des);
        tvCqItem3RightRange = findView(R.id.tv_cq_item3_right_range);
        tvCqItem3RightDes = findView(R.id.tv_cq_item3_right_des);

        tvChItem1LeftRange = findView(R.id.tv_ch_item1_left_range);
        tvChItem1LeftDes = findView(R.id.tv_ch_item1_left_des);
        tvChItem2LeftRange = findView(R.id.tv_ch_item2_left_range);
        tvChItem2LeftDes = findView(R.id.tv_ch_item2_left_des);
        tvChItem2RightRange = findView(R.id.tv_ch_item2_right_range);
        tvChItem2RightDes = findView(R.id.tv_ch_item2_right_des);
        tvChItem3LeftRange = findView(R.id.tv_ch_item3_left_range);
        tvChItem3LeftDes = findView(R.id.tv_ch_item3_left_des);
        tvChItem3RightRange = findView(R.id.tv_ch_item3_right_range);
        tvChItem3RightDes = findView(R.id.tv_ch_item3_right_des);

        tvThItem1LeftRange = findView(R.id.tv_th_item1_left_range);
        tvThItem1LeftDes = findView(R.id.tv_th_item1_left_des);
        tvThItem1RightRange = findView(R.id.tv_th_item1_right_range);
        tvThItem1RightDes = findView(R.id.tv_th_item1_right_des);
        tvThItem2LeftRange = findView(R.id.tv_th_item2_left_range);
        tvThItem2LeftDes = findView(R.id.tv_th_item2_left_des);
        tvThItem2RightRange = findView(R.id.tv_th_item2_right_range);
        tvThItem2RightDes = findView(R.id.tv_th_item2_right_des);
        tvThItem3LeftRange = findView(R.id.tv_th_item3_left_range);
        tvThItem3LeftDes = findView(R.id.tv_th_item3_left_des);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        User user = spm.get("user", User.class);
        if (user != null && isLogin()) {
            // Placeholders are set first, so a level with no matching ColorRange shows "——"
            // instead of a layout default.
            clearBldDefault();

            List<ColorRange> bldGluList = user.getBldGluList();
            // Both section lists are derived from the same bldGluList, split by section name.
            List<ColorRange> bldGluSectionRangeList1 = StringUtil.getBldGluSectionRangeList(this, bldGluList, "餐前");
            List<ColorRange> bldGluSectionRangeList2 = StringUtil.getBldGluSectionRangeList(this, bldGluList, "餐后");
            user.getHba1cList();

            // HBA1C section ranges for diabetes type 3
            Integer diabetesType = user.getDiabetesType();
            // A missing diabetesType is treated like any other type. Other types keep the layout's
            // HbA1c texts.
            if (diabetesType != null && diabetesType == 3) {
                // Placeholders are set first, so the two cells not assigned below, left of row 2
                // and right of row 1, show "——" and the title is empty.
                clearHba1cDefault();
                tvThItem1LeftRange.setText("<6.0%");
                tvThItem2RightRange.setText("6.0-9.0%");
                tvThItem3LeftRange.setText("≥9.1%");
            }
            // Handle data list result
            for (ColorRange colorRange : bldGluSectionRangeList1) {
                setBldValue(colorRange, "正常", tvCqItem1LeftRange, tvCqItem1LeftDes);
                setBldValue(colorRange, "正常", tvCqTitleRange, null);
                setBldValue(colorRange, "偏低", tvCqItem2LeftRange, tvCqItem2LeftDes);
                setBldValue(colorRange, "偏高", tvCqItem2RightRange, tvCqItem2RightDes);
                setBldValue(colorRange, "太低", tvCqItem3LeftRange, tvCqItem3LeftDes);
                setBldValue(colorRange, "太高", tvCqItem3RightRange, tvCqItem3RightDes);
            }
            for (ColorRange colorRange : bldGluSectionRangeList2) {
                setBldValue(colorRange, "正常", tvChItem1LeftRange, tvChItem1LeftDes);
                setBldValue(colorRange, "正常", tvChTitleRange, null);
                setBldValue(colorRange, "偏低", tvChItem2LeftRange, tvChItem2LeftDes);
                setBldValue(colorRange, "偏高", tvChItem2RightRange, tvChItem2RightDes);
                setBldValue(colorRange, "太低", tvChItem3LeftRange, tvChItem3LeftDes);
                setBldValue(colorRange, "太高", tvChItem3RightRange, tvChItem3RightDes);
            }

            // Appends the unit to the title; if no "正常" range was found, the title was cleared
            // above, so only the unit shows.
            tvCqTitleRange.setText(String.format("%s%s", tvCqTitleRange.getText(), getString(R.string.unit_mmol_L)));
            tvChTitleRange.setText(String.format("%s%s", tvChTitleRange.getText(), getString(R.string.unit_mmol_L)));
        }
    }

    /**
     * Blanks the HbA1c title and sets "——" in five HbA1c range cells; description cells are
     * untouched.
     */
    private void clearHba1cDefault() {
        tvThTitleRange.setText("");
        tvThItem1LeftRange.setText("——");
        tvThItem1RightRange.setText("——");
        tvThItem2LeftRange.setText("——");
        tvThItem2RightRange.setText("——");
        tvThItem3LeftRange.setText("——");
    }

    /**
     * Clears both section titles and sets "——" in the ten glucose range cells; description cells
     * keep their layout text until a matching range replaces it.
     */
    private void clearBldDefault() {
        tvCqTitleRange.setText("");
        tvChTitleRange.setText("");

        tvCqItem1LeftRange.setText("——");
        tvCqItem2LeftRange.setText("——");
        tvCqItem2RightRange.setText("——");
        tvCqItem3LeftRange.setText("——");
        tvCqItem3RightRange.setText("——");

        tvChItem1LeftRange.setText("——");
        tvChItem2LeftRange.setText("——");
        tvChItem2RightRange.setText("——");
        tvChItem3LeftRange.setText("——");
        tvChItem3RightRange.setText("——");
    }

    private void setHba1cValue(ColorRange colorRange, String setLevel, TextView tvRange, TextView tvLevel) {
        if (colorRange.getLevelCode().equals(setLevel)) {
            if (colorRange.getLevel().contains("很差")) {
                tvRange.setText(String.format("≥%s%s", colorRange.getValueFloor(), "%"));
            } else {
                tvRange.setText(String.format("%s-%s%s", colorRange.getValueFloor(), colorRange.getValueUpper(), "%"));
            }
            if (null != tvLevel) tvLevel.setText(colorRange.getLevel());
        }
    }

    /**
     * Writes into the views only when the range's level equals setLevel, otherwise does nothing,
     * so offering one range to every level's call is harmless.
     */
    private void setBldValue(ColorRange colorRange, String setLevel, TextView tvRange, TextView tvLevel) {
        if (colorRange.getLevel().equals(setLevel)) {
            // Example: a "太低" range with upper 3.9 prints "≤3.9"; a "太高" range with floor 10.0
            // prints "≥10.0"; any other level prints "floor-upper", such as "4.4-7.0".
            if (setLevel.contains("太低")) {
                tvRange.setText(String.format("≤%s", colorRange.getValueUpper()));
            } else if (setLevel.contains("太高")) {
                tvRange.setText(String.format("≥%s", colorRange.getValueFloor()));
            } else {
                tvRange.setText(String.format("%s-%s", colorRange.getValueFloor(), colorRange.getValueUpper()));
            }
            // A null tvLevel, as passed for the section titles, updates only the range text.
            if (null != tvLevel) tvLevel.setText(colorRange.getLevel());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one in onPause, so Umeng pairs the visit.
        MobclickAgent.onPageStart("血糖参考指");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("血糖参考指");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_bld_normal_value;
    }
}
