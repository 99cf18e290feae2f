/*
 * Computes a body mass index from a weight and a height picked through two dialogs, and shows the
 * number with a matching description and colour. The picker confirm listeners set a field and its
 * row text together. calculate proceeds only when neither row text is still the placeholder. It
 * then passes weight and height to StringUtil for the index, its description and the colour for
 * that description.
 */
package com.drabenia.etang.activity.home;

import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.ArithmeticUtil;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.dialog.OnePickerDialog;
import com.drabenia.etang.view.dialog.TwoPickerDialog;

import java.util.ArrayList;

public class ToolBmiCalculateActivity extends BaseActivity {

    private TextView tvBMINumber;
    private TextView tvBMIDes;
    private CommonItemView llHeight;
    private CommonItemView llWeight;
    private TextView tvCalculate;

    /**
     * Float weight used in the calculation; the integer and tenth parts are kept so the dialog
     * reopens on them, with 0 meaning no choice yet.
     */
    private float weight;
    private int weightInteger;
    private int weightDecimal;
    /**
     * 0 until picked; the height dialog then starts at 170.
     */
    private int height;

    @Override
    public int getLayoutView() {
        return R.layout.activity_bmi_calculate;
    }

    @Override
    protected void initView() {
        tvBMINumber = findView(R.id.tv_bmi_number);
        tvBMIDes = findView(R.id.tv_bmi_des);
        llHeight = findView(R.id.ll_height);
        llWeight = findView(R.id.ll_weight);
        tvCalculate = findView(R.id.tv_start_calculate);
    }

    @Override
    protected void initEvent() {
        llHeight.setOnClickListener(this);
        llWeight.setOnClickListener(this);
        tvCalculate.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_calculate:
                calculate();
                break;
            case R.id.ll_height:
                showSelectHeightDialog();
                break;
            case R.id.ll_weight:
                showSelectWeightDialog();
                break;
        }
    }

    private void calculate(){
        // Nothing happens beyond the toast from infoIsComplete while either row shows the
        // placeholder.
        if (infoIsComplete()) {
            float bmiNumber = StringUtil.getBmiNumber(weight, height);
            String bmiDes = StringUtil.getBmiDes(bmiNumber);
            // The raw float goes to getBmiDes and only the displayed number is rounded to one
            // decimal place, so the description is chosen from the unrounded value.
            tvBMINumber.setText(String.valueOf(ArithmeticUtil.round(bmiNumber, 1)));
            // The colour is looked up from the description string, so the number and the
            // description always share a colour.
            tvBMINumber.setTextColor(StringUtil.getBmiDesColor(bmiDes));
            tvBMIDes.setTextColor(StringUtil.getBmiDesColor(bmiDes));
            tvBMIDes.setText(bmiDes);
        }
    }

    private boolean infoIsComplete(){
        boolean flag = false;
        String selectedStr = getString(R.string.please_select);
        // Checks the row texts rather than the fields; each confirm listener overwrites the
        // placeholder, so a filled row implies its field was set.
        if (selectedStr.equals(llHeight.getRightText())
                || selectedStr.equals(llWeight.getRightText()))
        {
            ShowUtil.showToast(getString(R.string.please_complete_info));
        }else {
            flag = true;
        }
        return flag;
    }


    private void showSelectWeightDialog(){
        final ArrayList<String> leftList = StringUtil.getStringList(2, 200);
        final ArrayList<String> rightList = StringUtil.getStringList(0, 9);
        final TwoPickerDialog.Builder builder = new TwoPickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_weight));
        // Opens at 65 and .0 the first time and on the previous selection after that, using the
        // positions of those values in the lists.
        builder.setInitValue(leftList.indexOf(String.valueOf(weightInteger == 0? 65 : weightInteger)),
                rightList.indexOf(String.valueOf(weightDecimal == 0? 0 : weightDecimal)));
        builder.setUnitText(" ", "kg");
        builder.setCenterText(".");
        builder.setDisplayValues(leftList, rightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightInteger = Integer.parseInt(leftList.get(builder.getLeftSelectedIndex()));
                weightDecimal = Integer.parseInt(rightList.get(builder.getRightSelectedIndex()));
                // Example: 70 and 5 give about 70.5.
                weight = weightInteger + 0.1f * weightDecimal;
                llWeight.setRightText(String.format("%skg", weight));
            }
        });
        builder.create().show();
    }


    private void showSelectHeightDialog(){
        final ArrayList<String> heightList = StringUtil.getStringList(20, 250);
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.p_height));
        builder.setUnitText("cm");
        // Starts at 170 cm until a height has been confirmed.
        builder.setInitValue(heightList.indexOf(String.valueOf(height == 0? 170 : height)));
        builder.setDisplayValues(heightList);
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen height comes from the list entry, parsed to whole centimetres.
                height = Integer.parseInt(heightList.get(builder.getSelectedIndex()));
                llHeight.setRightText(String.format("%scm", height));
            }
        });
        builder.create().show();
    }
}
