/*
 * Lets the user pick a diabetes type from a grid and a physical-intensity level from a number
 * picker, then hands both choices to the hosting InfoGuideActivity. The grid adapter builds each
 * cell and highlights the one at diabetesTypeIndex, and a grid click changes that index and
 * redraws the grid. When the stored gender is 0, the cell at position 2 gets a gray fill and
 * clicks on it are ignored. update() turns the chosen type into its server index and passes it,
 * with the picker value, to refrePageThree. It relies on onAttach and initView having run first.
 */
package com.drabenia.etang.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.InfoGuideActivity;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息填写页面3
 */
public class InfoGuide3Fragment extends BaseFragment {

    public InfoGuideActivity instance;

    private GridView gridView;
    private NumberPickerView pickerView;

    /**
     * Starts on position 1. Only grid clicks change it, and both the adapter and update() read it.
     */
    private int diabetesTypeIndex = 1; //糖尿病类型在列表中的索引

    private ArrayList<String> diabetesTypeList = StringUtil.getDiabetesTypeList();

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return diabetesTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return diabetesTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call and convertView is not reused. Each cell is
            // 100 by 40 dp, converted to pixels for the current screen.
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(new AbsListView.LayoutParams(Quicker.dp2px(getActivity(), 100), Quicker.dp2px(getActivity(), 40)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setText(diabetesTypeList.get(position));
            // The selected cell gets blue text and a blue border. Every other cell gets gray text
            // and a light border.
            if (position == diabetesTypeIndex) {
                tv.setTextColor(getResources().getColor(R.color.color_blue_50A7F4));
                tv.setBackgroundResource(R.drawable.shape_round_border_blue_1_r4);
            } else {
                tv.setTextColor(Color.parseColor("#CCCCCC"));
                tv.setBackgroundResource(R.drawable.shape_round_border_e9ebf0_1_r5);
            }
            // For gender 0 the gray-fill background replaces the border set just above for
            // position 2. This marks the cell that the click listener refuses for that gender.
            if (spm.get("gender", Integer.class) == 0) {
                if (position == 2) {
                    tv.setBackgroundResource(R.drawable.shape_round_border_e9ebf0_solid_gray_1_r5);
                }
            }
            return tv;
        }
    };

    @Override
    protected void initView() {
        gridView = (GridView) findView(R.id.gridview);
        pickerView = (NumberPickerView) findView(R.id.picker_view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an InfoGuideActivity, or this cast throws ClassCastException. update()
        // later calls back into it through this field.
        instance = (InfoGuideActivity) context;
    }

    @Override
    protected void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (spm.get("gender", Integer.class) == 0) {
                    // With gender 0 a click on position 2 leaves the selection and the grid
                    // unchanged.
                    if (position != 2) {
                        diabetesTypeIndex = position;
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    diabetesTypeIndex = position;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initData() {
        List<String> numList = StringUtil.getPhysicalIntensityList();
        gridView.setAdapter(mAdapter);

        // The picker shows the list strings over the range 0 to size-1, so its value is an index
        // into numList. The value 1 preselects the second entry.
        pickerView.setDisplayedValues(numList.toArray(new String[numList.size()]));
        pickerView.setMinValue(0);
        pickerView.setMaxValue(numList.size() - 1);
        pickerView.setValue(1);

    }

    @Override
    public int getLayoutView() {
        return R.layout.fragment_info_guide_three;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("信息填写3");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("信息填写3");
    }

    /**
     * 更新数据
     */
    public void update() {
        // The type text is read from a fresh StringUtil list at the chosen index and then mapped
        // to the server's index. If no mapping exists, nothing is sent to the activity.
        String type = StringUtil.getDiabetesTypeList().get(diabetesTypeIndex);
        Integer typeIndex = StringUtil.getDiabetesTypeServerIndex(type);
        if (typeIndex != null) {
            // Sends the picker's index, not the displayed intensity text.
            int hardnessIndex = pickerView.getValue();
            instance.refrePageThree(typeIndex, hardnessIndex);
        }
    }

    public void notifyData() {
        // Redraws every cell, so styling that depends on the stored gender takes effect without a
        // click.
        mAdapter.notifyDataSetChanged();
    }

}
