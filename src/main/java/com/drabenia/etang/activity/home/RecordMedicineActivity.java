/*
 * Screen for creating or editing one medication record: the user sets a usage time, a meal-time
 * section, optional reasons, and drugs picked on the medicine box screen, then saves through the
 * record REST service. initData picks the path: with no bundle the form gets defaults for a new
 * record; with a bundle the id is fetched by requestData, which fills the drug list and then calls
 * refreshData. medicineList and selectMedicineCodes are handed to the adapter once, so they are
 * only cleared and refilled, never reassigned. saveRecord rebuilds the record from the text the
 * views display, and a Boolean tag on the section header tracks whether the section panel is open.
 */
package com.drabenia.etang.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.adapter.RecordMedicineAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.record.MedicineRecord;
import com.drabenia.etang.util.AnimUtil;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.TimeSectionSelectView;
import com.drabenia.etang.view.dialog.MultiSelectDialog;
import com.drabenia.etang.view.dialog.SelfTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordMedicineActivity extends BaseActivity {
    /**
     * Sent when MedicineBoxActivity is launched and matched in onActivityResult to read back the
     * chosen drugs.
     */
    private static final int REQUESTCODE_MEDICINE_BOX = 2;// 药箱
    private ScrollView scrollView;
    private LinearLayout llAddReason;// 添加常见原因
    private TextView tvReasons;// 显示用药原因

    private CommonItemView llRecordTime;// 用药时间
    private CommonItemView llRecordTimeSection;// 用药时间段
    private TimeSectionSelectView timeSectionSelectView;// 用药时间段选择View
    private ListView listView;
    private RecordMedicineAdapter mAdapter;

    private LinearLayout llAddMedicine;// 添加用药

    private TextView tvSave;

    /**
     * Positions in StringUtil.getUseMedicineReasonList, rebuilt from the displayed reason text
     * each time the reason dialog opens; a reason not found in that list becomes -1.
     */
    private List<Integer> selectReasonIds;// 选中的用药原因id
    /**
     * The same instance the adapter was built with, so changes show in the list after
     * notifyDataSetChanged.
     */
    private ArrayList<DrugExtend> medicineList;// 用药列表

    /**
     * Id of the record being edited, read from the bundle; it stays null for a new record and is
     * sent as-is on save.
     */
    private String pid;

    /**
     * Taken from the fetched record and sent back unchanged in saveRecord; null when creating a
     * new record.
     */
    private String recordMainPid;// 程序使用，无需修改此值

    /**
     * Drug codes matching medicineList, shared with the adapter and passed to and from the
     * medicine box screen.
     */
    private ArrayList<String> selectMedicineCodes;// 选中的药品的code

    @Override
    public int getLayoutView() {
        return R.layout.activity_use_medicine;
    }


    @Override
    protected void initView() {
        scrollView = (ScrollView) findView(R.id.scrollview);

        tvReasons = (TextView) findView(R.id.tv_common_reason);
        llAddReason = (LinearLayout) findView(R.id.ll_add_common_reason);

        llAddMedicine = (LinearLayout) findView(R.id.ll_add_medicine);

        llRecordTime = (CommonItemView) findView(R.id.ll_record_time);

        listView = (ListView) findView(R.id.listview);

        llRecordTimeSection = (CommonItemView) findView(R.id.ll_record_time_section);// 用药时间段
        // Must start as a Boolean, because toggleTimeSectionView casts and unboxes this tag; a
        // missing tag would throw there.
        llRecordTimeSection.setTag(false);// 标记此时间段布局是否显示。false表示未显示；true表示显示

        timeSectionSelectView = (TimeSectionSelectView) findView(R.id.time_section_view);// 时间段选择View
        timeSectionSelectView.setCloumnCount(4); // 设置每行个数为4个

        tvSave = (TextView) findView(R.id.tv_save);
    }

    @Override
    protected void initEvent() {
        llRecordTime.setOnClickListener(this);
        llRecordTimeSection.setOnClickListener(this);

        llAddReason.setOnClickListener(this);

        llAddMedicine.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        selectReasonIds = new ArrayList<Integer>();
        medicineList = new ArrayList<DrugExtend>();
        selectMedicineCodes = new ArrayList<>();

        // Goes through onClick to toggleTimeSectionView; since the tag is false this opens the
        // section panel, and it has effect only once the listener from initEvent is set.
        llRecordTimeSection.performClick();// 初始化默认显示时间段布局

        // The adapter receives the list references themselves, which is why later updates mutate
        // these lists in place.
        mAdapter = new RecordMedicineAdapter(selectMedicineCodes, medicineList, listView);
        listView.setAdapter(mAdapter);

        Bundle bundle = getIntent().getBundleExtra("bundle");


        // No bundle means a new record: the current time, the default section text and its index
        // from StringUtil, and no remark.
        if (bundle == null) {
            // The "tag" value is parsed as the section index, so it must be a numeric string or
            // parseInt throws.
            refreshData(DateUtil.getFullTime(System.currentTimeMillis()), StringUtil.getMealSection("section"), Integer.parseInt(StringUtil.getMealSection("tag")), null);
        } else {
            pid = bundle.getString("id");

            requestData();
        }
    }

    /**
     * 请求网络数据
     */
    private void requestData() {
        // With an empty id nothing is fetched and refreshData is not called, so the time and
        // section texts stay unset.
        if (!TextUtils.isEmpty(pid)) {
            Observable<BaseResponser<MedicineRecord>> obs = recordRestService.getMedicineRecordById(pid);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<MedicineRecord>>(getActivity()) {

                        @Override
                        public void handleResponser(BaseResponser<MedicineRecord> respose) {
                            // On a failed response the form stays unfilled and only a toast is
                            // shown.
                            if (Quicker.somethingHappened(respose, RecordMedicineActivity.this.getActivity())) {
                                ShowUtil.showToast(getString(R.string.get_data_failed));
                            } else {
                                MedicineRecord responseRecord = respose.getData();
                                recordMainPid = responseRecord.recordMainPid;

                                medicineList.addAll(responseRecord.getDrugs());
                                mAdapter.notifyDataSetChanged();

                                // The server stores the meal section as list index plus 10, so 12
                                // maps to index 2 and its label; saveRecord adds the 10 back. The
                                // usage time arrives as a millisecond string.
                                refreshData(DateUtil.getFullTime(Long.parseLong(responseRecord.getDrugUsageTime())), StringUtil.getMedicineMealWhichList().get(responseRecord.getMealsTimes() - 10),
                                        responseRecord.getMealsTimes() - 10, responseRecord.getRemark());
                            }
                        }
                    });


        }
    }

    /**
     * 刷新数据
     */
    private void refreshData(String useTime, String timeSection, int sectionIndex, String remark) {
        mAdapter.notifyDataSetChanged();

        llRecordTime.setRightText(useTime);
        llRecordTimeSection.setRightText(timeSection);
        // The data must be set before setSelectItem so the index refers to the loaded labels.
        timeSectionSelectView.setDatas(StringUtil.getMedicineMealWhichList());
        timeSectionSelectView.setSelectItem(sectionIndex);

        // An empty remark clears the reason text and hides its container row.
        tvReasons.setText(TextUtils.isEmpty(remark) ? "" : remark);
        ((ViewGroup) tvReasons.getParent()).setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);

        // Appends one code per loaded drug; the code list is empty before this, so codes stay
        // paired with medicineList.
        ListIterator<DrugExtend> iterator = medicineList.listIterator();
        while (iterator.hasNext()) {
            selectMedicineCodes.add(iterator.next().getDrugCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the current drug selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_MEDICINE_BOX:// 药箱
                    // Cleared and refilled rather than replaced, so the adapter keeps seeing the
                    // same lists; the "id" and "data" keys match the ones sent in onClick.
                    medicineList.clear();
                    selectMedicineCodes.clear();
                    selectMedicineCodes.addAll((ArrayList<String>) data.getSerializableExtra("id"));
                    medicineList.addAll((ArrayList<DrugExtend>) data.getSerializableExtra("data"));
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveRecord();
                break;
            case R.id.ll_record_time:
                showSelectTimeDialog();
                break;
            case R.id.ll_record_time_section:
                toggleTimeSectionView();// 切换时间段显示状态
                break;
            case R.id.ll_add_medicine:
                // The current selection is passed so the medicine box can show it, and the
                // returned result replaces it.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", medicineList);
                bundle.putSerializable("id", selectMedicineCodes);
                gotoActivity(this, MedicineBoxActivity.class, bundle, REQUESTCODE_MEDICINE_BOX);
                break;
            case R.id.ll_add_common_reason:
                showSelectReasonDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 保存记录
     */
    private void saveRecord() {
        // A record without at least one drug is never sent.
        if (medicineList.size() == 0) {
            ShowUtil.showToast(getString(R.string.please_select_medicine));
        } else {
            MedicineRecord record = new MedicineRecord();
            record.setUserid(spm.get("userid"));
            record.pid = pid;
            record.recordMainPid = recordMainPid;
            record.setDrugUsageTime(DateUtil.convertRecordTime(llRecordTime.getRightText()));
            // Maps the displayed label back to its index plus 10, so index 0 becomes 10; a label
            // missing from the list gives 9.
            record.setMealsTimes(StringUtil.getMedicineMealWhichList().indexOf(llRecordTimeSection.getRightText().toString().trim()) + 10);
            // The remark is the displayed reason text exactly as joined by the dialog.
            record.setRemark(tvReasons.getText().toString());
            record.setDrugs(medicineList);

            Observable<BaseResponser> obs = recordRestService.recordMedicine(record);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                        @Override
                        public void handleResponser(BaseResponser baseResponser) {
                            if (Quicker.somethingHappened(baseResponser, RecordMedicineActivity.this.getActivity())) {
                                ShowUtil.showToast(getString(R.string.save_failed));
                            } else {
                                ShowUtil.showToast(getString(R.string.save_successed));
                                // RESULT_OK tells the launching screen that a record was saved.
                                setResult(RESULT_OK);
                                finish();
                            }

                        }
                    });
        }
    }

    /**
     * 选择用药原因（多选）
     */
    private void showSelectReasonDialog() {
        // Rebuilding from the displayed text makes the dialog preselect reasons loaded from the
        // server as well as those chosen earlier.
        initSelectReasonId();
        final MultiSelectDialog.Builder build = new MultiSelectDialog.Builder(this);
        build.setTitleText(getString(R.string.add_common_reason));
        build.setMutexPosition(0);// 设置其它位置与0处互斥
        build.setSelectItemPositions(selectReasonIds);// 设置选中的位置
        build.setDatas(StringUtil.getUseMedicineReasonList());// 设置条目信息
        build.setPositiveClickListener(new View.OnClickListener() {// 确定按钮监听

            @Override
            public void onClick(View v) {
                // The list is replaced by the dialog's own, so the next opening rebuilds it again
                // through initSelectReasonId.
                selectReasonIds = build.getSelectItemPositions();

                ArrayList<String> selectedReasons = build.getSelectItems();
                if (selectReasonIds == null || selectReasonIds.isEmpty()) {// 没有选中原因时隐藏对应TextView
                    tvReasons.setText("");
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.GONE);
                } else {
                    // initSelectReasonId later splits this text on commas to recover the
                    // positions.
                    tvReasons.setText(StringUtil.getStringsByListWithDefault(selectedReasons, getString(R.string.please_select)));
                    ((ViewGroup) tvReasons.getParent()).setVisibility(View.VISIBLE);
                }

            }
        });
        build.create().show();
    }

    /**
     * 初始化选中位置
     */
    private void initSelectReasonId() {
        selectReasonIds.clear();
        String reasons = tvReasons.getText().toString().trim();
        if (!TextUtils.isEmpty(reasons)) {
            // Text such as "A,B" is split into two lookups; a single reason is looked up whole.
            if (!reasons.contains(",")) {// 只有单个原因
                selectReasonIds.add(StringUtil.getUseMedicineReasonList().indexOf(reasons));
            } else {// 有多个原因
                String[] split = reasons.split(",");
                for (String reason : split) {
                    selectReasonIds.add(StringUtil.getUseMedicineReasonList().indexOf(reason));
                }
            }
        }
    }

    /**
     * 选择用药时间对话框
     */
    private void showSelectTimeDialog() {
        final SelfTimePickerDialog.Builder build = new SelfTimePickerDialog.Builder(this);
        build.setTitle(getString(R.string.use_medicine_time));

        Calendar c = Calendar.getInstance();
        // Clearing first leaves only the parsed time in the calendar.
        c.clear();
        // The picker starts from the time currently displayed in the row.
        c.setTimeInMillis(DateUtil.getLongTimeWithYMDHM(llRecordTime.getRightText()));
        build.initCalendar(c);

        build.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                long timeInMillis = build.getSelectTime().getTimeInMillis();
                // A future time is clamped to now, so a record can never be dated ahead of the
                // moment it is confirmed.
                if (timeInMillis > System.currentTimeMillis()) {
                    timeInMillis = System.currentTimeMillis();
                }
                llRecordTime.setRightText(DateUtil.getFullTime(timeInMillis));
            }
        });
        build.create().show();
    }

    /**
     * 切换用药时间段显示状态
     */
    private void toggleTimeSectionView() {
        // The tag was set to a Boolean in initView and is kept current by both hide and show.
        boolean isVisiable = (Boolean) llRecordTimeSection.getTag();
        if (isVisiable) {// 显示状态：隐藏
            hiddenTimeSectionView();
        } else {// 隐藏状态：显示
            showTimeSectionView();
        }
    }

    /**
     * 隐藏“用药时间段”布局
     */
    private void hiddenTimeSectionView() {
        // 由显示状态 变为 隐藏状态
        llRecordTimeSection.getRightImageView().setAnimation(AnimUtil.getRotate0to90());
        timeSectionSelectView.setVisibility(View.GONE);
        llRecordTimeSection.setTag(false);// 设置为隐藏状态
    }

    /**
     * 显示“用药时间段”布局
     */
    private void showTimeSectionView() {
        // 由隐藏状态 变为 显示状态
        llRecordTimeSection.getRightImageView().setAnimation(AnimUtil.getRotate90to0());
        timeSectionSelectView.setVisibility(View.VISIBLE);
        llRecordTimeSection.setTag(true);// 设置为显示状态
        // Re-registered on each show; a tap writes the item's label into the header and collapses
        // the panel.
        timeSectionSelectView.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This label is what saveRecord later looks up with indexOf to get the meal value.
                llRecordTimeSection.setRightText(((TextView) v).getText().toString());
                hiddenTimeSectionView();
            }
        });
    }
}
