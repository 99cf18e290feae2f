/*
 * Searches the local LitePal tables for drugs or foods, chosen by the bundle "type", and hands the
 * picked row back to the caller as an activity result. The keyboard's search action runs doSearch,
 * which refills the shared resultList that the adapter reads. A tap on a drug returns it at once.
 * A tap on a food first opens a gram picker and returns the food with the chosen amount. initData
 * creates resultList before the adapter is attached, because getCount reads it.
 */
package com.drabenia.etang.common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.model.table.dlyrec_drug_item;
import com.drabenia.etang.model.table.dlyrec_food_item;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.dialog.OnePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 药品或食物搜索
 */
public class CommonSearchActivity extends BaseActivity{

    public static final int TYPE_MEDICINE = 1;
    public static final int TYPE_FOOD = 2;
    public static final int TYPE_KNOWN = 3;

    private EditText etSearch;
    private ListView listView;

    private int pageType;
    /**
     * This raw list holds drug items or food items, depending on pageType; the adapter and the
     * click handlers cast each element by that same type.
     */
    private List resultList;

    @Override
    public int getLayoutView() {
        return R.layout.activity_common_search;
    }

    @Override
    protected void initView() {
        etSearch = (EditText) findView(R.id.et_search);
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    protected void initEvent() {
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query; returning true consumes it, while other
                // actions return false and keep the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are handled only for the drug and food types; any other type ignores them.
                switch (pageType) {
                    case TYPE_MEDICINE:
                        passbackMedicine(position);
                        break;
                    case TYPE_FOOD:
                        showUnitDialog(position);
                        break;
                }
            }
        });
    }

    private void showUnitDialog(int position) {
        final dlyrec_food_item foodItem = (dlyrec_food_item) resultList.get(position);
        String foodUnit = foodItem.getFOOD_UNIT();
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.select_g));
        builder.setUnitText(foodUnit);
        final ArrayList<String> displayValues = StringUtil.getStringList(50, 500, 25);
        builder.setDisplayValues(displayValues);
        // When the food's unit equals the gram string, the picker starts on "150", otherwise on
        // "200"; indexOf gives -1 if that string is not in the list.
        builder.setInitValue(getString(R.string.unit_g).equals(foodUnit) ? displayValues.indexOf("150") : displayValues.indexOf("200"));
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read when the button is pressed, so the returned amount is the one
                // the user scrolled to.
                String selectCount = displayValues.get(builder.getSelectedIndex());
                passBackFood(foodItem, selectCount);
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
    }

    private void doSearch() {
        // Clearing first means a search that finds nothing leaves an empty list rather than the
        // previous results.
        resultList.clear();
        // Keep the list in sync with the cleared data even if nothing is found
        mAdapter.notifyDataSetChanged();
        switch (pageType) {
            case TYPE_MEDICINE:
                // Drugs match on either the first-letter column or the name, and the same "%text%"
                // argument binds both placeholders. Typing "ab" gives "%ab%" for each, while empty
                // input gives "%%", which matches every row.
                String medicineSearchSql = "FIRST_ZH_CHAR like ? or DRUG_NAME like ?";
                String medicineSearchCondition = "%" + etSearch.getText() + "%";
                List<dlyrec_drug_item> drugItems = DataSupport.where(medicineSearchSql, medicineSearchCondition, medicineSearchCondition).find(dlyrec_drug_item.class);
                if (drugItems != null && !drugItems.isEmpty()) {
                    resultList.addAll(drugItems);
                } else {
                    ShowUtil.showToast(getString(R.string.not_found_data));
                    // Returning early skips hiding the keyboard, so the user can retype straight
                    // away after the toast.
                    return;
                }
                break;
            case TYPE_FOOD:
                String foodSearchSql = "FOOD_NAME like ?";
                String foodSearchCondition = "%" + etSearch.getText() + "%";
                List<dlyrec_food_item> foodItems = DataSupport.where(foodSearchSql, foodSearchCondition).find(dlyrec_food_item.class);
                if (foodItems != null && !foodItems.isEmpty()) {
                    resultList.addAll(foodItems);
                } else {
                    ShowUtil.showToast(getString(R.string.not_found_food));
                    return;
                }
                break;
        }
        mAdapter.notifyDataSetChanged();
        // The keyboard is hidden only once results exist, so the list below is visible.
        Quicker.hideInputKeyboard(this);
    }

    @Override
    protected void initData() {
        ConfirmPageType();
        resultList = new ArrayList();
        listView.setAdapter(mAdapter);
    }

    private void ConfirmPageType() {
        // Reads the page type from the bundle the caller supplies; a missing key yields 0, which
        // sets no title.
        pageType = getIntent().getBundleExtra("bundle").getInt("type");

        switch (pageType) {
            case TYPE_MEDICINE:
                tvTitle.setText(getString(R.string.search_medicine));
                break;
            case TYPE_FOOD:
                tvTitle.setText(getString(R.string.search_food));
                break;
        }
    }

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_medicine_box_item, null);
                holder = new ViewHolder();
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_checked);
                // The row layout is shared with a checkable list, so the check icon is hidden and
                // the name gets a 16 dp left padding in its place.
                holder.ivCheck.setVisibility(View.GONE);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvName.setPadding(Quicker.dp2px(parent.getContext(), 16), 0, 0, 0);
                holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            switch (pageType) {
                case TYPE_MEDICINE:
                    dlyrec_drug_item drugItem = (dlyrec_drug_item) resultList.get(position);
                    holder.tvName.setText(drugItem.getDRUG_NAME());
                    // Drug rows show "measure/unit" when a measure exists, for example measure
                    // "10mg" and unit "tablet" give "10mg/tablet"; otherwise they show just the
                    // unit.
                    if (TextUtils.isEmpty(drugItem.getDRUG_MEASURE())) {
                        holder.tvUnit.setText(drugItem.getDRUG_UNIT());
                    } else {
                        holder.tvUnit.setText(String.format("%s/%s", drugItem.getDRUG_MEASURE(), drugItem.getDRUG_UNIT()));
                    }
                    break;
                case TYPE_FOOD:
                    dlyrec_food_item foodItem = (dlyrec_food_item) resultList.get(position);
                    // Food rows set only the name.
                    holder.tvName.setText(foodItem.getFOOD_NAME());
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView ivCheck;
            TextView tvName;
            TextView tvUnit;
        }
    };

    private void passbackMedicine(int pos) {
        Intent intent = new Intent();
        // The caller reads the chosen drug row under "data".
        intent.putExtra("data", (dlyrec_drug_item) resultList.get(pos));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void passBackFood(dlyrec_food_item foodItem, String count) {
        Intent intent = new Intent();
        intent.putExtra("data", foodItem);
        // The chosen gram amount goes back as a String under "id", beside the food row under
        // "data".
        intent.putExtra("id", count);
        setResult(RESULT_OK, intent);
        finish();
    }
}
