/*
 * Shows the user's medicine plan as a table and reloads it from the server in onStart, so the
 * table refreshes each time the screen becomes visible, including after returning from
 * SelectProgrammeMedicineActivity. Each loaded cell is placed in the table by its xaxis, with 20
 * marking the free-text remark. Tapping a cell opens the selection screen with that cell's time,
 * pid and drugs. After loading, the plan's on/off state is fetched, and tv_check flips it on the
 * server. Leaving by the back key or the left title view first saves a non-empty remark, and
 * onDestroy broadcasts the plan code and the switch state.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.care.MedicineProgrammeHistoryActivity;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.ProgrammeCell;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.view.MedicineNoticeTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 吃药计划表格
 */
public class MedicineProgrammeActivity extends BaseActivity {
    private MedicineNoticeTable tableView;
    private TextView tvCheck;

    /**
     * Taken from the loaded cells and reset to null when none exist; the switch methods act only
     * when it is non-empty, and it is also sent with the remark and the closing broadcast.
     */
    private String planCode;
    /**
     * Stays null until a loaded cell has xaxis 20, so the first remark is sent without a pid.
     */
    private String remarkPid;//备注的id
    private List<ProgrammeCell> cellList;
    /**
     * Last switch state confirmed by the server; it changes only after a successful fetch or
     * toggle.
     */
    private boolean isToogleOpen;


    @Override
    public int getLayoutView() {

        return R.layout.acivity_medicine_programme;
    }

    @Override
    protected void initView() {
        tableView = findView(R.id.tableview);
        tvCheck = findView(R.id.tv_check);
    }

