/*
 * Shows one tab of a user's health-record history: it requests pages of records from the REST
 * service, groups them by day under pinned date headers, and lets the user open or delete a
 * record. A load request goes through pull2LoadList to the service; the response passes to
 * processData, where parserData appends the page to oldRecordList and refreshData rebuilds
 * newRecordList, the list the adapter shows, from oldRecordList. The pull-to-refresh view's tag
 * holds the number of the last page loaded, and a pull-up reads it to ask for the next page.
 * Positions from the list view are shifted down by one before indexing newRecordList.
 */
package com.drabenia.etang.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.hb.views.PinnedSectionListView;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.home.HistoryTabActivity;
import com.drabenia.etang.activity.home.RecordBloodPressureActivity;
import com.drabenia.etang.activity.home.RecordBloodSugarActivity;
import com.drabenia.etang.activity.home.RecordDiseaseHistoryActivity;
import com.drabenia.etang.activity.home.RecordFoodActivity;
import com.drabenia.etang.activity.home.RecordHbA1CActivity;
import com.drabenia.etang.activity.home.RecordInspectionActivity;
import com.drabenia.etang.activity.home.RecordMedicineActivity;
import com.drabenia.etang.activity.home.RecordSportActivity;
import com.drabenia.etang.activity.home.RecordWeightActivity;
import com.drabenia.etang.adapter.HistoryListAdapter;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.HistoryRequestBody;
import com.drabenia.etang.model.record.BloodPressureRecord;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.model.record.FoodRecord;
import com.drabenia.etang.model.record.HbA1CRecord;
import com.drabenia.etang.model.record.HistoryRecord;
import com.drabenia.etang.model.record.InsepectRecord;
import com.drabenia.etang.model.record.MedicineRecord;
import com.drabenia.etang.model.record.SportRecord;
import com.drabenia.etang.model.record.WeightRecord;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The tab index read from the "type" argument picks the record type sent to the service and the
 * branch parserData uses to parse each item.
 */
public class HistoryPageFragment extends BaseFragment
{

    /**
     * Passed to gotoActivity when a record's edit screen is opened.
     */
    public static final int REQUEST_CODE_UPDATE_RECORD = 11;
    private PullToRefreshPinnedSectionListView ptslistView;

    /**
     * The number of records asked for per request; a parsed page shorter than this turns off
     * pull-up loading in switchPtrMode.
     */
    private int pageSize = 10;
    /**
     * 新分组好的数据
     */
    private List<HistoryRecord> newRecordList;

    /**
     * 原始的列表数据
     */
    private List<HistoryRecord> oldRecordList;

    /**
     * Bound to newRecordList, so changes to that list show only after notifyDataSetChanged.
     */
    private HistoryListAdapter mAdapter;
    /**
     * Visible only while newRecordList is empty; see updateHeadFooterInfo.
     */
    private TextView tvEmptyNotice;
    private int pagePosition;

    @Override
    public int getLayoutView()
    {
        return R.layout.fragment_history;
    }

    @Override
    protected void initView()
    {
        ptslistView = findView(R.id.ptr_listview);
        tvEmptyNotice = findView(R.id.tv_empty_notice);

        PinnedSectionListView listView =
                (PinnedSectionListView) ptslistView.getRefreshableView();

        // Turns off the shadow drawn under the pinned date header.
        listView.setShadowVisible(false);
    }

