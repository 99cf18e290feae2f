/*
 * Fills a reference table of blood-glucose and HbA1c ranges using the User object stored in spm
 * under "user". The table has three sections (before meal, after meal, HbA1c), each with a title
 * range plus range and description cells. initData first resets the range cells, then offers every
 * ColorRange to each cell through setBldValue or setHba1cValue, which write only when the level or
 * level code matches. A cell with no matching range therefore keeps the "——" placeholder. Nothing
 * is filled when no user is stored or isLogin() returns false.
 */
package com.drabenia.etang.activity.home;

import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.model.ColorRange;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.StringUtil;

import java.util.List;

public class BldNormalValueActivity extends BaseActivity {

    private TextView tvCqTitleRange, tvCqItem1LeftRange, tvCqItem1LeftDes;
    private TextView tvCqItem2LeftRange, tvCqItem2LeftDes, tvCqItem2RightRange, tvCqItem2RightDes;
    private TextView tvCqItem3LeftRange, tvCqItem3LeftDes, tvCqItem3RightRange, tvCqItem3RightDes;
    private TextView tvChTitleRange, tvChItem1LeftRange, tvChItem1LeftDes;
    private TextView tvChItem2LeftRange, tvChItem2LeftDes, tvChItem2RightRange, tvChItem2RightDes;
    private TextView tvChItem3LeftRange, tvChItem3LeftDes, tvChItem3RightRange, tvChItem3RightDes;
    private TextView tvThTitleRange, tvThItem1LeftRange, tvThItem1LeftDes;
    private TextView tvThItem1RightRange, tvThItem1RightDes, tvThItem2LeftRange, tvThItem2LeftDes;
    /**
     * The HbA1c section has no item3 right cell, so it holds five coded rows, while each glucose
     * section has five level rows.
     */
    private TextView tvThItem2RightRange, tvThItem2RightDes, tvThItem3LeftRange, tvThItem3LeftDes;

    @Override
    public int getLayoutView() {
        return R.layout.activity_bld_normal_value;
    }

    @Override
    protected void initView() {
        // 餐前
        tvCqTitleRange = findView(R.id.tv_cq_title_range);
        // 餐后
        tvChTitleRange = findView(R.id.tv_ch_title_range);
        // 糖化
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
            // Resetting first leaves the placeholder in any row whose level has no range in the
            // user's lists.
            clearData();

            List<ColorRange> bldGluList = user.getBldGluList();

            // The same blood-glucose list is split by the section label 餐前 or 餐后 to give the
            // ranges for each meal section.
            List<ColorRange> cqList = StringUtil.getBldGluSectionRangeList(
                    bldGluList, "餐前");
            List<ColorRange> chList = StringUtil.getBldGluSectionRangeList(
                    bldGluList, "餐后");

            List<ColorRange> hba1cList = user.getHba1cList();
            // Each range is offered to every cell and only matching cells change, so list order
            // matters only when two ranges share a code; then the later one wins.
            for (ColorRange cr : hba1cList) {
                setHba1cValue(cr, "HBA1C01", tvThItem1LeftRange, tvThItem1LeftDes);
                // The section title repeats the HBA1C01 range; passing null skips writing a
                // description.
                setHba1cValue(cr, "HBA1C01", tvThTitleRange, null);
                setHba1cValue(cr, "HBA1C02", tvThItem1RightRange, tvThItem1RightDes);
                setHba1cValue(cr, "HBA1C03", tvThItem2LeftRange, tvThItem2LeftDes);
                setHba1cValue(cr, "HBA1C04", tvThItem2RightRange, tvThItem2RightDes);
                setHba1cValue(cr, "HBA1C05", tvThItem3LeftRange, tvThItem3LeftDes);
            }

            for (ColorRange cr : cqList) {
                setBldValue(cr, "正常", tvCqItem1LeftRange, tvCqItem1LeftDes);
                // The title takes the same range as the 正常 row; the unit is appended only after
                // all ranges are processed.
                setBldValue(cr, "正常", tvCqTitleRange, null);
                setBldValue(cr, "偏低", tvCqItem2LeftRange, tvCqItem2LeftDes);
                setBldValue(cr, "偏高", tvCqItem2RightRange, tvCqItem2RightDes);
                setBldValue(cr, "太低", tvCqItem3LeftRange, tvCqItem3LeftDes);
                setBldValue(cr, "太高", tvCqItem3RightRange, tvCqItem3RightDes);
            }

            for (ColorRange cr : chList) {
                setBldValue(cr, "正常", tvChItem1LeftRange, tvChItem1LeftDes);
                setBldValue(cr, "正常", tvChTitleRange, null);
                setBldValue(cr, "偏低", tvChItem2LeftRange, tvChItem2LeftDes);
                setBldValue(cr, "偏高", tvChItem2RightRange, tvChItem2RightDes);
                setBldValue(cr, "太低", tvChItem3LeftRange, tvChItem3LeftDes);
                setBldValue(cr, "太高", tvChItem3RightRange, tvChItem3RightDes);
            }

            // Example: a normal range written as "4.4-7.0" becomes "4.4-7.0" followed by the unit
            // text; the HbA1c title gets no unit here because setHba1cValue already adds "%".
            tvCqTitleRange.setText(String.format("%s%s", tvCqTitleRange.getText(), getString(R.string.unit_mmol_L)));
            tvChTitleRange.setText(String.format("%s%s", tvChTitleRange.getText(), getString(R.string.unit_mmol_L)));
        }
    }


    /**
     * Titles are emptied rather than set to the placeholder, so a section without a 正常 range ends
     * up showing only the unit text. Description cells are not reset.
     */
    private void clearData() {
        tvCqTitleRange.setText("");
        tvChTitleRange.setText("");
        tvThTitleRange.setText("");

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

        tvThItem1LeftRange.setText("——");
        tvThItem1RightRange.setText("——");
        tvThItem2LeftRange.setText("——");
        tvThItem2RightRange.setText("——");
        tvThItem3LeftRange.setText("——");
    }

    /**
     * Writes only when the range's level code equals code. A level containing 很差 is open-ended and
     * shows "≥floor%"; any other shows "floor-upper%". Example: floor 7.0, upper 8.0 gives
     * "7.0-8.0%".
     */
    private void setHba1cValue(ColorRange colorRange, String code, TextView tvRange, TextView tvDes) {
        if (colorRange.getLevelCode().equals(code)) {
            if (colorRange.getLevel().contains("很差")) {
                tvRange.setText(String.format("≥%s%s", colorRange.getValueFloor(), "%"));
            } else {
                tvRange.setText(String.format("%s-%s%s", colorRange.getValueFloor(),
                        colorRange.getValueUpper(), "%"));
            }
            if (tvDes != null) {
                tvDes.setText(colorRange.getLevel());
            }
        }
    }

    /**
     * Matches on the exact level text. 太低 shows only the upper bound as "≤upper", 太高 only the
     * floor as "≥floor", and every other level shows "floor-upper". Example: a 太低 range with upper
     * 3.9 gives "≤3.9".
     */
    private void setBldValue(ColorRange colorRange, String level, TextView tvRange, TextView tvDes) {
        if (colorRange.getLevel().equals(level)) {
            if (level.contains("太低")) {
                tvRange.setText(String.format("≤%s", colorRange.getValueUpper()));
            } else if (level.contains("太高")) {
                tvRange.setText(String.format("≥%s", colorRange.getValueFloor()));
            } else {
                tvRange.setText(String.format("%s-%s", colorRange.getValueFloor(),
                        colorRange.getValueUpper()));
            }

            if (tvDes != null) {
                tvDes.setText(colorRange.getLevel());
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
