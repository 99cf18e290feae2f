/*
 * Runs a multi-select list that, for the repeat type, lists the week days and returns the chosen
 * positions. selectedIds is the one record of the selection: taps toggle positions in it and
 * getView draws each row's box from it. clickRight returns it both as a description built by
 * StringUtil.getRepeatDes and as an integer list under "id". initData seeds selectedIds from the
 * caller's "id" list, and onStart fills the day list, so rows appear only after onStart.
 */
package com.drabenia.etang.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表
 */
public class MultiSelectListActivity extends BaseActivity {

    public static final int TYPE_REPEAT = 11;

    private ScrollView scrollView;
    private ListView listView;

    private List<String> datas;
    private ArrayList<Integer> selectedIds;
    private int type = TYPE_REPEAT;

    @Override
    public int getLayoutView() {
        return R.layout.activity_multi_select_list;
    }

    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.listview);
        scrollView = (ScrollView) findView(R.id.scrollview);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                // The tapped row's box flips at once for visible feedback, and selectedIds is
                // updated to match, so later rebinding shows the same state.
                checkBox.setSelected(!checkBox.isSelected());
                checkBox.setTag(!checkBox.isSelected());
                updateSelectPositions(position);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void clickRight() {
        Intent intent = new Intent();
        intent.putExtra("data", StringUtil.getRepeatDes(selectedIds));
        intent.putIntegerArrayListExtra("id", selectedIds);
        setResult(RESULT_OK, intent);
        finish();
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MultiSelectListActivity.this, R.layout.multi_select_item, null);
            }
            TextView tvReason = (TextView) convertView.findViewById(R.id.tv_reason);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            String reason = datas.get(position);
            checkbox.setSelected(selectedIds.contains(position));
            tvReason.setText(reason);
            return convertView;
        }
    };

    private void updateSelectPositions(int position) {
        if (selectedIds.contains(position)) {
            // The Integer cast calls remove(Object), which deletes by value. With [3, 0], tapping
            // row 0 leaves [3]; remove(int) would instead have removed the element at index 0.
            selectedIds.remove((Integer) position);
        } else {
            // Positions are appended in tap order, so the list is not sorted: tapping 4 and then 1
            // gives [4, 1].
            selectedIds.add(position);
        }
    }

    @Override
    protected void initData() {
        selectedIds = new ArrayList<>();
        datas = new ArrayList<>();
        listView.setAdapter(adapter);
        type = getIntent().getBundleExtra("bundle").getInt("type", TYPE_REPEAT);
        // Positions from an earlier pick arrive under "id" and start out selected; a missing list
        // leaves the selection empty.
        ArrayList<Integer> ids = getIntent().getBundleExtra("bundle").getIntegerArrayList("id");
        if (ids != null) {
            selectedIds.addAll(ids);
            adapter.notifyDataSetChanged();
            Quicker.setViewGroupAutoHeight(listView);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        switch (type) {
            case TYPE_REPEAT:
                tvTitle.setText(getString(R.string.repeat));
                // onStart runs every time the screen returns to view, so clearing first keeps the
                // days from being added twice.
                datas.clear();
                datas.addAll(StringUtil.getWeekDayList());
                adapter.notifyDataSetChanged();
                Quicker.setViewGroupAutoHeight(listView);
                break;
        }
        ((ViewGroup) listView.getParent()).setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
