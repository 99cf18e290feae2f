/*
 * Turns a flat drug list into ListView rows for a pinned-section list. The constructor builds two
 * lists in step, drugExtendList and sectionList, adding a header row before each new pinyin
 * initial. getItemViewType reads sectionList, so headers use their own layout and stay pinned and
 * unclickable, while drug rows show name, measure and a check mark. The check mark is read from
 * the caller's selectDrugCodes list on each bind.
 */
package com.drabenia.etang.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.drabenia.etang.R;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.table.dlyrec_drug_item;
import com.drabenia.etang.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drug list of one category, grouped under pinned pinyin-initial headers (the drugs come sorted by
 * FIRST_ZH_CHAR). Rows are section headers (type 1, not clickable) and drugs (type 0) whose check
 * box is shown selected when the drug's code is in the shared selectDrugCodes list.
 * getDrugExtendList() runs parallel to the rows: entry i is the drug of row i, null for a header.
 */
public class SelectMedicineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private static final int TYPE_DRUG = 0;
    private static final int TYPE_SECTION = 1;

    /**
     * One entry per row: the drug, or null on a header row.
     */
    private List<DrugExtend> drugExtendList = new ArrayList<>();
    /**
     * Header text per row, null for a drug row.
     */
    private List<String> sectionList = new ArrayList<>();
    /**
     * Caller's list of chosen drug codes; only read here.
     */
    private ArrayList<String> selectDrugCodes;

    public SelectMedicineAdapter(List<dlyrec_drug_item> drugList, ArrayList<String> selectDrugCodes) {
        this.selectDrugCodes = selectDrugCodes;
        // The user id is read once and stamped on every DrugExtend built below.
        String userid = SharedPreferencesManager.getInstance().get("userid");
        String lastSection = null;
        for (dlyrec_drug_item item : drugList) {
            String section = item.getFIRST_ZH_CHAR();
            // A header is added only when the initial is non-empty and differs from the last one.
            // With initials A, A, B the rows are header A, drug, drug, header B, drug. A drug with
            // an empty initial gets no header and leaves lastSection as it was.
            if (!TextUtils.isEmpty(section) && !section.equals(lastSection)) {
                drugExtendList.add(null);
                sectionList.add(section);
                lastSection = section;
            }
            DrugExtend drugExtend = new DrugExtend();
            drugExtend.setDrugCode(item.getDRUG_CODE());
            drugExtend.setDrugName(item.getDRUG_NAME());
            drugExtend.setDrugUnit(item.getDRUG_UNIT());
            drugExtend.setDrugMeasure(item.getDRUG_MEASURE());
            drugExtend.setUserid(userid);
            drugExtendList.add(drugExtend);
            // Keeps sectionList the same length as drugExtendList, so a row index works in both.
            sectionList.add(null);
        }
    }

    public List<DrugExtend> getDrugExtendList() {
        return drugExtendList;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, so the ListView recycles header and drug rows apart and a header never
        // reuses a drug row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionList.get(position) != null ? TYPE_SECTION : TYPE_DRUG;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while scrolling.
        return viewType == TYPE_SECTION;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are not clickable; only drug rows are.
        return getItemViewType(position) == TYPE_DRUG;
    }

    @Override
    public int getCount() {
        return drugExtendList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a header row.
        return drugExtendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_SECTION) {
            if (convertView == null) {
                // A recycled header view already has the header layout, since recycling follows
                // the view type.
                convertView = View.inflate(parent.getContext(), R.layout.item_select_medicine_section, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_section)).setText(sectionList.get(position));
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_select_medicine, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.tvMeasure = (TextView) convertView.findViewById(R.id.tv_drug_measure);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrugExtend drugExtend = drugExtendList.get(position);
        holder.tvName.setText(drugExtend.getDrugName());
        // Shows "measure/unit", or just the unit when there is no measure, for example 0.5g/tablet
        // or tablet.
        holder.tvMeasure.setText(TextUtils.isEmpty(drugExtend.getDrugMeasure())
                ? drugExtend.getDrugUnit()
                : String.format("%s/%s", drugExtend.getDrugMeasure(), drugExtend.getDrugUnit()));
        // The activity flips setSelected on tap; the shared code list keeps it right on redraw.
        holder.cbCheck.setSelected(selectDrugCodes.contains(drugExtend.getDrugCode()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvMeasure;
        CheckBox cbCheck;
    }
}
