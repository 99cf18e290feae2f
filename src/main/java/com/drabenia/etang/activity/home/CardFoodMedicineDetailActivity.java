/*
 * Shows the latest medicine or food card, chosen by the type in the launching intent's bundle: 12
 * for medicine, 13 for food. initData binds an adapter to the shared datas list.
 * loadCardDataByType then stores the type in pageType, requests that card and, on the main thread,
 * fills the list, title, time and tip. The inner adapter reads the same pageType to cast each row
 * and format its name and dose. The right title button opens the history tabs with the type minus
 * 10.
 */
package com.drabenia.etang.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.FoodExtend;
import com.drabenia.etang.model.record.FoodRecord;
import com.drabenia.etang.model.record.MedicineRecord;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CardFoodMedicineDetailActivity extends BaseActivity {

    private TextView tvTime, tvTipContent;
    private ListView listView;

    private MyListAdapter mAdapter;
    /**
     * Raw list shared by reference with mAdapter. The handler clears and refills it with
     * DrugExtend items for type 12 or FoodExtend items for type 13, then notifies the adapter.
     */
    private List datas;

    /**
     * Card type read from the bundle. It stays 0 when no bundle arrives, because then
     * loadCardDataByType does nothing.
     */
    private int pageType;  // 首页type

    @Override
    public int getLayoutView() {
        return R.layout.activity_card_food_detail;
    }

    @Override
    protected void initView() {
        tvTime = (TextView) findView(R.id.tv_time);
        tvTipContent = (TextView) findView(R.id.tv_tip_content);
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void clickRight() {
        Bundle bundle = new Bundle();
        // Maps the card type to a history tab type: 12 gives 2 and 13 gives 3.
        bundle.putInt("type", pageType - 10);
        gotoActivity(this, HistoryTabActivity.class, bundle);
    }

    @Override
    protected void initData() {
        datas = new ArrayList();
        mAdapter = new MyListAdapter(datas);
        listView.setAdapter(mAdapter);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        loadCardDataByType(bundle);
    }

    private void loadCardDataByType(Bundle bundle) {
        // With no bundle, no request is made, and the list stays empty.
        if (bundle != null) {
            // cardType 服药 12  饮食 13
            pageType = bundle.getInt("type");
            Observable<BaseResponser> obs = homeRestService.getCardDetail(spm.get("userid"), pageType);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                        @Override
                        protected void handleResponser(BaseResponser baseResponser) {
                            if (Quicker.somethingHappened(baseResponser, CardFoodMedicineDetailActivity.this.getActivity()))
                                return;
                            Map<String, Object> data = (Map<String, Object>) baseResponser.getData();
                            // Clears the list before refilling it so repeated responses do not
                            // stack rows. A type other than 12 or 13 leaves the list empty but
                            // still sets the tip.
                            datas.clear();
                            switch (pageType) {
                                case 12: // 服药
                                    MedicineRecord medicineRecord = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(data), MedicineRecord.class);
                                    datas.addAll(medicineRecord.getDrugs());
                                    // Meal codes are offset by 10, so the code minus 10 indexes
                                    // the meal label list; for example, code 11 reads entry 1. The
                                    // food branch does the same.
                                    tvTitle.setText((String) StringUtil.getMedicineMealWhichList().get(medicineRecord.getMealsTimes() - 10)
                                            + getString(R.string.use_medicine));
                                    tvTime.setText(DateUtil.getFullTime(medicineRecord.recordTime));
                                    break;
                                case 13:  // 饮食
                                    FoodRecord foodRecord = com.alibaba.fastjson.JSON.parseObject(com.alibaba.fastjson.JSON.toJSONString(data), FoodRecord.class);
                                    datas.addAll(foodRecord.getDietFoods());
                                    tvTitle.setText((CharSequence) StringUtil.getFoodMealWhichList().get(foodRecord.getMealsTimes() - 10));
                                    tvTime.setText(DateUtil.getFullTime(foodRecord.recordTime));
                                    break;
                            }

                            tvTipContent.setText((CharSequence) ((Map<String, Object>) data.get("recordTip")).get("text"));
                            mAdapter.notifyDataSetChanged();
                            // Runs after notifyDataSetChanged so that the height Quicker works out
                            // covers the new rows.
                            Quicker.setViewGroupAutoHeight(listView);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Non-static inner adapter. It reads the activity's pageType to decide how to cast and show
     * each item. getView casts items itself, so T does not govern the row type.
     */
    class MyListAdapter<T> extends BaseAdapter {
        private List<T> datas;

        public MyListAdapter(List<T> datas) {
            this.datas = datas;
        }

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
            // Inflates a row only when none is recycled. The child views are looked up on every
            // call. The check icon and the name padding are set each time because recycled rows
            // keep their earlier state.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_medicine_box_item, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvDose = (TextView) convertView.findViewById(R.id.tv_unit);
            ImageView ivChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
            ivChecked.setVisibility(View.GONE);
            tvName.setPadding(Quicker.dp2px(parent.getContext(), 16), 0, 0, 0);

            switch (pageType) {
                case 12: // drug
                    DrugExtend drug = (DrugExtend) datas.get(position);
                    // With no measure, the name shows the drug name and unit. With a measure, it
                    // shows the name, the measure, a slash and the unit.
                    if (TextUtils.isEmpty(drug.getDrugMeasure())) { // 没有规格
                        tvName.setText(String.format("%s%s", drug.getDrugName(), drug.getDrugUnit()));
                    } else {
                        tvName.setText(String.format("%s%s/%s", drug.getDrugName(), drug.getDrugMeasure(), drug.getDrugUnit()));
                    }

                    String count = drug.getDrugCount();
                    // Counts containing ".5" or ".25", or any other fraction, are shown as given.
                    // Whole counts are parsed and shown as an int, so "2.0" shows as "2". A
                    // non-numeric count throws NumberFormatException.
                    if (count.contains(".5") || count.contains(".25") || Float.parseFloat(count) % 1 != 0) { // 带0.5 或 0.25的
                        tvDose.setText(String.format("%s%s", drug.getDrugCount(), drug.getDrugUnit()));
                    } else {
                        tvDose.setText(String.format("%s%s", (int) Float.parseFloat(drug.getDrugCount()), drug.getDrugUnit()));
                    }

                    break;
                case 13: // food
                    FoodExtend food = (FoodExtend) datas.get(position);
                    tvName.setText(food.getFoodName());
                    // Food counts are always truncated to an int, so "1.5" shows as 1 followed by
                    // the unit. A non-numeric count throws NumberFormatException.
                    tvDose.setText(String.format("%s%s", (int) Float.parseFloat(food.getFoodCount()), food.getFoodUnit()));
                    break;

            }

            return convertView;
        }
    }
}
