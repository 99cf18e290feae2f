/*
 * Shows a list of BloodSugarNoticeRow entries as a table, one title plus seven time cells per row,
 * and lets the user change any time cell. initValue stores the caller's list and attaches the
 * adapter. getView binds each row, hiding the cells whose ProgrammeCell is null. Tapping a cell
 * opens an hours-and-minutes picker, and confirming writes the chosen time into that row's
 * ProgrammeCell in place. It then updates the tapped TextView and passes the cell to the
 * OnTableValueSelectedListener if one is set.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.drabenia.etang.R;
import com.drabenia.etang.constant.Constants;
import com.drabenia.etang.interfaces.OnTableValueSelectedListener;
import com.drabenia.etang.model.BloodSugarNoticeRow;
import com.drabenia.etang.model.ProgrammeCell;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.dialog.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class BloodSugarNoticeTable extends LinearLayout {

    public BloodSugarNoticeTable(Context context) {
        this(context, null);
    }

    private LinearLayout rootView;
    private ListView listView;
    private ArrayList<BloodSugarNoticeRow> rowList;
    private OnTableValueSelectedListener onTableValueSelectedListener;

    public BloodSugarNoticeTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated layout directly inside this LinearLayout,
        // so rootView refers to this view itself.
        rootView = (LinearLayout) View.inflate(context, R.layout.view_notice_table_view, this);
        listView = (ListView) findViewById(R.id.listview);
    }

    /**
     * Keeps a reference to the list rather than a copy, so later picker edits change the caller's
     * rows; call this before the table can show anything. The height is recomputed after the
     * adapter is set.
     */
    public void initValue(ArrayList<BloodSugarNoticeRow> datas) {
        this.rowList = datas;
        listView.setAdapter(mAdapter);
        Quicker.setViewGroupAutoHeight(listView);
    }

    public void setOnTableValueSelectedListener(OnTableValueSelectedListener onTableValueSelectedListener) {
        this.onTableValueSelectedListener = onTableValueSelectedListener;
    }

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // A null list yields zero rows, so the table is empty until initValue supplies data.
            return rowList == null ? 0 : rowList.size();
        }

        @Override
        public Object getItem(int position) {
            // Each row's cells are edited through the object returned here, not through a copy.
            return rowList == null ? null : rowList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Caches the eight TextViews of a row view in its tag, so recycled views skip the
            // findViewById lookups.
            class ViewHolder {
                TextView tvTile;
                TextView tvBbTime;
                TextView tvBaTime;
                TextView tvLbTime;
                TextView tvLaTime;
                TextView tvDbTime;
                TextView tvDaTime;
                TextView tvSbTime;
            }
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_notic_table_view_row, null);
                holder = new ViewHolder();
                holder.tvTile = (TextView) convertView.findViewById(R.id.tv_1);
                holder.tvBbTime = (TextView) convertView.findViewById(R.id.tv_2);
                holder.tvBaTime = (TextView) convertView.findViewById(R.id.tv_3);
                holder.tvLbTime = (TextView) convertView.findViewById(R.id.tv_4);
                holder.tvLaTime = (TextView) convertView.findViewById(R.id.tv_5);
                holder.tvDbTime = (TextView) convertView.findViewById(R.id.tv_6);
                holder.tvDaTime = (TextView) convertView.findViewById(R.id.tv_7);
                holder.tvSbTime = (TextView) convertView.findViewById(R.id.tv_8);
                // Alternating background chosen from the position when the row view is first
                // inflated: position 0 gets white, position 1 the alternate color, position 2
                // white again.
                if (position % 2 == 0)
                    convertView.setBackgroundColor(Color.WHITE);
                else
                    convertView.setBackgroundColor(Color.parseColor("#E9EBF0"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A new listener is built on every bind so that it captures the position the view
            // currently shows. A recycled view therefore edits its new row, not the one it was
            // first created for. The title cell gets no listener.
            final OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectTimeDialog(v, position);
                }
            };
            holder.tvBbTime.setOnClickListener(clickListener);
            holder.tvBaTime.setOnClickListener(clickListener);
            holder.tvLbTime.setOnClickListener(clickListener);
            holder.tvLaTime.setOnClickListener(clickListener);
            holder.tvDbTime.setOnClickListener(clickListener);
            holder.tvDaTime.setOnClickListener(clickListener);
            holder.tvSbTime.setOnClickListener(clickListener);

            // Guards against binding before initValue, although getCount already returns 0 in that
            // case.
            if (rowList != null) {
                BloodSugarNoticeRow row = rowList.get(position);
                holder.tvTile.setText(row.getDayOfWeek());
                updateTimeSetting(holder.tvBbTime, row.getBbCell());
                updateTimeSetting(holder.tvBaTime, row.getBaCell());
                updateTimeSetting(holder.tvLbTime, row.getLbCell());
                updateTimeSetting(holder.tvLaTime, row.getLaCell());
                updateTimeSetting(holder.tvDbTime, row.getDbCell());
                updateTimeSetting(holder.tvDaTime, row.getDaCell());
                updateTimeSetting(holder.tvSbTime, row.getSbCell());
            }
            return convertView;
        }

        // Builds the picker in hours-and-minutes mode, starting from the shared values in
        // Constants rather than from the cell's current text.
        private void showSelectTimeDialog(final View view, final int position) {
            final DatePickerDialog.Builder build = new DatePickerDialog.Builder(getContext());
            build.setTitleText(getContext().getString(R.string.modify_notice_time));
            build.setType(TimePickerView.Type.HOURS_MINS);
            build.setCalendarValue(Constants.YEAR_SELECTED, Constants.MONTH_SELECTED, Constants.DAY_SELECTED, Constants.HOUR_SELECTED, Constants.MINUTE_SELECTED);
            build.setPositiveClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectHour = build.getSelectValue().get(Calendar.HOUR_OF_DAY);
                    int selectMinute = build.getSelectValue().get(Calendar.MINUTE);
                    // Zero-pads each part to two digits: hour 9 and minute 5 give "09:05", and
                    // hour 14 with minute 30 gives "14:30".
                    String time = String.format("%s:%s", selectHour < 10 ? "0" + selectHour : selectHour, selectMinute < 10 ? "0" + selectMinute : selectMinute);
                    BloodSugarNoticeRow row = rowList.get(position);
                    if (row != null) {
                        ProgrammeCell cell = null;
                        // The tapped view's id selects the cell, with tv_2 through tv_8 matching
                        // the same seven getters used when binding. The ProgrammeCell is changed
                        // in place and then set back on the row.
                        switch (view.getId()) {
                            case R.id.tv_2:
                                cell = row.getBbCell();
                                cell.setTime(time);
                                row.setBbCell(cell);
                                break;
                            case R.id.tv_3:
                                cell = row.getBaCell();
                                cell.setTime(time);
                                row.setBaCell(cell);
                                break;
                            case R.id.tv_4:
                                cell = row.getLbCell();
                                cell.setTime(time);
                                row.setLbCell(cell);
                                break;
                            case R.id.tv_5:
                                cell = row.getLaCell();
                                cell.setTime(time);
                                row.setLaCell(cell);
                                break;
                            case R.id.tv_6:
                                cell = row.getDbCell();
                                cell.setTime(time);
                                row.setDbCell(cell);
                                break;
                            case R.id.tv_7:
                                cell = row.getDaCell();
                                cell.setTime(time);
                                row.setDaCell(cell);
                                break;
                            case R.id.tv_8:
                                cell = row.getSbCell();
                                cell.setTime(time);
                                row.setSbCell(cell);
                                break;
                        }
                        ((TextView) view).setText(time);
                        // The listener receives the same ProgrammeCell object that is stored in
                        // the row.
                        if (onTableValueSelectedListener != null)
                            onTableValueSelectedListener.onValueSelested(cell);
                    }
                }
            });

            build.create().show();
        }

        // Clears the text and hides the view first, because a recycled view may still show a
        // previous row's time. INVISIBLE keeps the cell's space, so columns stay aligned when a
        // cell has no ProgrammeCell.
        private void updateTimeSetting(TextView tv, ProgrammeCell cell) {
            tv.setText(null);
            tv.setVisibility(INVISIBLE);
            if (cell != null) {
                tv.setVisibility(VISIBLE);
                tv.setText(cell.getTime());
            }
        }

        // The list's height is set from its content through Quicker, so the height must be
        // recomputed whenever the rows change.
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Quicker.setViewGroupAutoHeight(listView);
        }
    };

}
