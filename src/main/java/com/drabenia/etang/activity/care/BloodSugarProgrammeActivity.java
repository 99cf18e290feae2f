/*
 * Shows the signed-in user's own blood-sugar reminder plan as a seven-day table, and lets the user
 * edit cells and switch reminders on or off. Each time the screen starts, loadUserProgramme
 * fetches the plan list and keeps the first plan. It then asks the server for that plan's reminder
 * switch state. For a system plan it hands off to the plan list screen; otherwise it builds seven
 * weekday rows, slots each server cell into its row and meal column, and reveals the content. Cell
 * edits and switch taps each go to the server, and the switch state held in isToogleOpen is
 * broadcast when the screen is destroyed.
 */
package com.drabenia.etang.activity.care;

import android.content.Intent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.home.BloodSugarProgrammeListActivity;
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
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 血糖计划
 * 这里只展示用户自己的计划
 */

public class BloodSugarProgrammeActivity extends BaseActivity {

    private TextView tvName;
    private BloodSugarNoticeTable tableView; // 血糖通知表格
    private TextView tvDescribe;
    private TextView tvCheck;
    /**
     * First plan from the most recent load; it stays null until a non-empty list arrives, which
     * onDestroy checks before broadcasting.
     */
    private BloodSugarNoticeProgramme programme;
    /**
     * Starts false and is updated from the server's reply in getToogleState, then flipped only
     * after a toggle request succeeds.
     */
    private boolean isToogleOpen; // 血糖提醒开关
    private ScrollView scrollView;
    @Override
    public int getLayoutView() {
        return R.layout.activity_blood_sugar_programme;
    }

    @Override
    protected void initView() {
        scrollView = findView(R.id.scrollview);
        // Hidden until parseCellData has filled the table, so the user never sees an empty table
        // while loading or when no plan exists.
        scrollView.setVisibility(View.GONE);
        tvName = findView(R.id.tv_name);
        tableView = findView(R.id.tableview);
        tvDescribe = findView(R.id.tv_explantion);
        tvCheck = findView(R.id.tv_check);
    }

    @Override
    protected void initEvent() {
        tvCheck.setOnClickListener(this);
        // Each cell the table reports as changed is sent to the server at once; there is no
        // batching or save button.
        tableView.setOnTableValueSelectedListener(new OnTableValueSelectedListener() {
            @Override
            public void onValueSelested(ProgrammeCell cell) {
                updateCellData(cell);
            }
        });
    }

    @Override
    public void clickRight() {
        super.clickRight();
        // The right title button opens the full plan list so the user can pick a different plan.
        gotoActivity(this, BloodSugarProgrammeListActivity.class);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading on every start, not only once, refreshes the plan after the user returns from
        // another screen such as the plan list.
        loadUserProgramme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 计划尚未加载时无可通知的计划
        if (programme == null) {
            return;
        }
        // Sent on every destroy once a plan has loaded, whether or not the switch changed,
        // carrying the plan code and final state for any receiver registered for this action.
        Intent intent = new Intent("action_programme_notice_toogle_changed");
        intent.putExtra("remindType", 1); // 血糖计划，所以remindType就是1了
        intent.putExtra("planCode", programme.getPlanCode());
        intent.putExtra("isToogleOpen", isToogleOpen);
        sendBroadcast(intent);
    }

