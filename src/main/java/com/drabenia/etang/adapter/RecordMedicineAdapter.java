package com.drabenia.etang.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.util.Quicker;

import java.util.ArrayList;

/**
 * Chosen drugs of a record or reminder. Each row shows the drug with its measure, an input for the
 * dose (written straight into the drug's drugCount) with the drug's unit, and a delete action.
 * Delete removes the drug and its code from the caller's two lists, which this adapter shares.
 * The ListView sits inside a ScrollView, so its height is fitted to the rows on every change.
 */
public class RecordMedicineAdapter extends BaseAdapter {
    private ArrayList<String> selectMedicineCodes;
    private ArrayList<DrugExtend> medicineList;
    private ListView listView;

    public RecordMedicineAdapter(ArrayList<String> selectMedicineCodes, ArrayList<DrugExtend> medicineList, ListView listView) {
        this.selectMedicineCodes = selectMedicineCodes;
        this.medicineList = medicineList;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return medicineList.size();
    }

    @Override
    public Object getItem(int position) {
        return medicineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Quicker.setViewGroupAutoHeight(listView);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_record_medicine, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.tvMeasure = (TextView) convertView.findViewById(R.id.tv_drug_measure);
            holder.etCount = (EditText) convertView.findViewById(R.id.et_drug_count);
            holder.tvUnit = (TextView) convertView.findViewById(R.id.tv_drug_unit);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            // One watcher per row view; it writes to whichever drug the row shows at the time.
            holder.etCount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.drug != null) {
                        holder.drug.setDrugCount(s.toString().trim());
                    }
                }
            });
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrugExtend drug = holder.drug;
                    medicineList.remove(drug);
                    selectMedicineCodes.remove(drug.getDrugCode());
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DrugExtend drug = medicineList.get(position);
        // Cleared first so filling the input below does not write into the previous drug.
        holder.drug = null;
        holder.tvName.setText(drug.getDrugName());
        holder.tvMeasure.setText(drug.getDrugMeasure());
        holder.tvMeasure.setVisibility(TextUtils.isEmpty(drug.getDrugMeasure()) ? View.GONE : View.VISIBLE);
        holder.etCount.setText(drug.getDrugCount());
        holder.tvUnit.setText(drug.getDrugUnit());
        holder.drug = drug;
        return convertView;
    }

    static class ViewHolder {
        DrugExtend drug;
        TextView tvName;
        TextView tvMeasure;
        EditText etCount;
        TextView tvUnit;
        TextView tvDelete;
    }
}