    @Override
    protected void initEvent() {
        tvCheck.setOnClickListener(this);
        tableView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each table cell's tag is its xaxis position, which getClickCell matches against
                // the loaded cells; an empty slot sends only the tag and the plan code.
                int tag = (int) v.getTag();
                ProgrammeCell cell = getClickCell(tag);
                Bundle bundle = new Bundle();
                bundle.putInt("tag", tag);
                bundle.putString("code", planCode);
                if (cell != null) {
                    bundle.putString("time", cell.getTime());
                    bundle.putString("id", cell.getPid());
                    bundle.putSerializable("list", (Serializable) JSON.parseArray(cell.getRemindText(), DrugExtend.class));
                }
                gotoActivity(MedicineProgrammeActivity.this, SelectProgrammeMedicineActivity.class, bundle);
            }
        });
        // The left title view follows the same path as the back key in onKeyDown: it starts the
        // remark request and closes the screen without waiting for the reply.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemark();
                finish();
            }
        });
    }

    @Override
    public void clickRight() {
        gotoActivity(this, MedicineProgrammeHistoryActivity.class);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in initData makes the table reload every time the screen comes
        // back into view.
        loadMedicineProgramme();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check:
                changeToogleState();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveRemark();
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Carries remind type 2, the plan code and the last confirmed switch state, and is sent
        // even when nothing changed.
        Intent intent = new Intent("action_programme_notice_toogle_changed");
        intent.putExtra("remindType", 2);
        intent.putExtra("planCode", planCode);
        intent.putExtra("isToogleOpen", isToogleOpen);
        sendBroadcast(intent);

    }

    /**
     * 获取吃药计划列表
     */
    private void loadMedicineProgramme() {
        Observable<BaseResponser<List<ProgrammeCell>>> obs = careRestService.getMedicineProgramme(spm.get("userid"));
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BaseSubscriber<BaseResponser<List<ProgrammeCell>>>(getActivity()) {
                    @Override
                    protected void handleResponser(BaseResponser<List<ProgrammeCell>> listBaseResponser) {
                        if (!Quicker.somethingHappened(listBaseResponser, getActivity())) {
                            // refreshData must run before getToogleState, because it sets the
                            // planCode that the state request depends on.
                            cellList = listBaseResponser.getData();
                            refreshData();
                            getToogleState();
                        }
                    }
                });
    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        // A null or empty result clears the table and the plan code, and the empty code then
        // blocks the switch.
        if (cellList != null && !cellList.isEmpty()) {
            ListIterator<ProgrammeCell> iterator = cellList.listIterator();
            while (iterator.hasNext()) {
                ProgrammeCell cell = iterator.next();
                String time = cell.getTime();
                int position = cell.getXaxis();//20表示备注
                // Every cell overwrites planCode, so the code from the last cell is the one kept.
                planCode = cell.getPlanCode();
                // The remark cell's text goes into the table as it is, and its pid is kept so that
                // saveRemark updates this cell.
                if (position == 20) {
                    planCode = cell.getPlanCode();
                    remarkPid = cell.getPid();
                    tableView.setData(position, cell.getRemindText());
                    continue;
                }
                // Other cells show their time and the first drug name, with "..." added when there
                // are more; "07:00" with drugs A and B gives "07:00  A...".
                List<DrugExtend> medicineList = JSON.parseArray(cell.getRemindText(), DrugExtend.class);
                String name = medicineList.get(0).getDrugName();
                tableView.setData(position, String.format("%s  %s", time, medicineList.size() > 1 ? name + "..." : name));

            }
        } else {
            planCode = null;
            tableView.clear();
        }

    }

    /**
     * 保存备注内容
     */
    private void saveRemark() {
        // Only a non-empty remark is sent, with no time and xaxis 20, and the reply is not
        // inspected.
        if (!TextUtils.isEmpty(tableView.getRemark())) {
            ProgrammeCell programmeCell = new ProgrammeCell();
            programmeCell.setUserid(spm.get("userid"));
            programmeCell.setTime(null);
            programmeCell.setPlanCode(planCode);
            programmeCell.setXaxis(20);
            programmeCell.setPid(remarkPid);
            programmeCell.setRemindText(tableView.getRemark());
            Observable<BaseResponser> obs = careRestService.saveMedicineProgrammeCell(programmeCell);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new BaseSubscriber<BaseResponser>(getActivity(), false) {
                        @Override
                        protected void handleResponser(BaseResponser baseResponser) {}
                    });
        }
    }

    /**
     * 获取点击的项
     *
     * @param position
     */
    private ProgrammeCell getClickCell(int position) {
        // Linear search that returns the first cell whose xaxis equals the tapped position, or
        // null when nothing is loaded or no cell matches.
        if (cellList != null) {
            ListIterator<ProgrammeCell> iterator = cellList.listIterator();
            while (iterator.hasNext()) {
                ProgrammeCell cell = iterator.next();
                if (cell.getXaxis() == position) {
                    return cell;
                }
            }
        }
        return null;
    }


    /**
     * 得到所在吃药计划的开关
     */
    private void getToogleState() {
        if (!TextUtils.isEmpty(planCode)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userid", spm.get("userid"));
            map.put("planCode", planCode);
            map.put("remindType", String.valueOf(2));
            Observable<BaseResponser<Map<String, String>>> obs = careRestService.getToogleState(map);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new BaseSubscriber<BaseResponser<Map<String, String>>>(getActivity()) {
                        @Override
                        protected void handleResponser(BaseResponser<Map<String, String>> responser) {
                            if (!Quicker.somethingHappened(responser, getActivity())) {
                                if (responser.getData() != null) {
                                    String isOPen = responser.getData().get("isOpen");
                                    // isOpen is parsed as a float and then truncated, so "1" and
                                    // "1.0" both mean on and "0.0" means off; a null data map
                                    // keeps the previous state.
                                    isToogleOpen = ((int) Float.parseFloat(isOPen)) != 0;
                                    tvCheck.setSelected(isToogleOpen);
                                }
                            }

                        }
                    });
        }
    }

    /**
     * 改变吃药提醒的所在开关
     */
    private void changeToogleState() {
        if (TextUtils.isEmpty(planCode)) {
            ShowUtil.showToast(getString(R.string.please_input_programme_info_first));
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", spm.get("userid"));
            map.put("planCode", planCode);
            map.put("remindType", 2);
            // The request asks for the opposite of the current state; the flag and tvCheck change
            // only after the server reports success, and the toast names the new state.
            map.put("isOpen", isToogleOpen ? 0 : 1);
            Observable<BaseResponser> obs = careRestService.toggleBloodSugarNoticeProgramme(map);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new BaseSubscriber<BaseResponser>(getActivity(), false) {
                        @Override
                        protected void handleResponser(BaseResponser baseResponser) {
                            if (!Quicker.somethingHappened(baseResponser, getActivity())) {
                                ShowUtil.showToast(isToogleOpen ? getString(R.string.toogle_close) : getString(R.string.toogle_open));
                                isToogleOpen = !isToogleOpen;
                                tvCheck.setSelected(isToogleOpen);
                            }
                        }
                    });
        }
    }
}