    /**
     * 获取用户计划
     */
    private void loadUserProgramme() {
        Observable<BaseResponser<List<BloodSugarNoticeProgramme>>> obs = careRestService
                .getBloodSugarNoticeProgrammeListByUserid(spm.get("userid"));
        // The request runs on a new thread and the result is handled on the main thread, because
        // the handler touches views.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<BloodSugarNoticeProgramme>>>(getActivity()) {

                    @Override
                    protected void handleResponser(BaseResponser<List<BloodSugarNoticeProgramme>> responser) {
                        if (Quicker.somethingHappened(responser, getActivity())) {
                            return;
                        }
                        // Only the first plan is used; a null or empty list returns without
                        // revealing the content, so the screen stays blank.
                        List<BloodSugarNoticeProgramme> programmeList = responser.getData();
                        if (programmeList != null && !programmeList.isEmpty()) {
                            programme = programmeList.get(0);
                            // The switch state is requested before the system-plan check, so it is
                            // fetched even when this screen is about to finish.
                            getToogleState();
                            if (programme.getIsSysPlan() == 1) { // 若为系统计划，跳转至计划列表界面
                                gotoActivity(getActivity(), BloodSugarProgrammeListActivity.class);
                                finish();
                            } else { // 填充一周七天并解析单元格
                                // addDayOfWeek must run first, because parseCellData indexes into
                                // the row list that it creates.
                                addDayOfWeek();
                                parseCellData();
                            }
                        }
                    }
                });
    }

    /**
     * 更新计划单元格
     */
    private void updateCellData(ProgrammeCell cell) {
        if (cell != null) {
            // The user id is written onto the cell object itself before the cell is sent.
            cell.setUserid(spm.get("userid"));
            Observable<BaseResponser> obs = careRestService.updateBloodSugarCell(cell);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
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
    }

    /**
     * 更改开关状态
     */
    private void changeToogleState() {
        // isOpen carries the requested new state, the inverse of the current one: with
        // isToogleOpen false it sends 1, and with true it sends 0.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", spm.get("userid"));
        map.put("planCode", programme.getPlanCode());
        map.put("remindType", 1); // 这里指定血糖提醒哦
        map.put("isOpen", isToogleOpen ? 0 : 1);
        Observable<BaseResponser> obs = careRestService.toggleBloodSugarNoticeProgramme(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser>(getActivity(), false) {

                    @Override
                    protected void handleResponser(BaseResponser baseResponser) {
                        if (Quicker.somethingHappened(baseResponser, getActivity())) {
                            return;
                        } else {
                            // The toast is chosen from the old state before the flip, so turning
                            // an open switch off shows the close message.
                            ShowUtil.showToast(isToogleOpen ? getString(R.string.toogle_close) : getString(R.string.toogle_open));
                            isToogleOpen = !isToogleOpen;
                            tvCheck.setSelected(isToogleOpen);
                        }
                    }
                });
    }

    /**
     * 获取计划提醒开关状态
     */
    private void getToogleState() {
        if (programme != null) {
            Map<String, String> map = new HashMap<>();
            map.put("userid", spm.get("userid"));
            map.put("planCode", programme.getPlanCode());
            map.put("remindType", String.valueOf(1));
            Observable<BaseResponser<Map<String, String>>> obs = careRestService.getToogleState(map);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<Map<String, String>>>(getActivity()) {

                        @Override
                        protected void handleResponser(BaseResponser<Map<String, String>> responser) {
                            if (Quicker.somethingHappened(responser, getActivity())) {

                            } else if (responser.getData() != null) {
                                String isOPen = responser.getData().get("isOpen");
                                // The server value is parsed as a float and truncated to int, so
                                // "1" and "1.0" both count as open, and only a value whose integer
                                // part is 0 counts as closed.
                                isToogleOpen = !(((int) Float.parseFloat(isOPen)) == 0);
                                tvCheck.setSelected(isToogleOpen);

                            }
                        }
                    });
        }
    }

    /**
     * 解析血糖计划的单元格数据
     */
    private void parseCellData() {
        ArrayList<BloodSugarNoticeRow> rowList = programme.getRowList();
        List<ProgrammeCell> allCells = programme.getRemindGluPlanDatas();
        // The Y-axis is 1-based: a cell with Y-axis 1 lands in row index 0, the first weekday from
        // addDayOfWeek, and Y-axis 7 lands in the last row.
        for (ListIterator<ProgrammeCell> allCellIterator = allCells.listIterator(); allCellIterator.hasNext(); ) {
            ProgrammeCell cell = allCellIterator.next();
            BloodSugarNoticeRow row = rowList.get(cell.getYaxis() - 1);
            parseX2DaySection(cell, row);
        }
        // The table receives the rows only after every cell has been placed; the plan name and
        // description are set, and then the content is revealed.
        tableView.initValue(programme.getRowList());
        tvName.setText(programme.getPlanName());
        tvDescribe.setText(programme.getDescribe());
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * 解析餐次赋值
     */
    private void parseX2DaySection(ProgrammeCell cell, BloodSugarNoticeRow row) {
        // X-axis codes 10 to 16 pick the meal slot in order, from before breakfast to bedtime; any
        // other code leaves the cell out of its row.
        switch (cell.getXaxis()) {
            case 10:
                // 代表早餐前血糖
                row.setBbCell(cell);
                break;
            case 11:
                // 代表早餐后血糖
                row.setBaCell(cell);
                break;
            case 12:
                // 代表午餐前血糖
                row.setLbCell(cell);
                break;
            case 13:
                // 代表午餐后血糖
                row.setLaCell(cell);
                break;
            case 14:
                // 代表晚餐前血糖
                row.setDbCell(cell);
                break;
            case 15:
                // 代表晚餐后血糖
                row.setDaCell(cell);
                break;
            case 16:
                // 代表睡前血糖
                row.setSbCell(cell);
                break;
            default:
                break;
        }
    }
    /**
     * 为每一行表头添加星期，共7行
     */
    private void addDayOfWeek() {
        if (programme != null) {
            ArrayList<BloodSugarNoticeRow> list = new ArrayList<>();
            // Exactly seven rows are built, one for each weekday name in list order, and they
            // replace any row list the plan already held.
            for (int i = 0; i < 7; i++) {
                BloodSugarNoticeRow row = new BloodSugarNoticeRow();
                String dayOfWeek = StringUtil.getWeekDayList().get(i);
                row.setDayOfWeek(dayOfWeek);
                list.add(row);
            }
            programme.setRowList(list);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check:
                // 更改开关状态
                changeToogleState();
                break;
        }
    }
}
