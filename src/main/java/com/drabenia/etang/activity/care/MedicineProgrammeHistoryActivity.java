/*
 * Shows a user's past medicine reminder programmes as an expandable list. Each group is one
 * programme, labelled by its date range, and has a single child that draws that programme as a
 * read-only table. initData creates programmeList and loadData fills it from the server. Clicking
 * a group calls loadProgrammeByDate, and parseData writes the result into that same
 * MedicineNoticeProgramme object before the adapter is notified. The adapter reads programmeList
 * directly, so the list object is only cleared and refilled, never replaced. The expand listener
 * keeps at most one group open at a time.
 */
package com.drabenia.etang.activity.care;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.MedicineNoticeProgramme;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.MedicineNoticeTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MedicineProgrammeHistoryActivity extends BaseActivity {

    private ExpandableListView exlistView;
    /**
     * Shared by the adapter and both group listeners; every group position is an index into this
     * list.
     */
    private List<MedicineNoticeProgramme> programmeList;
    /**
     * Position of the last clicked group; -1 means no click yet, so the first click on any group
     * triggers a load.
     */
    private int selectionPosition = -1;

    @Override
    public int getLayoutView() {
        return R.layout.activity_medicine_programme_history;
    }

    @Override
    protected void initView() {
        exlistView = findView(R.id.expand_listview);
    }

    @Override
    protected void initEvent() {
        exlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other group when one expands keeps a single programme table
                // open on screen.
                for(int i = 0;i<programmeList.size(); i++) {
                    if(i != groupPosition) {
                        exlistView.collapseGroup(i);
                    }
                }
            }
        });
        exlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A load happens only when the click lands on a different group than the previous
                // click. Clicking A, then B, then A reloads A, but clicking A twice in a row does
                // not.
                if(selectionPosition != groupPosition) {
                    loadProgrammeByDate(groupPosition);
                }
                selectionPosition = groupPosition;
                // Returning false lets the list carry on with its own expand or collapse of the
                // clicked group.
                return false;
            }

        });
    }

    /**
     * Requests the medicine entries for one programme's start and end dates and merges them into
     * that programme. groupPosition is captured as final, so the response updates the group that
     * was clicked even if another group is clicked before it arrives.
     */
    private void loadProgrammeByDate(final int groupPosition) {
        final MedicineNoticeProgramme programme = programmeList.get(groupPosition);
        HashMap<String,String> map = new HashMap<>();
        map.put("userid", spm.get("userid"));
        map.put("startDate", DateUtil.getYMDTimeWithLine(programme.getStartDate()));
        map.put("endDate",DateUtil.getYMDTimeWithLine(programme.getEndDate()));
        Observable<BaseResponser<List<Map<String,String>>>> obs = careRestService.getMedicineProgrammeByDate(map);
        // The request runs on a new thread and the response is handled on the main thread, where
        // the adapter may be touched.
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<Map<String, String>>>>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser<List<Map<String, String>>> listBaseResponser) {
                        // When Quicker reports a problem with the response, the programme keeps
                        // whatever fields it already had.
                        if(Quicker.somethingHappened(listBaseResponser, getActivity())) {
                            return;
                        }
                        parseData(listBaseResponser.getData(), groupPosition);
                        // Notifying redraws the expanded child, so the table picks up the fields
                        // parseData has just set.
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Writes each entry into the programme slot named by its xaxis code. A null or empty list
     * changes nothing, codes outside 10 to 20 fall through the switch unused, and a later entry
     * with the same code overwrites an earlier one.
     */
    private void parseData(List<Map<String,String>> data, int groupPosition) {
        if(data == null || data.isEmpty()) {
            return;
        }
        MedicineNoticeProgramme programme = programmeList.get(groupPosition);
        ListIterator<Map<String,String>> iterator = data.listIterator();
        while(iterator.hasNext()) {
            Map<String,String> next = iterator.next();
            String xaxis = next.get("xaxis");
            // A missing or non-numeric xaxis makes parseInt throw NumberFormatException out of
            // this method, so any entries after it are not applied.
            int axis = Integer.parseInt(xaxis);
            String time = next.get("time");
            switch (axis) {
                case 10:
                    //早餐前
                    programme.setBbMedicine(getCellText(next,time));
                    break;
                case 11:
                    //早餐时
                    programme.setBmMedicine(getCellText(next,time));

                    break;
                case 12:
                    //早餐后
                    programme.setBaMedicine(getCellText(next,time));
                    break;
                case 13:
                    //午餐前
                    programme.setLbMedicine(getCellText(next,time));
                    break;
                case 14:
                    //午餐时
                    programme.setLmMedicine(getCellText(next,time));

                    break;
                case 15:
                    //午餐后
                    programme.setLaMedicine(getCellText(next,time));

                    break;
                case 16:
                    //晚餐前
                    programme.setDbMedicine(getCellText(next,time));

                    break;
                case 17:
                    //晚餐时
                    programme.setDmMedicine(getCellText(next,time));

                    break;
                case 18:
                    //晚餐后
                    programme.setDaMedicine(getCellText(next,time));

                    break;
                case 19:
                    //睡前
                    programme.setSbMedicine(getCellText(next,time));

                    break;
                case 20:
                    //其他
                    programme.setRemark(next.get("remindText"));
                    break;
            }
        }
    }


    /**
     * Parses the entry's remindText as a JSON array of DrugExtend and builds the short cell label:
     * the time, two spaces, then the first drug's name, with "..." added when there is more than
     * one drug. For time "07:30" and drugs A and B the result is "07:30  A...". A null or empty
     * array gives null.
     */
    private String getCellText(Map<String,String> entry, String time) {
        List<DrugExtend> drugExtends = JSON.parseArray(entry.get("remindText"), DrugExtend.class);
        if(drugExtends == null || drugExtends.isEmpty()) {
            return null;
        }
        String drugName = drugExtends.get(0).getDrugName();
        String s = String.format("%s  %s", time,drugExtends.size() > 1 ? drugName + "..." : drugName);
        return s;
    }


    @Override
    public void clickRight() {
        super.clickRight();
    }


    @Override
    protected void initData() {
        // Must exist before setAdapter, because the adapter's getGroupCount reads it as soon as it
        // is attached.
        programmeList = new ArrayList<>();
        exlistView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        Observable<BaseResponser<List<MedicineNoticeProgramme>>> obs = careRestService.getMedicineProgrammeHistoryList(spm.get("userid"));
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<MedicineNoticeProgramme>>>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser<List<MedicineNoticeProgramme>> listBaseResponser) {
                        if(Quicker.somethingHappened(listBaseResponser, getActivity())) {
                            return;
                        }
                        // Clearing and refilling keeps the same list object that the adapter and
                        // the listeners already hold.
                        programmeList.clear();
                        programmeList.addAll(listBaseResponser.getData());
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Anonymous adapter created as a field initializer. Each group has exactly one child, and both
     * group and child views are built from programmeList.get(groupPosition).
     */
    protected BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {
        @Override
        public int getGroupCount() {
            return programmeList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public MedicineNoticeProgramme getGroup(int groupPosition) {
            return programmeList.get(groupPosition);
        }

        @Override
        public MedicineNoticeProgramme getChild(int groupPosition, int childPosition) {
            // The child is the same programme object as its group, because the one table shows all
            // of its slots at once.
            return programmeList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are a constant 0, which matches hasStableIds returning false.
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
                convertView = View.inflate(parent.getContext(), R.layout.view_medicine_programme_group, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            MedicineNoticeProgramme programme = programmeList.get(groupPosition);
            // The group label is the start and end dates in dot format joined by " - ".
            String s = String.format("%s - %s", DateUtil.getYMDTimeWithDot(programme.getStartDate()), DateUtil.getYMDTimeWithDot(programme.getEndDate()));
            tvName.setText(s);
            // The arrow icon is reset on each bind, so it always matches the current expansion
            // state.
            ivArrow.setImageResource(isExpanded ? R.drawable.arrow_bottom : R.drawable.arrow_right);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The table is looked up and made read-only only when a view is first inflated;
            // recycled views reuse the holder stored in their tag.
            if(convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.view_medicine_programme_child, null);
                holder = new ViewHolder();
                holder.tableView = (MedicineNoticeTable) convertView.findViewById(R.id.tableview);
                //设置不能修改
                holder.tableView.setEditable(false);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            MedicineNoticeProgramme programme = programmeList.get(groupPosition);
            // The slot codes 10 to 20 used here are the same xaxis codes that parseData switches
            // on, so each value it stores lands in the matching table cell.
            holder.tableView.setData(10,programme.getBbMedicine());
            holder.tableView.setData(11, programme.getBmMedicine());
            holder.tableView.setData(12, programme.getBaMedicine());
            holder.tableView.setData(13, programme.getLbMedicine());
            holder.tableView.setData(14, programme.getLmMedicine());
            holder.tableView.setData(15,programme.getLaMedicine());
            holder.tableView.setData(16, programme.getDbMedicine());
            holder.tableView.setData(17, programme.getDmMedicine());
            holder.tableView.setData(18, programme.getDaMedicine());
            holder.tableView.setData(19, programme.getSbMedicine());
            holder.tableView.setData(20, programme.getRemark());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        // Caches the table view so that rebinding a recycled child skips findViewById.
        class ViewHolder {
            MedicineNoticeTable tableView;
        }
    };
}
