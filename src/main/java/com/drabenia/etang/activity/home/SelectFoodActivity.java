/*
 * Lets the user pick foods from the dlyrec_food_item table, grouped by first type name, choose an
 * amount for each, and hand the whole selection back to the launching screen. Picked table foods
 * live in selectFoodMap (food code to dose text) and hand-entered foods in foodExtendHandAddList;
 * both arrive in the intent's "bundle" extra and go back through setResult under the same keys
 * "id" and "data". Tapping a food opens a picker dialog that adds, updates or removes its map
 * entry, while the search and by-hand screens each add one food through onActivityResult. A bottom
 * sheet lists both collections together with delete buttons, and refreshBottomShow keeps the count
 * and the complete button in step after every change.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.common.CommonSearchActivity;
import com.drabenia.etang.model.FoodExtend;
import com.drabenia.etang.model.table.dlyrec_food_item;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.SerializableMap;
import com.drabenia.etang.view.dialog.OnePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

public class SelectFoodActivity extends BaseActivity {
    /**
     * Request codes tell onActivityResult which child screen returned: the by-hand entry screen or
     * the common search screen.
     */
    private final static int REQUESTCODE_HAND_SELECT = 1;
    private final static int REQUESTCODE_SEARCH_FOOD = 2;
    private BottomSheetLayout bottomSheetLayout;
    private LinearLayout llSearch;
    private LinearLayout llContainer;
    private TextView tvSelectCount;
    private TextView tvComplete;
    private ExpandableListView expandableListView;
    /**
     * Group titles; a group position indexes this list, and that group's foods are queried from
     * the table by the title string.
     */
    private List<String> typeList;
    /**
     * Keys are food codes and values are dose strings from the picker or search screen; a food
     * whose code is a key is drawn as checked.
     */
    private Map<String, String> selectFoodMap;
    /** 列表显示的数据源 */
    private ArrayList<FoodExtend> foodExtendList;
    /** 手动添加的食物 */
    private ArrayList<FoodExtend> foodExtendHandAddList;
    /** 食物类型的集合 */
    private List<String> foodTypeList;

    /**
     * Children are never cached: every count, child or child-view call runs a fresh table query
     * for the group's type name, so new rows show after the next refresh.
     */
    protected BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

        @Override
        public int getChildrenCount(int groupPosition) {
            return getChildList(groupPosition) == null ? 0 : getChildList(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return typeList.get(groupPosition);
        }

        @Override
        public dlyrec_food_item getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition) == null ? null : getChildItem(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_food_group_item, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            tvName.setText(typeList.get(groupPosition));
            // The arrow follows the expanded state that the list passes in, so the onGroupExpand
            // handler's collapses are reflected on redraw.
            ivArrow.setImageResource(isExpanded ? R.drawable.arrow_bottom : R.drawable.arrow_right);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_food_item, null);
                viewHolder = new ViewHolder();
                viewHolder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
                // The colour is set only when the row is inflated, because recycled rows keep it.
                viewHolder.tvUnit.setTextColor(getResources().getColor(R.color.color_blue_4FA7F3));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            dlyrec_food_item foodItem = getChildItem(groupPosition, childPosition);
            // Checked state is shown with setSelected rather than setChecked, matching
            // toggleIvCheck and the dialog, which also use the selected state.
            viewHolder.cbCheck.setSelected(selectFoodMap.containsKey(foodItem.getFOOD_CODE()));
            viewHolder.tvName.setText(foodItem.getFOOD_NAME());
            // A selected food shows its stored dose followed by the item's unit, e.g. dose "150"
            // shows as 150 plus the unit; an unselected one shows the select_g prompt.
            if (selectFoodMap.containsKey(foodItem.getFOOD_CODE())) {
                viewHolder.tvUnit.setText(selectFoodMap.get(foodItem.getFOOD_CODE()) + foodItem.getFOOD_UNIT());
            } else {
                viewHolder.tvUnit.setText(getString(R.string.select_g));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            CheckBox cbCheck;
            TextView tvName;
            TextView tvUnit;
        }

        @Override
        public int getGroupCount() {
            return typeList.size();
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_select_food;
    }

    @Override
    protected void initView() {
        bottomSheetLayout = (BottomSheetLayout) findView(R.id.bottom_sheet_layout);
        llSearch = (LinearLayout) findView(R.id.ll_search);
        llContainer = (LinearLayout) findView(R.id.ll_container);
        tvSelectCount = (TextView) findView(R.id.tv_count);
        tvSelectCount = (TextView) findView(R.id.tv_count);
        tvComplete = (TextView) findView(R.id.tv_complete);
        expandableListView = (ExpandableListView) findView(R.id.expand_listview);
    }

    @Override
    protected void initEvent() {
        llContainer.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        llSearch.setOnClickListener(this);
        // Expanding a group collapses all the others, so at most one group is open at a time.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning true consumes the click after the amount dialog is opened.
                showAmountSelectDialog(v, groupPosition, childPosition);
                return true;
            }
        });
    }

    /**
     * Works directly on the clicked row's views, so the label and checkbox change at once without
     * a full adapter refresh.
     */
    private void showAmountSelectDialog(View v, int groupPosition, int childPosition) {
        final TextView tvUnit = (TextView) v.findViewById(R.id.tv_unit);
        final CheckBox cbCheck = (CheckBox) v.findViewById(R.id.cb_check);
        final dlyrec_food_item foodItem = getChildItem(groupPosition, childPosition);
        String foodUnit = foodItem.getFOOD_UNIT();
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.select_g));
        builder.setUnitText(foodUnit);
        final ArrayList<String> displayValues = StringUtil.getStringList(50, 500, 25);
        builder.setDisplayValues(displayValues);
        // The picker starts on "150" when the food's unit equals the unit_g string and on "200"
        // otherwise; indexOf gives -1 if that text is not among the values.
        builder.setInitValue(getString(R.string.unit_g).equals(foodUnit) ? displayValues.indexOf("150") : displayValues.indexOf("200"));
        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectUnit = displayValues.get(builder.getSelectedIndex());
                tvUnit.setText(selectUnit + foodItem.getFOOD_UNIT());
                // An already-selected food only has its dose replaced, which leaves the count
                // unchanged, so the bottom bar is refreshed only when toggleIvCheck adds a new
                // entry.
                if (selectFoodMap.containsKey(foodItem.getFOOD_CODE())) {
                    selectFoodMap.put(foodItem.getFOOD_CODE(), selectUnit);
                } else {
                    toggleIvCheck(cbCheck, foodItem, selectUnit);
                    refreshBottomShow();
                }
            }
        });
        builder.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the label and, if the food was selected, deselects it and removes
                // it from the map; cancelling on an unselected food changes nothing else.
                tvUnit.setText(getString(R.string.select_g));
                if (selectFoodMap.containsKey(foodItem.getFOOD_CODE())) {
                    toggleIvCheck(cbCheck, foodItem, null);
                    refreshBottomShow();
                }
            }
        });
        builder.create().show();

    }

    /**
     * The count is map entries plus hand-added foods; e.g. 2 picked plus 1 hand-added shows 3 with
     * the green, 17sp, enabled button, while 0 shows the gray 15sp disabled please_select button.
     */
    public void refreshBottomShow() {
        int size = selectFoodMap.size() + foodExtendHandAddList.size();
        tvSelectCount.setText(String.format("已选择%s种", size));
        tvComplete.setBackgroundResource(size == 0 ? R.color.color_gray_555C66 : R.color.color_green_77C117);
        tvComplete.setText(size == 0 ? getString(R.string.please_select) : getString(R.string.select_ok));
        tvComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, size == 0 ? 15 : 17);
        tvComplete.setEnabled(size != 0);
    }


    /**
     * Rebuilds the shared display list in place: one FoodExtend per map key, looked up by code in
     * the table and paired with its dose, in the map's iteration order, followed by all hand-added
     * foods.
     */
    private ArrayList<FoodExtend> getSelectFoodExtends() {
        foodExtendList.clear();
        Set<String> codes = selectFoodMap.keySet();
        for (Iterator<String> iterator = codes.iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            foodExtendList.add(new FoodExtend(getFoodByCode(next), selectFoodMap.get(next)));
        }
        foodExtendList.addAll(foodExtendHandAddList);
        return foodExtendList;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing here makes the bottom bar match both collections each time the screen comes
        // back into view.
        refreshBottomShow();
    }

    @Override
    public void clickRight() {
        super.clickRight();
        // The right-hand action opens manual entry; its result lands in the
        // REQUESTCODE_HAND_SELECT branch below.
        gotoActivity(this, SelectFoodByHandActivity.class, null, REQUESTCODE_HAND_SELECT);
    }

    @Override
    protected void initData() {
        // Expects a "bundle" extra holding a SerializableMap under "id" and a FoodExtend list
        // under "data"; a null map or list inside is replaced with an empty one.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        selectFoodMap = ((SerializableMap) bundle.getSerializable("id")).getMap();
        foodExtendHandAddList = (ArrayList<FoodExtend>) bundle.getSerializable("data");
        if (selectFoodMap == null) {
            selectFoodMap = new HashMap<>();
        }
        if (foodExtendHandAddList == null) {
            foodExtendHandAddList = new ArrayList<>();
        }
        this.typeList = StringUtil.getFoodTypeList(false);
        this.foodExtendList = new ArrayList<>();
        // The adapter is attached last because its getGroupCount reads typeList, which must
        // already be assigned.
        expandableListView.setAdapter(mAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled child screen, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_HAND_SELECT) {
                dlyrec_food_item item = (dlyrec_food_item) data.getSerializableExtra("data");
                String dose = data.getStringExtra("id");
                // Hand-entered foods carry no food code, so they go to the separate list rather
                // than the code-keyed map.
                foodExtendHandAddList.add(new FoodExtend(item, dose));
                refreshBottomShow();
            }
            if (requestCode == REQUESTCODE_SEARCH_FOOD) {
                dlyrec_food_item item = (dlyrec_food_item) data.getSerializableExtra("data");
                String dose = data.getStringExtra("id");
                // Keyed by code, so picking a food already in the map only replaces its dose and
                // does not raise the count; the adapter is notified so the checkbox and label
                // redraw.
                selectFoodMap.put(item.getFOOD_CODE(), dose);
                mAdapter.notifyDataSetChanged();
                refreshBottomShow();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                Bundle bundle = new Bundle();
                bundle.putInt("type",2);
                gotoActivity(this, CommonSearchActivity.class, bundle, REQUESTCODE_SEARCH_FOOD);
                break;
            case R.id.ll_container:
                toggleShowSelectList();
                break;
            case R.id.tv_complete:
                // Checks isEnabled because refreshBottomShow disables the button when nothing is
                // selected.
                if (tvComplete.isEnabled()) {
                    passbackData();
                    finish();
                }
                break;
        }
    }

    /**
     * Flips the row's selected state and the food's map membership together; unit is stored only
     * when adding, which is why the cancel path can pass null.
     */
    private void toggleIvCheck(CheckBox cbCheck, dlyrec_food_item item, String unit) {
        cbCheck.setSelected(!cbCheck.isSelected());
        String foodCode = item.getFOOD_CODE();
        if (selectFoodMap.containsKey(foodCode)) {
            selectFoodMap.remove(foodCode);
        } else {
            selectFoodMap.put(foodCode, unit);
        }
    }

    /**
     * Uses the same "id" and "data" keys that initData reads, so the caller can feed the result
     * straight back in next time.
     */
    private void passbackData() {
        Intent intent = new Intent();
        intent.putExtra("id", new SerializableMap(selectFoodMap));
        intent.putExtra("data", foodExtendHandAddList);
        setResult(RESULT_OK, intent);
    }

    /**
     * The sheet view is built anew on every open, so it always lists the current selection.
     */
    private void toggleShowSelectList() {
        if (bottomSheetLayout.isSheetShowing()) {
            bottomSheetLayout.dismissSheet();
        } else {
            bottomSheetLayout.showWithSheetView(creatListView());
        }
    }

    private ListView creatListView() {
        ListView listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        foodExtendList = getSelectFoodExtends();
        listView.setAdapter(creatAdapter());
        return listView;
    }

    private ListAdapter creatAdapter() {
        return new BaseAdapter() {

            @Override
            public int getCount() {
                return foodExtendList.size();
            }

            @Override
            public Object getItem(int position) {
                return foodExtendList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(SelectFoodActivity.this, R.layout.view_select_food_item, null);
                }
                TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
                ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                final FoodExtend foodExtend = foodExtendList.get(position);
                tvName.setText(foodExtend.food.getFOOD_NAME() + foodExtend.dose + foodExtend.food.getFOOD_UNIT());
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the entry from the display list and the hand list; only foods
                        // with a non-empty code are also taken out of the map, with the expandable
                        // list refreshed so the checkbox clears.
                        foodExtendList.remove(foodExtend);
                        // The shown FoodExtend is the same object that addAll copied from the hand
                        // list, so this removal finds hand-added entries.
                        foodExtendHandAddList.remove(foodExtend);
                        if (!TextUtils.isEmpty(foodExtend.food.getFOOD_CODE())) {
                            selectFoodMap.remove(foodExtend.food.getFOOD_CODE());
                            mAdapter.notifyDataSetChanged();
                        }
                        // Both the sheet list and the bottom bar are refreshed so the count drops
                        // right after a delete.
                        notifyDataSetChanged();
                        refreshBottomShow();
                    }
                });
                return convertView;
            }
        };
    }

    /**
     * Returns the first row with this food code; the get(0) call needs at least one matching row.
     */
    private dlyrec_food_item getFoodByCode(String next) {
        return DataSupport.where("FOOD_CODE=?", next).find(dlyrec_food_item.class).get(0);
    }

    private dlyrec_food_item getChildItem(int groupPosition, int childPosition) {
        List<dlyrec_food_item> foodList = getChildList(groupPosition);
        return foodList == null ? null : foodList.get(childPosition);
    }

    /**
     * Runs a new table query on every call, filtering by the group's first type name.
     */
    private List<dlyrec_food_item> getChildList(int groupPosition) {
        return DataSupport.where("FIRST_TYPE_NAME=?", typeList.get(groupPosition)).find(dlyrec_food_item.class);
    }

}
