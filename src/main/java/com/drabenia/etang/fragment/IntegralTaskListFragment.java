/*
 * Shows one tab of points tasks and sends the user's total points to the hosting activity. On each
 * start it requests the task list, calls back with the total, and splits the tasks by type into
 * the list shown here, with completed tasks moved to the end. Tapping an unfinished task runs its
 * action: a sign-in request, opening a record or health-document screen, or opening a random
 * knowledge category. A successful sign-in reloads the list so the new progress and total show.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.home.RecordBloodPressureActivity;
import com.drabenia.etang.activity.home.RecordBloodSugarActivity;
import com.drabenia.etang.activity.home.RecordDiseaseHistoryActivity;
import com.drabenia.etang.activity.home.RecordFoodActivity;
import com.drabenia.etang.activity.home.RecordHbA1CActivity;
import com.drabenia.etang.activity.home.RecordInspectionActivity;
import com.drabenia.etang.activity.home.RecordMedicineActivity;
import com.drabenia.etang.activity.home.RecordSportActivity;
import com.drabenia.etang.activity.known.KnownCategoryListActivity;
import com.drabenia.etang.activity.mine.HealthDocumentActivity;
import com.drabenia.etang.adapter.IntegralTaskListAdapter;
import com.drabenia.etang.base.BaseFragment;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.interfaces.OnValueSelectedListener;
import com.drabenia.etang.model.integral.IntegralRequest;
import com.drabenia.etang.model.integral.IntegralResponse;
import com.drabenia.etang.model.integral.IntegralTask;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @apiNote 积分任务列表Fragment
 */
public class IntegralTaskListFragment extends BaseFragment {
    /**
     * Set from the hosting activity in onAttach; after each successful load it receives the user's
     * total points.
     */
    private OnValueSelectedListener valueSelectedListener; // 积分总数回调
    private ListView listView;

    /**
     * Taken from the "id" argument and left at 0 when there are no arguments; page N shows the
     * tasks whose taskType is N + 1.
     */
    private int pagePosition; // 当前页码 用于区分任务类型

    private BaseAdapter mAdapter;
    /**
     * The adapter is built on this exact list instance, so it is refilled in place and never
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private List<IntegralTask> taskList;
    /**
     * Holds the completed tasks for this page while disperseData runs, so they can be added after
     * the unfinished ones.
     */
    private List<IntegralTask> completeTaskList;

