/*
 * Lets the user choose one blood-sugar reminder plan from a server-loaded list shown in an
 * expandable list, where each plan's single child is a weekly table of cells. On load the plan
 * list is fetched, each plan gets seven empty weekday rows, and the first plan's cells are
 * fetched. Clicking another group fetches that plan's cells, and parseCellData places them into
 * rows by their axes before refreshing the adapter. selectionPosition is shared by the click
 * listener, the adapter's check icon and the save path. Tapping a cell in a plan whose isSysPlan
 * is set and not 1 sends that cell to the server at once, while the right-hand action saves the
 * selected plan with all its row cells and closes the screen on success.
 */
package com.drabenia.etang.activity.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.interfaces.OnTableValueSelectedListener;
import com.drabenia.etang.model.BloodSugarNoticeProgramme;
import com.drabenia.etang.model.BloodSugarNoticeRow;
import com.drabenia.etang.model.ProgrammeCell;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.BloodSugarNoticeTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BloodSugarProgrammeListActivity extends BaseActivity {

    private ExpandableListView exlistView;
    private ArrayList<BloodSugarNoticeProgramme> programmeList;
    /**
     * Index of the chosen plan; as an int field it starts at 0, so the first plan is checked
     * initially and its cells come from loadAllProgramme rather than from a click.
     */
    private int selectionPosition;

    @Override
    public int getLayoutView() {
        return R.layout.activity_blood_sugar_programme_list;
    }

    @Override
    protected void initView() {
        exlistView = (ExpandableListView) findView(R.id.expand_listview);

    }

    @Override
    protected void initEvent() {
        exlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View
                    v, int groupPosition, long id) {
                // Cells are refetched only when the clicked group differs from the current
                // selection, so re-clicking the selected group just toggles it; returning false
                // lets ExpandableListView do its default expand or collapse.
                if(groupPosition != selectionPosition){
                    BloodSugarNoticeProgramme programme = programmeList.get(groupPosition);
                    loadProgrammeByCode(programme.getPlanCode(),groupPosition);
                }
                selectionPosition = groupPosition;
                return false;
            }
        });
        // Keeps at most one group open: expanding any group collapses every other index in
        // programmeList.
        exlistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < programmeList.size(); i++) {
                    if (i != groupPosition) {
                        exlistView.collapseGroup(i);
                    }
                }
            }
        });
    }

    @Override
    public void clickRight() {
        saveUserSelectedProgramme();
    }

    @Override
    protected void initData() {
        programmeList = new ArrayList<>();
        // The adapter reads programmeList directly, so the list must exist before it is attached;
        // expandGroup(0) is called while the list is still empty.
        exlistView.setAdapter(mAdapter);
        exlistView.expandGroup(0);
        loadAllProgramme();
    }

    private void loadAllProgramme() {
        HashMap<String, Object> map = new HashMap<>();
        // Only the first page of up to 20 plans is requested; no later pages are fetched here.
        map.put("pageNum", 0);
        map.put("pageSize", 20);
        Observable<BaseResponser<List<BloodSugarNoticeProgramme>>> obs = careRestService.getBloodSugarNoticeProgrammeList(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<BloodSugarNoticeProgramme>>>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser<List<BloodSugarNoticeProgramme>> responser) {
                        if (!Quicker.somethingHappened(responser, getActivity())) {
                            programmeList.addAll(responser.getData());
                            // Rows must be created before loadProgrammeByCode, because
                            // parseCellData indexes into each plan's row list.
                            addDayOfWeek();
                            if (!programmeList.isEmpty()) {
                                loadProgrammeByCode(programmeList.get(0).getPlanCode(),0);
                            }
                        }
                    }
                });

    }

    /**
     * position is captured at call time, so the response is stored into that plan even if the
     * selection has moved on meanwhile.
     */
    private void loadProgrammeByCode(String planCode, final int position) {
        Observable<BaseResponser<List<ProgrammeCell>>> obs = careRestService.getBloodSugarProgrammeCellDatas(planCode);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                BaseSubscriber<BaseResponser<List<ProgrammeCell>>>(getActivity(), false) {

                    @Override
                    protected void handleResponser(BaseResponser<List<ProgrammeCell>> listBaseResponser) {
                        if (!Quicker.somethingHappened(listBaseResponser, getActivity())) {
                            // Cells are kept on the plan first, then parseCellData spreads them
                            // over that plan's weekday rows.
                            programmeList.get(position).setRemindGluPlanDatas(listBaseResponser.getData());
                            parseCellData(position);
                        }
                    }
                });
    }

    /**
     * 保存用户选择计划
     */
    private void saveUserSelectedProgramme() {
        // With no plans there is nothing to save, and this also avoids
        // programmeList.get(selectionPosition) on an empty list.
        if (programmeList.isEmpty()) {
            return;
        }
        // Sends the selected plan's code with isOpen fixed at 0 and every cell gathered from its
        // rows; the screen closes only when the save succeeds.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userid", spm.get("userid"));
        map.put("planCode", programmeList.get(selectionPosition).getPlanCode());
        map.put("isOpen", 0);
        map.put("remindDetails", getSelectedProgrammeCellList());
        Observable<BaseResponser> obs = careRestService.saveSelectedBloodSugarNoticeProgramme(map);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
            @Override
            protected void handleResponser(BaseResponser baseResponser) {
                if (Quicker.somethingHappened(baseResponser, getActivity())) {
                    ShowUtil.showToast(getString(R.string.save_failed));
                } else {
                    ShowUtil.showToast(getString(R.string.save_successed));
                    BloodSugarProgrammeListActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A null cell is ignored; otherwise the stored userid is stamped on the cell before sending,
     * and the result only shows a toast without reloading the table.
     */
    private void updateCellData(ProgrammeCell cell) {
        if(cell == null){
            return;
        }
        cell.setUserid(spm.get("userid"));
        Observable<BaseResponser> obs = careRestService.updateBloodSugarCell(cell);
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

            @Override
            protected void handleResponser(BaseResponser baseResponser) {
                if (Quicker.somethingHappened(baseResponser, getActivity())) {
                    ShowUtil.showToast(getString(R.string.update_failed));
                } else {
                    ShowUtil.showToast(getString(R.string.update_successed));
                }
            }
        });
    }

    /**
     * Reads programmeList directly: each group is a plan, and once any plan exists every group has
     * exactly one child, which getChild returns as the same plan object as getGroup; all ids are 0
     * and hasStableIds is false.
     */
    protected BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

        @Override
        public int getGroupCount() {
            return programmeList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return programmeList.size() == 0 ? 0 : 1;
        }

        @Override
        public BloodSugarNoticeProgramme getGroup(int groupPosition) {
            return programmeList.get(groupPosition);
        }

        @Override
        public BloodSugarNoticeProgramme getChild(int groupPosition, int childPosition) {
            return programmeList.get(groupPosition);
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
                convertView = View.inflate(parent.getContext(), R.layout
                        .view_blood_sugar_programme_group, null);
            }
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            // The check icon follows selectionPosition, not expansion, so a plan can be expanded
            // without being checked until it is clicked.
            ivCheck.setImageResource(selectionPosition == groupPosition ? R.drawable.box_checked_3 :
                    R.drawable.box_normal_3);
            BloodSugarNoticeProgramme programme = programmeList.get(groupPosition);
            if (programme != null) {
                tvName.setText(programme.getPlanName());
            }
            ivArrow.setImageResource(isExpanded ? R.drawable.arrow_bottom : R.drawable.arrow_right);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
                convertView, ViewGroup parent) {
            final BloodSugarNoticeProgramme programme = getChild(groupPosition, childPosition);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout
                        .view_blood_sugar_programme_item, null);
                holder = new ViewHolder();
                holder.tableView = (BloodSugarNoticeTable) convertView.findViewById(R.id.tableview);
                holder.tvExplantion = (TextView) convertView.findViewById(R.id.tv_explantion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind so a recycled view reports taps against the
            // plan it now shows.
            holder.tableView.setOnTableValueSelectedListener(new OnTableValueSelectedListener() {
                @Override
                public void onValueSelested(ProgrammeCell cell) {

                    // Cell changes are sent only when isSysPlan is non-null and not 1; a null or 1
                    // value makes taps do nothing here.
                    if (programme != null && programme.getIsSysPlan() != null && programme
                            .getIsSysPlan() != 1) {
                        updateCellData(cell);
                    }

                }
            });
            if (programme != null) {
                holder.tvExplantion.setText(programme.getDescribe());
                holder.tableView.initValue(programme.getRowList());
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            BloodSugarNoticeTable tableView;
            TextView tvExplantion;
        }
    };

    /**
     * Gives every plan a fresh list of seven weekday rows, replacing any rows it had before.
     */
    private void addDayOfWeek() {
        if (programmeList.isEmpty()) {
            return;
        }
        ListIterator<BloodSugarNoticeProgramme> iterator = programmeList.listIterator();
        while (iterator.hasNext()) {
            BloodSugarNoticeProgramme programme = iterator.next();
            programme.setRowList(getItemList());
        }
    }

    /**
     * Builds seven empty rows labelled by index 0 to 6 from StringUtil.getWeekDayList(), which
     * must hold at least seven entries.
     */
    public ArrayList<BloodSugarNoticeRow> getItemList() {
        ArrayList<BloodSugarNoticeRow> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            BloodSugarNoticeRow row = new BloodSugarNoticeRow();
            row.setDayOfWeek(StringUtil.getWeekDayList().get(i));
            list.add(row);
        }
        return list;
    }

    private void parseCellData(int groupPosition) {
        BloodSugarNoticeProgramme programme = programmeList.get(groupPosition);
        ArrayList<BloodSugarNoticeRow> rowList = programme.getRowList();
        List<ProgrammeCell> allCells = programme.getRemindGluPlanDatas();
        ListIterator<ProgrammeCell> allCellIterator = allCells.listIterator();
        while (allCellIterator.hasNext()) {
            ProgrammeCell cell = allCellIterator.next();
            // yaxis is a 1-based day index: yaxis 1 goes to rowList index 0 and yaxis 7 to index
            // 6; a value outside 1 to 7 throws IndexOutOfBoundsException.
            BloodSugarNoticeRow row = rowList.get(cell.getYaxis() - 1);
            parseX2DaySection(cell, row);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void parseX2DaySection(ProgrammeCell cell, BloodSugarNoticeRow row) {
        // xaxis 10 to 16 picks one of the row's seven slots, e.g. xaxis 12 sets the lb cell; any
        // other value is dropped silently and a later cell with the same axes overwrites an
        // earlier one.
        switch (cell.getXaxis()) {
            case 10:
                row.setBbCell(cell);
                break;
            case 11:
                row.setBaCell(cell);
                break;
            case 12:
                row.setLbCell(cell);
                break;
            case 13:
                row.setLaCell(cell);
                break;
            case 14:
                row.setDbCell(cell);
                break;
            case 15:
                row.setDaCell(cell);
                break;
            case 16:
                row.setSbCell(cell);
                break;
            default:
                break;
        }
    }

    /**
     * Flattens getRowCells() of each row of the selected plan, in weekday order, into the list
     * sent as remindDetails.
     */
    public List<ProgrammeCell> getSelectedProgrammeCellList(){
        List<ProgrammeCell> list = new ArrayList<>();
        BloodSugarNoticeProgramme programme = programmeList.get(selectionPosition);
        ListIterator<BloodSugarNoticeRow> rowListIterator = programme.getRowList().listIterator();
        while (rowListIterator.hasNext()){
            BloodSugarNoticeRow row = rowListIterator.next();
            list.addAll(row.getRowCells());
        }
        return list;
    }
}
