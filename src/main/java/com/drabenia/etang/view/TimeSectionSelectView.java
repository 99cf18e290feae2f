/*
 * Shows a list of strings as a grid of single-choice text cells, with 3 columns by default. Each
 * cell is a fresh TextView tagged with its position. A tap selects that position and redraws the
 * grid, then passes the view to the external listener. Every call that changes data, selection or
 * column count goes through the adapter's notifyDataSetChanged. That method reapplies the column
 * count and recomputes the grid's height.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

import java.util.List;

public class TimeSectionSelectView extends LinearLayout implements View.OnClickListener {

    private LinearLayout rootView;
    private GridView gridView;
    private OnClickListener onClickListener;
    private List<String> datas;
    private int cloumnCount = 3;

    public TimeSectionSelectView(Context context) {
        this(context, null);
    }

    /**
     * Defaults to 0, so the first item is highlighted until another is chosen. No range check is
     * made, so a position outside the data highlights no cell.
     */
    private int selectPosition;
    private Context context;

    public TimeSectionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = (LinearLayout) View.inflate(context, R.layout.view_time_section_select, this);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the Integer position set in getView, so the selection is updated before
        // the external listener runs.
        setSelectItem((Integer) v.getTag());
        if (onClickListener != null)
            onClickListener.onClick(v);
    }

    public void setSelectItem(int position) {
        this.selectPosition = position;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        adapter.notifyDataSetChanged();
    }

    public void setCloumnCount(int cloumnCount) {
        this.cloumnCount = cloumnCount;
        adapter.notifyDataSetChanged();
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas != null ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call, with convertView ignored. Tag, listener and
            // styling are therefore always set fresh for the current position.
            TextView textView = new TextView(context);
            textView.setTag(position);
            // Each cell fills its column width and is 30dp tall.
            GridView.LayoutParams lp = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, Quicker.dp2px(context, 30));
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setOnClickListener(TimeSectionSelectView.this);
            // Only reached when getCount is above zero, so datas is non-null here.
            textView.setText(datas.get(position));
            // Only the cell at selectPosition gets the blue text and border; all others get the
            // gray style.
            if (position == selectPosition) {
                textView.setTextColor(getResources().getColor(R.color.color_blue_50A7F4));
                textView.setBackgroundResource(R.drawable.shape_round_border_blue_1_r4);
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_gray_8B9FB2));
                textView.setBackgroundResource(R.drawable.shape_round_border_silver_1_r4);
            }
            return textView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The column count is applied first, and then the height is recomputed for the updated
            // grid.
            gridView.setNumColumns(cloumnCount);
            Quicker.setViewGroupAutoHeight(gridView);
        }
    };

}