    @Override
    public int getLayoutView() {
        return R.layout.fragment_task_list;
    }

    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes taskList directly.
                IntegralTask task = taskList.get(position);
                // A task counts as done when finishedAmount equals rewardTimes; done tasks only
                // show a toast, and the others run their action.
                if (task.getFinishedAmount() == task.getRewardTimes()) {
                    ShowUtil.showToast(getString(R.string.task_hava_finished));
                } else {
                    doTask(task.getBizType());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void doTask(int bizType) {
        // A bizType not listed below does nothing on tap.
        switch (bizType) {
            // 每日签到
            case 1000:
                doSignIn();
                break;

            // 记录血糖
            case 1100:
                gotoActivity(getActivity(), RecordBloodSugarActivity.class);
                break;

            // 记录降糖药
            case 1200:
                gotoActivity(getActivity(), RecordMedicineActivity.class);
                break;

            // 记录饮食
            case 1300:
                gotoActivity(getActivity(), RecordFoodActivity.class);
                break;

            // 记录运动
            case 1400:
                gotoActivity(getActivity(), RecordSportActivity.class);
                break;

            // 记录血压
            case 1500:
                gotoActivity(getActivity(), RecordBloodPressureActivity.class);
                break;

            // 转发好文
            case 1600:
                shareArticle();
                break;

            // 完善健康档案
            case 2000:
                gotoActivity(getActivity(), HealthDocumentActivity.class);
                break;

            // 记录糖化血红蛋白
            case 2100:
                gotoActivity(getActivity(), RecordHbA1CActivity.class);
                break;

            // 记录检查项目
            case 2200:
                gotoActivity(getActivity(), RecordInspectionActivity.class);
                break;

            // 记录疾病史
            case 2300:
                gotoActivity(getActivity(), RecordDiseaseHistoryActivity.class);
                break;
        }
    }

    // 转发好文
    private void shareArticle() {
        // nextInt(7) gives a type from 0 to 6, the same "type" extra that the category buttons in
        // KnownTabFragment pass to KnownCategoryListActivity.
        int knowType = new Random().nextInt(7);
        Bundle bundle = new Bundle();
        bundle.putInt("type", knowType);
        gotoActivity(getActivity(), KnownCategoryListActivity.class, bundle);
    }

    @Override
    public void initData() {
        taskList = new ArrayList<>();
        completeTaskList = new ArrayList<>();
        // The adapter shares taskList, so disperseData followed by notifyDataSetChanged is all a
        // refresh needs.
        mAdapter = new IntegralTaskListAdapter(taskList);
        listView.setAdapter(mAdapter);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "id" value selects which task type this page shows; see pagePosition.
            pagePosition = bundle.getInt("id");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // OnValueSelectedListener.
        valueSelectedListener = (OnValueSelectedListener) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading on every start refreshes task progress when the user comes back from a record or
        // share screen opened by doTask.
        loadData();
    }

    private void loadData() {
        IntegralRequest request = new IntegralRequest();
        request.setUserid(spm.get("userid"));
        // Only the first page of up to 50 tasks is requested, sorted by bizType ascending, so
        // tasks keep that order within each group.
        request.setPageSize(50);
        request.setSortFields("bizType");
        request.setOrderName("ASC");
        request.setPageNum(0);

        Observable<BaseResponser<IntegralResponse>> obs = mineRestService.getIntegralInfo(request);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<IntegralResponse>>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser<IntegralResponse> responser) {
                        if(!Quicker.somethingHappened(responser, getActivity())){
                            IntegralResponse responserData = responser.getData();

                            // 积分总数回调
                            if (valueSelectedListener != null) {
                                // Sends the total from the same response so the host's points
                                // figure stays in step with the list.
                                valueSelectedListener.onValueSelested(responserData.getAmount());
                            }

                            List<IntegralTask> list = responserData.getIntegralTasks();
                            // Rebuilds taskList from the full response; tasks of other types are
                            // dropped here and shown by the other pages.
                            disperseData(list);

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 签到模块
     */
    private void doSignIn() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", spm.get("userid"));
        // The sign-in date is today, taken from the device clock and formatted by DateUtil.
        map.put("singInDate", DateUtil.getYMDTimeWithLine(System.currentTimeMillis()));
        Observable<BaseResponser<Map<String, String>>> obs = commonRestService.signin(map);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<Map<String, String>>>(getActivity(), false) {
                    @Override
                    protected void handleResponser(BaseResponser<Map<String, String>> responser) {
                        if(!Quicker.somethingHappened(responser, getActivity())){
                            // The points shown are five per streak day, capped at three days; for
                            // example, continuousDays "2" shows 10 and "6" is capped to 3 and
                            // shows 15.
                            int times = Integer.parseInt(responser.getData().get("continuousDays"));
                            if (times > 3) {
                                times = 3;
                            }

                            ShowUtil.showToast(String.format("签到成功! 增加%s积分", times * 5));
                            // Reloads so the sign-in task shows as finished and the total is sent
                            // again.
                            loadData();
                        }
                    }
                });
    }

    /**
     * 按页码分散加载到的数据, 已完成的任务排在后面
     */
    private void disperseData(List<IntegralTask> list) {
        // Both lists are cleared first, so each load replaces the previous rows instead of adding
        // to them.
        taskList.clear();
        completeTaskList.clear();

        for (ListIterator<IntegralTask> listIterator = list.listIterator(); listIterator.hasNext();) {
            // Keeps only tasks whose taskType equals pagePosition + 1; for example, page 0 keeps
            // taskType 1.
            IntegralTask task = listIterator.next();

            // 根据页码区分任务类型
            if (task.getTaskType() == pagePosition + 1) {
                // 如果有已经完成的 剔除并存入另外的集合 用于追加到list后面
                if (task.getFinishedAmount() == task.getRewardTimes()) {
                    completeTaskList.add(task);
                } else {
                    taskList.add(task);
                }
            }
        }

        // Completed tasks go after all unfinished ones, each group in response order; for example,
        // unfinished A and C with completed B give A, C, B.
        taskList.addAll(completeTaskList);
    }
}
