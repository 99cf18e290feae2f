/*
 * Collects one hand-entered food: a name, an amount and a type chosen from a single-choice list,
 * then returns it to the caller. A text watcher passes the name through
 * StringUtil.stringFilterChinese, and tapping a list row records selectPosition and redraws the
 * check marks. On add, checkDataValueable checks the name, then the amount, then the type, and
 * toasts the first one missing. passbackData then builds a dlyrec_food_item with the unit_g unit,
 * the name and the chosen type but no food code, and returns it under "data" with the amount text
 * under "id".
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.model.table.dlyrec_food_item;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;

import java.util.List;

public class SelectFoodByHandActivity extends BaseActivity {
    private EditText etFood;
    private EditText etCount;
    private ListView listView;
    private TextView tvAddComplete;
    /**
     * -1 means no type chosen yet; validation rejects that value before passbackData indexes
     * foodTypeList with it.
     */
    private int selectPosition = -1;
    private List<String> foodTypeList;
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reads the whole field rather than the changed range, so the filter sees the full
            // text.
            String editable = etFood.getText()
                    .toString();
            String str = StringUtil.stringFilterChinese(editable.toString());
            // setText runs only when the filter changed the text; the nested onTextChanged then
            // sees equal strings and stops, which prevents endless recursion.
            if (!editable.equals(str)) {
                etFood.setText(str);
                // 新字符串的长度
                etFood.setSelection(str.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return foodTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return foodTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_medicine_box_item, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.iv_checked);
            // Reuses a row layout that has a unit field and hides it, since type rows have no
            // unit.
            tvUnit.setVisibility(View.GONE);
            tvName.setText(foodTypeList.get(position));
            // Only the row at selectPosition is marked, giving single-choice behaviour.
            ivCheck.setSelected(position == selectPosition);
            return convertView;
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_select_food_by_hand;
    }

    @Override
    protected void initView() {
        etFood = (EditText) findView(R.id.et_what);
        etCount = (EditText) findView(R.id.et_count);
        listView = (ListView) findView(R.id.listview);
        tvAddComplete = (TextView) findView(R.id.tv_add);
    }

    @Override
    protected void initEvent() {
        etFood.addTextChangedListener(textWatcher);
        tvAddComplete.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition = position;
                mAdapter.notifyDataSetChanged();
                // Repeats the same height adjustment that initData makes after attaching the
                // adapter.
                Quicker.setViewGroupAutoHeight(listView);
            }
        });
    }

    @Override
    protected void initData() {
        foodTypeList = StringUtil.getFoodTypeList(true);
        listView.setAdapter(mAdapter);
        Quicker.setViewGroupAutoHeight(listView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                // The screen closes and returns a result only when all three inputs are present.
                if (checkDataValueable()) {
                    passbackData();
                    finish();
                }
                break;
        }
    }

    private void passbackData() {
        // No food code is set, so SelectFoodActivity keeps this food in its hand-added list and
        // its delete path leaves selectFoodMap alone.
        dlyrec_food_item food = new dlyrec_food_item();
        food.setFOOD_UNIT(getString(R.string.unit_g));
        food.setFOOD_NAME(etFood.getText().toString());
        food.setFIRST_TYPE_NAME(foodTypeList.get(selectPosition));
        Intent intent = new Intent();
        intent.putExtra("data", food);
        // The amount goes back as raw text; the field is only checked for being non-empty.
        intent.putExtra("id", etCount.getText().toString());
        setResult(RESULT_OK, intent);
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted, e.g. an empty name with
     * no type shows only the name message.
     */
    private boolean checkDataValueable() {
        boolean valueable = false;
        if (TextUtils.isEmpty(etFood.getText())) {
            ShowUtil.showToast(getString(R.string.tell_us_what_you_have_ate));
        } else if (TextUtils.isEmpty(etCount.getText())) {
            ShowUtil.showToast(getString(R.string.tell_us_how_much_you_have_ate));
        } else if (selectPosition == -1) {
            ShowUtil.showToast(getString(R.string.please_select_type));
        } else {
            valueable = true;
        }
        return valueable;
    }

}