    @Override
    protected void initEvent()
    {
        // A pull-down reloads page 0 and replaces the list. A pull-up appends the page after the
        // one stored in the tag.
        ptslistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                pull2LoadList(0, true);
                // The tag is reset here too, and the success handler in pull2LoadList also sets it
                // to the page it loaded.
                refreshView.setTag(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The tag holds the last page loaded. For example, a tag of 2 requests page 3 with
                // clean false, so the new records are added to those already shown.
                int pageNumber = (int) refreshView.getTag();
                pageNumber++;
                pull2LoadList(pageNumber, false);
            }
        });

        ptslistView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jump2TargetActivity(position);
            }
        });

        ptslistView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows have type 1 and are not handled, so the long press goes unconsumed.
                // A record row asks for confirmation before it is deleted.
                HistoryRecord record = newRecordList.get(position - 1);

                if (record.type == 1)
                    return false;

                showConfirmDialog(position);
                return true;
            }
        });

        ((HistoryTabActivity) getActivity()).setOnPageSelectedListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // When the host's pager selects a page, this list goes back to page 0 and reloads
                // with clearing.
                ptslistView.setTag(0);
                pull2LoadList(0, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Only the positive button deletes. The list-view position is passed on unchanged, and
     * deleteRecordFromList subtracts the one.
     */
    private void showConfirmDialog(final int position) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sure_deletet_this_record));
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecordFromList(position);
            }
        });
        builder.create().show();
    }

    /**
     * Maps the row's record type code to the type name and record pid the service expects, then
     * asks the server to delete it. The local lists change only after the server reports success.
     */
    private void deleteRecordFromList(final int position) {
        HistoryRecord bean = newRecordList.get(position - 1);
        Observable<BaseResponser> obs = null;
        String type = null;
        String pid = null;

        // Codes 17 and 18 both hold an InsepectRecord. Any code outside 10–18 leaves type and pid
        // null, and they are sent as null.
        switch (Integer.parseInt(bean.getRecordTypeCode())) {
            case 10://血糖
                type = "bldglucose";
                BloodSugarRecord b1 = (BloodSugarRecord) bean.getRecord();
                pid = b1.pid;
                break;
            case 11://血压
                type = "bldpress";
                BloodPressureRecord b2 = (BloodPressureRecord) bean.getRecord();
                pid = b2.pid;
                break;
            case 12://吃药
                type = "medication";
                MedicineRecord b3 = (MedicineRecord) bean.getRecord();
                pid = b3.pid;
                break;
            case 13://膳食记录
                type = "diet";
                FoodRecord b4 = (FoodRecord) bean.getRecord();
                pid = b4.pid;
                break;
            case 14://运动记录
                type = "sport";
                SportRecord b5 = (SportRecord) bean.getRecord();
                pid = b5.pid;
                break;
            case 15://体重记录
                type = "weight";
                WeightRecord b6 = (WeightRecord) bean.getRecord();
                pid = b6.pid;
                break;
            case 16://糖化血红蛋白记录
                type = "hba1c";
                HbA1CRecord b7 = (HbA1CRecord) bean.getRecord();
                pid = b7.pid;
                break;
            case 17://疾病史
                type = "medicalhis";
                InsepectRecord b8 = (InsepectRecord) bean.getRecord();
                pid = b8.pid;
                break;
            case 18://相关检查
                type = "examine";
                InsepectRecord b9 = (InsepectRecord) bean.getRecord();
                pid = b9.pid;
                break;
        }

        obs = recordRestService.delRecordById(type, pid);

        // The request runs on a new thread and the result is delivered on the main thread, so the
        // list and adapter edits below run on the UI thread.
        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
            @Override
            protected void handleResponser(BaseResponser baseResponser) {
                // When a problem is reported, a failure toast is shown and both lists stay
                // unchanged.
                if (Quicker.somethingHappened(baseResponser, getActivity())) {
                    ShowUtil.showToast(getString(R.string.delete_failed));
                } else {
                    ShowUtil.showToast(getString(R.string.delete_successed));

                    // i is the row in newRecordList, and i - 1 is the row above it. A record row
                    // always follows its date header, so i - 1 is at least 0.
                    int i = position - 1;
                    // Taken out of the raw list as well, because refreshData rebuilds the grouped
                    // list from oldRecordList. Otherwise the record would come back on the next
                    // regrouping.
                    oldRecordList.remove(newRecordList.get(i));
                    HistoryRecord lastRecord = newRecordList.get(i - 1);

                    // A row exists after the deleted one. If the row above is a header and the
                    // next row is also a header, the day becomes empty. For example, deleting A
                    // from [H1, A, H2, B] (i = 1) gives [H2, B].
                    if (newRecordList.size() > i + 1) {
                        HistoryRecord nextRecord = newRecordList.get(i + 1);
                        // drop the date header too when it no longer has any items under it
                        if (lastRecord.type == 1 && (nextRecord == null || nextRecord.type == 1)) {
                            // The record at i is removed before the header at i - 1. Removing the
                            // header first would shift the record down to i - 1, and the second
                            // call would then remove the wrong row.
                            newRecordList.remove(i);
                            newRecordList.remove(i - 1);
                        } else {
                            newRecordList.remove(i);
                        }
                    } else {
                        // The deleted row is the last one. For example, deleting B from [H1, A,
                        // H2, B] (i = 3) also removes H2, which leaves [H1, A].
                        if (lastRecord.type == 1) {
                            newRecordList.remove(i);
                            newRecordList.remove(i - 1);
                        } else {
                            newRecordList.remove(i);
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * Clicks on header rows (type 1) do nothing. A record row opens its type's edit screen with
     * the record pid in the bundle.
     */
    private void jump2TargetActivity(int position) {
        HistoryRecord bean = newRecordList.get(position - 1);

        Class targetClazz = null;
        String pid = null;

        if (bean.type != 1)
        {

            Bundle bundle = new Bundle();

            // Uses the same code-to-type mapping as deleteRecordFromList, but chooses an activity
            // class instead of a service type name.
            switch (Integer.parseInt(bean.getRecordTypeCode())) {
                case 10://血糖
                    targetClazz = RecordBloodSugarActivity.class;
                    BloodSugarRecord b1 = (BloodSugarRecord) bean.getRecord();
                    pid = b1.pid;
                    break;
                case 11://血压
                    targetClazz = RecordBloodPressureActivity.class;
                    BloodPressureRecord b2 = (BloodPressureRecord) bean.getRecord();
                    pid = b2.pid;
                    break;
                case 12://吃药
                    targetClazz = RecordMedicineActivity.class;
                    MedicineRecord b3 = (MedicineRecord) bean.getRecord();
                    pid = b3.pid;
                    break;
                case 13://膳食记录
                    targetClazz = RecordFoodActivity.class;
                    FoodRecord b4 = (FoodRecord) bean.getRecord();
                    pid = b4.pid;
                    break;
                case 14://运动记录
                    targetClazz = RecordSportActivity.class;
                    SportRecord b5 = (SportRecord) bean.getRecord();
                    pid = b5.pid;
                    break;
                case 15://体重记录
                    targetClazz = RecordWeightActivity.class;
                    WeightRecord b6 = (WeightRecord) bean.getRecord();
                    pid = b6.pid;
                    break;
                case 16://糖化血红蛋白记录
                    targetClazz = RecordHbA1CActivity.class;
                    HbA1CRecord b7 = (HbA1CRecord) bean.getRecord();
                    pid = b7.pid;
                    break;
                case 17://疾病史
                    targetClazz = RecordDiseaseHistoryActivity.class;
                    InsepectRecord b8 = (InsepectRecord) bean.getRecord();
                    pid = b8.pid;
                    break;
                case 18://相关检查
                    targetClazz = RecordInspectionActivity.class;
                    InsepectRecord b9 = (InsepectRecord) bean.getRecord();
                    pid = b9.pid;
                    break;
            }

            bundle.putString("id", pid);

            gotoActivity(getActivity(), targetClazz, bundle, REQUEST_CODE_UPDATE_RECORD);
        }
    }

    @Override
    protected void initData()
    {
        // Requires fragment arguments that carry the tab index under "type".
        pagePosition = getArguments().getInt("type");
        oldRecordList = new ArrayList<>();
        newRecordList = new ArrayList<>();

        // newRecordList and oldRecordList are only cleared and refilled from here on, never
        // reassigned, so the adapter keeps pointing at the live list.
        mAdapter = new HistoryListAdapter(newRecordList, pagePosition);
        ptslistView.setAdapter(mAdapter);
        // The tag starts at 0 so that the first pull-up asks for page 1.
        ptslistView.setTag(0);
        pull2LoadList(0, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads page 0 with clearing, so changes made in an edit screen appear when
        // the user returns.
        ptslistView.setTag(0);
        pull2LoadList(0, true);
    }


    /**
     * The result is not read here. The reload in onStart refreshes the list instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * 拉取一页数据
     * @param pageNumber
     * @param clean 是否清空之前的数据
     */
    private void pull2LoadList(final int pageNumber, final boolean clean)
    {
        // Asks for one page of this user's records, sorted by recordTime from newest to oldest.
        HistoryRequestBody body = new HistoryRequestBody("recordTime", spm.get("userid"),
                "DESC", pageNumber, pageSize);

        // Converts the tab index to a tab name and then to the record type the service takes.
        String typeName = StringUtil.getHistoryTabList().get(pagePosition);

        Observable<BaseResponser> obs = recordRestService.getRecordHistory(StringUtil.getRecordTypeByName(typeName), body);

        obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BaseSubscriber<BaseResponser>(getActivity(), false) {
                    // When the stream completes, the refresh animation stops and the empty notice
                    // is updated.
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                        updateHeadFooterInfo();
                    }

                    @Override
                    public void handleResponser(BaseResponser baseResponser)
                    {
                        // On failure, the refresh indicator stops, and the page tag and both lists
                        // are left as they were.
                        if (Quicker.somethingHappened(baseResponser, getActivity())) {
                            updateHeadFooterInfo();
                            return;
                        }

                        // The tag changes only on a successful response, so the next pull-up
                        // continues from the last page that actually arrived.
                        ptslistView.setTag(pageNumber);
                        Object obj = baseResponser.getData();

                        // No data, or data whose text is "null", means there are no more records.
                        // With clean set, only the grouped list is cleared. Pull-up is then
                        // switched off by passing size 0.
                        if (obj == null || obj.toString().equals("null")){

                            if (clean) {
                                newRecordList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                            updateHeadFooterInfo();
                            switchPtrMode(0);

                        } else
                            processData(JSON.toJSONString(obj), clean);
                    }


                });

    }

    /**
     * newRecordList is always cleared because refreshData rebuilds it completely. oldRecordList is
     * cleared only for a fresh load, so pages add up. For example, page 0 with 10 records followed
     * by page 1 with 10 gives 20 records to group.
     */
    private void processData(String obj, boolean clean)
    {
        newRecordList.clear();

        if (clean) {
            oldRecordList.clear();
        }

        parserData(obj);

        refreshData();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each array element is serialized again and parsed into the record class for this tab. Tab 0
     * parses mixed items directly as HistoryRecord. Other tabs wrap the record with its recordTime
     * and a fixed type code. Tab 8 maps to code 18 and tab 9 to code 17, and both use
     * InsepectRecord.
     */
    private void parserData(String obj)
    {
        JSONArray array = JSON.parseArray(obj);
        ListIterator<Object> iterator = array.listIterator();
        List<HistoryRecord> temList = new ArrayList<>();

        while (iterator.hasNext())
        {

            HistoryRecord bean = null;
            Object temObj = iterator.next();

            switch (pagePosition)
            {
                case 0:
                    bean = JSON.parseObject(JSON.toJSONString(temObj),  HistoryRecord.class);
                    break;

                case 1:
                    BloodSugarRecord b1 = JSON.parseObject(JSON.toJSONString(temObj), BloodSugarRecord.class);
                    bean = new HistoryRecord<>(b1, b1.recordTime, "10");
                    break;

                case 2:
                    MedicineRecord b2 = JSON.parseObject(JSON.toJSONString(temObj), MedicineRecord.class);
                    bean = new HistoryRecord<>(b2, b2.recordTime, "12");
                    break;

                case 3:
                    FoodRecord b3 = JSON.parseObject(JSON.toJSONString(temObj), FoodRecord.class);
                    bean = new HistoryRecord<>(b3, b3.recordTime, "13");
                    break;
                case 4:
                    SportRecord b4 = JSON.parseObject(JSON.toJSONString(temObj), SportRecord.class);
                    bean = new HistoryRecord<>(b4, b4.recordTime, "14");
                    break;
                case 5:
                    BloodPressureRecord b5 = JSON.parseObject(JSON.toJSONString(temObj), BloodPressureRecord.class);
                    bean = new HistoryRecord<>(b5, b5.recordTime, "11");
                    break;
                case 6:
                    HbA1CRecord b6 = JSON.parseObject(JSON.toJSONString(temObj), HbA1CRecord.class);
                    bean = new HistoryRecord<>(b6, b6.recordTime, "16");
                    break;
                case 7:
                    WeightRecord b7 = JSON.parseObject(JSON.toJSONString(temObj), WeightRecord.class);
                    bean = new HistoryRecord<>(b7, b7.recordTime, "15");
                    break;
                case 8:
                    InsepectRecord b8 = JSON.parseObject(JSON.toJSONString(temObj), InsepectRecord.class);
                    bean = new HistoryRecord<>(b8, b8.recordTime, "18");
                    break;
                case 9:
                    InsepectRecord b9 = JSON.parseObject(JSON.toJSONString(temObj), InsepectRecord.class);
                    bean = new HistoryRecord<>(b9, b9.recordTime, "17");
                    break;
            }

            // Added both to the list of all pages and to temList, which counts only this page.
            oldRecordList.add(bean);
            temList.add(bean);

        }

        // With pageSize 10, a page of 10 keeps pull-up loading on (BOTH). A page of 7 leaves only
        // pull-down (PULL_FROM_START).
        switchPtrMode(temList.size());
    }

    private void switchPtrMode(int size)
    {
        if (size < pageSize) {
            ptslistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptslistView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }


    /**
     * 刷新数据列表
     */
    public void refreshData()
    {
        // For each distinct day, in the order the day first appears, this adds a header row (type
        // 1, titled with the day) and then that day's records in oldRecordList order, each marked
        // type 0. For example, records dated d1, d1, d2 give [H d1, r1, r2, H d2, r3]. Because the
        // server sorts newest first, days run from newest to oldest.
        int size = getSectionList().size();
        for (int i = 0; i < size; i++)
        {
            HistoryRecord record1 = new HistoryRecord();
            record1.title = getSectionList().get(i);
            record1.type = 1;

            newRecordList.add(record1);

            String date = getSectionList().get(i);
            for (int k = 0; k < oldRecordList.size(); k++)
            {
                HistoryRecord record2 = oldRecordList.get(k);

                // Formats the date with the same DateUtil call as getSectionList, so the strings
                // compared match the header titles.
                String temDate = DateUtil.getYMDETime(record2.getRecordTime());

                if (date.equals(temDate)) {
                    record2.type = 0;
                    newRecordList.add(record2);
                }
            }
        }

    }

    /**
     * Returns the distinct day strings of oldRecordList in first-seen order. The check uses
     * contains on the list, so duplicates are skipped.
     */
    public ArrayList<String> getSectionList()
    {
        ArrayList<String> temDates = new ArrayList<>();

        for (Object bean : oldRecordList)
        {
            HistoryRecord record = (HistoryRecord) bean;
            String date = DateUtil.getYMDETime(record.getRecordTime());

            if (temDates.contains(date)) continue;

            temDates.add(date);
        }

        return temDates;
    }

    private void updateHeadFooterInfo()
    {
        // Stops the pull-to-refresh indicator and updates its last-updated label after every load
        // attempt, whether it succeeded or failed.
        tvEmptyNotice.setVisibility(newRecordList.size() == 0 ? View.VISIBLE : View.GONE);
        ptslistView.onRefreshComplete();
        ptslistView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    @Override
    public void onClick(View v)
    {

    }
}
