/*
 * Lets the user tick any number of rows in a list (currently the week days for an alarm repeat
 * setting) and returns the choice when the right title button is pressed. selectedIds holds the
 * ticked row positions: it is seeded from the "id" list in the launching bundle, toggled on each
 * row click, and read by the adapter to draw each checkbox. clickRight sends back both a
 * description built by StringUtil.getRepeatDes and the position list itself.
 */
package com.drabenia.etang.activity.common;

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
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表界面（闹钟重复）
 */

public class MultiSelectListActivity extends BaseActivity {
    public static final int TYPE_REPEAT = 11; //重复设置
    private ScrollView scrollView;
    private ListView listView;
    /**
     * Holds row positions, not data values; each click adds the position if absent or removes it
     * if present.
     */
    private ArrayList<Integer> selectedIds;
    private List<String> datas;
    private int type = TYPE_REPEAT;


    @Override
    public int getLayoutView() {
        return R.layout.activity_multi_select_list;
    }

    @Override
    protected void initView() {
        listView = findView(R.id.listview);
        scrollView = findView(R.id.scrollview);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CheckBox checkBox = view.findViewById(R.id.checkbox);
                // The checkbox's selected state is flipped here so the tap shows at once, and
                // selectedIds is updated right after so later redraws in getView agree.
                checkBox.setSelected(!checkBox.isSelected());
                checkBox.setTag(!checkBox.isSelected());
                updateSelectPositions(i);
            }
        });
    }

    @Override
    public void clickRight() {
        Intent intent = new Intent();
        intent.putExtra("data", StringUtil.getRepeatDes(selectedIds));
        intent.putIntegerArrayListExtra("id", selectedIds);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateSelectPositions(int position) {
        if (selectedIds.contains(position)) {
            // Integer.valueOf forces remove(Object); remove(int) would treat the position as an
            // index, so with [5, 3], removing position 3 would ask for index 3 and throw.
            selectedIds.remove(Integer.valueOf(position));
        } else {
            selectedIds.add(position);
        }
    }

    @Override
    protected void initData() {
        selectedIds = new ArrayList<>();
        datas = new ArrayList<>();
        listView.setAdapter(adapter);
        // The launching intent must carry a "bundle" extra, which is read directly here; a missing
        // "type" keeps TYPE_REPEAT.
        type = getIntent().getBundleExtra("bundle").getInt("type", TYPE_REPEAT);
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
                // onStart runs again on each return to the screen
                datas.clear();
                datas.addAll(StringUtil.getWeekDayList());
                adapter.notifyDataSetChanged();
                Quicker.setViewGroupAutoHeight(listView);
                break;
        }

        ((ViewGroup) listView.getParent()).setVisibility(datas.isEmpty() ? View.GONE : View.VISIBLE);
        // Scrolls the outer ScrollView back to the top on each start.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Each bind sets the checkbox from selectedIds, so a recycled row view never keeps an earlier
     * row's tick.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is the position, which matches the positions stored in selectedIds.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(MultiSelectListActivity.this, R.layout.multi_select_item, null);
            }
            TextView tvReason = view.findViewById(R.id.tv_reason);
            CheckBox checkbox = view.findViewById(R.id.checkbox);
            String reason = datas.get(i);
            checkbox.setSelected(selectedIds.contains(i));
            tvReason.setText(reason);
            return view;
        }
    };
}
