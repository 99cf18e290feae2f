/*
 * Shows a list of strings as a grid of tappable text cells and keeps one position highlighted. A
 * tap reads the cell's position from its tag, makes it the selection, refreshes the grid and then
 * forwards the click to the listener from setOnItemClickListener. Data, selection and column
 * changes all go through the adapter's notifyDataSetChanged override, which also reapplies the
 * column count and resizes the grid's height via Quicker.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

import java.util.List;

/**
 * 以网格形式显示并可选择其中一项的控件
 */

public class SectionSelectView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LinearLayout rootView;
    private GridView gridView;
    private List<String> datas;
    // 默认为三列显示，通过setCloumnCount可改
    private int cloumnCount = 3;

    public SectionSelectView(Context context) {
        this(context, null);
    }

    public SectionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this view as root attaches the layout and returns this LinearLayout
        // itself.
        rootView = (LinearLayout) View.inflate(context, R.layout.view_time_section_select, this);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        // The adapter field initializer has already run at this point, because instance
        // initializers run right after super().
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // getView stores the cell's position as its tag.
        Integer tag = (Integer) v.getTag();
        setSelectItem(tag);

        // The selection is applied before the external listener runs.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            if (datas != null) {
                return datas.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (datas != null) {
                return datas.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built on every call and convertView is ignored, so each refresh
            // recreates every cell with its tag and click handler.
            TextView tv = new TextView(context);
            tv.setTag(position);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Quicker.dp2px(context, 30)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv.setOnClickListener(SectionSelectView.this);
            // datas is not null here, because getCount returns 0 when it is null.
            tv.setText(datas.get(position));

            // selectPosition starts at 0, so the first cell is highlighted until another is
            // chosen.
            if (position == selectPosition) {
                tv.setTextColor(getResources().getColor(R.color.color_blue_50A7F4));
                tv.setBackgroundResource(R.drawable.shape_round_border_blue_1_r4);
            } else {
                tv.setTextColor(getResources().getColor(R.color.color_gray_8B9FB2));
                tv.setBackgroundResource(R.drawable.shape_round_border_silver_1_r4);
            }

            return tv;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Each refresh reapplies the column count and recomputes the grid height.
            gridView.setNumColumns(cloumnCount);
            Quicker.setViewGroupAutoHeight(gridView);
        }
    };

    private int selectPosition;

    public void setSelectItem(int position) {
        selectPosition = position;
        adapter.notifyDataSetChanged();
    }

    private OnClickListener onClickListener;

    public void setOnItemClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    // 设置 显示的列表数据
    public void setDisplayDatas(List<String> datas) {
        this.datas = datas;
        adapter.notifyDataSetChanged();
    }

    // 设置列数，默认为显示的列数为 三列
    public void setCloumnCount(int count) {
        this.cloumnCount = count;
        adapter.notifyDataSetChanged();
    }

}
