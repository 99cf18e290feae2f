/*
 * Lets the user choose drugs from their medicine box and set a dose for each, then returns that
 * choice to the caller. drugExtendList holds every drug in the box and is reloaded from the server
 * on each onStart. Drugs returned by SelectMedicineActivity are merged into it. The selection is
 * kept in two lists: the codes and the matching DrugExtend entries. Both come in through the "id"
 * and "data" bundle keys and go back under the same keys in clickRight. A tap opens a dose picker
 * and a long press confirms deletion. Deletion removes the drug locally only after the server call
 * succeeds. The adapter draws each row's check mark and dose from the two selection lists.
 */
package com.drabenia.etang.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.dialog.ConfirmDialog;
import com.drabenia.etang.view.dialog.OnePickerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MedicineBoxActivity extends BaseActivity {

    /**
     * Every drug in the box. The adapter reads it, and the server fetch, picker results and
     * deletions change it.
     */
    private ArrayList<DrugExtend> drugExtendList;

    private ListView listView;
    private TextView tvEmptyNotice;
    private ImageView ivAdd;

    private static final int REQUEST_CODE_SELECT_MEDICINE = 11;

    /**
     * Codes of the selected drugs. Membership decides the check mark and which way toggleItemCheck
     * flips.
     */
    private ArrayList<String> selectMedicineCodes;
    /**
     * Selected entries, kept in step with selectMedicineCodes. The dose label on each row is read
     * from here.
     */
    private ArrayList<DrugExtend> selectDrugExtendList;

    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return drugExtendList.size();
        }

        @Override
        public Object getItem(int position) {
            return drugExtendList.get(position);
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
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_unit);
                // Width and colour are set only when a row is inflated; recycled rows keep them.
                holder.tvUnit.setLayoutParams(new LinearLayout.LayoutParams(Quicker.dp2px(parent.getContext(), 90), LinearLayout.LayoutParams.MATCH_PARENT));
                holder.tvUnit.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.tvUnit.setTextColor(getResources().getColor(R.color.color_blue_4FA7F3));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DrugExtend drugExtend = drugExtendList.get(position);
            // Checked state is matched by drug code, not by object identity.
            holder.ivCheck.setSelected(selectMedicineCodes.contains(drugExtend.getDrugCode()));
            // With no measure the label is "name unit"; otherwise it is "name measure/unit", e.g.
            // name A, measure 0.5g, unit 片 gives "A 0.5g/片".
            if (TextUtils.isEmpty(drugExtend.getDrugMeasure())) {
                holder.tvName.setText(String.format("%s %s", drugExtend.getDrugName(), drugExtend.getDrugUnit()));
            } else {
                holder.tvName.setText(String.format("%s %s/%s", drugExtend.getDrugName(), drugExtend.getDrugMeasure(), drugExtend.getDrugUnit()));
            }
            holder.tvUnit.setText(getString(R.string.select_dose));
            // Starts from the "select dose" text and is replaced by count plus unit for each
            // selected entry with the same code, e.g. count "2" and unit "片" give "2片". If several
            // entries match, the last one wins.
            ListIterator<DrugExtend> iterator = selectDrugExtendList.listIterator();
            while (iterator.hasNext()) {
                DrugExtend data = iterator.next();
                if (data.getDrugCode().equals(drugExtend.getDrugCode())) {
                    holder.tvUnit.setText(String.format("%s%s", data.getDrugCount(), data.getDrugUnit()));
                }
            }

            return convertView;
        }

        class ViewHolder {
            ImageView ivCheck;
            TextView tvUnit;
            TextView tvName;
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_my_medicine_box;
    }

    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.listview);
        ivAdd = (ImageView) findView(R.id.iv_add);
        tvEmptyNotice = (TextView) findView(R.id.tv_empty_notice);

    }

    @Override
    protected void initEvent() {
        ivAdd.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showSelectDoseDialog(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showConfirmDialog(position);
                return true;
            }
        });
    }

    public void showSelectDoseDialog(final int position) {
        String unit = drugExtendList.get(position).getDrugUnit();
        String count = drugExtendList.get(position).getDrugCount();
        final ArrayList<String> unitList;
        final OnePickerDialog.Builder builder = new OnePickerDialog.Builder(this);
        builder.setTitleText(getString(R.string.select_dose));
        builder.setUnitText(unit);
        unitList = StringUtil.getUnitList(unit);
        // With no stored count, the start index comes from StringUtil's default for the unit.
        // Otherwise it is the count's position in unitList, which is -1 if that count is not in
        // the list.
        builder.setInitValue(TextUtils.isEmpty(count) ? StringUtil.getUnitInitValueIndex(unitList, unit) : unitList.indexOf(count));
        builder.setDisplayValues(unitList);

        builder.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen dose is stored on the row's drug. An already selected drug is removed
                // and added again, which moves it to the end of the selected list. An unselected
                // drug becomes selected.
                String dose = unitList.get(builder.getSelectedIndex());
                drugExtendList.get(position).setDrugCount(dose);
                if (selectMedicineCodes.contains(drugExtendList.get(position).getDrugCode())) {
                    selectDrugExtendList.remove(drugExtendList.get(position));
                    selectDrugExtendList.add(drugExtendList.get(position));
                    mAdapter.notifyDataSetChanged();
                } else {
                    toggleItemCheck(position);
                }
            }
        });
        builder.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears the dose and unselects the drug if it was selected; otherwise it
                // only redraws.
                drugExtendList.get(position).setDrugCount(null);
                if (selectMedicineCodes.contains(drugExtendList.get(position).getDrugCode())) {
                    toggleItemCheck(position);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Flips membership in both selection lists together so they stay in step, then redraws.
     */
    public void toggleItemCheck(int position) {
        if (selectMedicineCodes.contains(drugExtendList.get(position).getDrugCode())) {
            selectMedicineCodes.remove(drugExtendList.get(position).getDrugCode());
            selectDrugExtendList.remove(drugExtendList.get(position));
        } else {
            selectMedicineCodes.add(drugExtendList.get(position).getDrugCode());
            selectDrugExtendList.add(drugExtendList.get(position));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        drugExtendList = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The caller must supply the "bundle" extra. "id" and "data" are optional and fall back to
        // empty lists.
        if (bundle.getSerializable("id") != null) {
            selectMedicineCodes = (ArrayList<String>) bundle.getSerializable("id");
        } else {
            selectMedicineCodes = new ArrayList<>();
        }
        if (bundle.getSerializable("data") != null) {
            selectDrugExtendList = (ArrayList<DrugExtend>) bundle.getSerializable("data");
        } else {
            selectDrugExtendList = new ArrayList<>();
        }
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the server's list replaces the local rows whenever the response
        // arrives.
        Observable<BaseResponser<ArrayList<DrugExtend>>> obs = recordRestService.getDrugBoxDrugList(spm.get("userid"));
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser<ArrayList<DrugExtend>>>(getActivity()) {
            @Override
            public void handleResponser(BaseResponser<ArrayList<DrugExtend>> responser) {
                if (!Quicker.somethingHappened(responser, getActivity())) {
                    // Clear followed by addAll keeps the same list instance the adapter reads.
                    // refreshAdapter also updates the empty notice.
                    drugExtendList.clear();
                    drugExtendList.addAll(responser.getData());
                    refreshAdapter();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_MEDICINE:
                    ArrayList<DrugExtend> returnMedicineList = (ArrayList<DrugExtend>) data.getSerializableExtra("data");
                    // Merges by equality: a returned drug that is not listed is added, and one
                    // already listed is removed.
                    for (DrugExtend medicine : returnMedicineList) {
                        if (!drugExtendList.contains(medicine)) {
                            drugExtendList.add(medicine);
                        } else {
                            drugExtendList.remove(medicine);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void clickRight() {
        // Returns the selection under the same keys it was received with, so the caller can reopen
        // the screen in the same state.
        Intent intent = new Intent();
        intent.putExtra("id", selectMedicineCodes);
        intent.putExtra("data", selectDrugExtendList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add:
                Bundle bundle = new Bundle();
                // The codes of all listed drugs go to the selector.
                bundle.putSerializable("id", getCodeList());
                gotoActivity(this, SelectMedicineActivity.class, bundle, REQUEST_CODE_SELECT_MEDICINE);
                break;
        }
    }


    private void showConfirmDialog(final int position) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_to_delete_this_item));
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                postDeleteDrug(position);
            }
        });
        builder.create().show();
    }

    private void postDeleteDrug(final int position) {

        // The drug is the one at the position when the dialog opened. After the server confirms,
        // its code is unchecked and its row removed.
        final DrugExtend drug = drugExtendList.get(position);
        // The server deletes by the drug's pid.
        Observable<BaseResponser> obs = recordRestService.deleteDrugFromBox(drug.getPid());
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
            @Override
            public void handleResponser(BaseResponser responser) {
                if (!Quicker.somethingHappened(responser, getActivity())) {
                    String code = drug.getDrugCode();
                    selectMedicineCodes.remove(code);
                    // Removes every selected entry with this code through the iterator, so the
                    // list is never changed mid-loop by a direct remove.
                    ListIterator<DrugExtend> iterator = selectDrugExtendList.listIterator();
                    while (iterator.hasNext()) {
                        if (code.equals(iterator.next().getDrugCode())) {
                            iterator.remove();
                        }
                    }
                    drugExtendList.remove(drug);
                    refreshAdapter();
                }
            }
        });
    }

    /**
     * Redraws the rows and shows the empty notice only when no drugs remain.
     */
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
        tvEmptyNotice.setVisibility(drugExtendList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the codes of all listed drugs in list order, keeping duplicates.
     */
    public Serializable getCodeList() {
        ArrayList<String> list = new ArrayList<>();
        for (DrugExtend data : drugExtendList) {
            list.add(data.getDrugCode());
        }
        return list;
    }
}
