/*
 * Shows a paged, pull-to-refresh list of articles for the category index passed in the launching
 * intent, and opens the detail screen for a tapped row. The list view's tag holds the zero-based
 * number of the last page requested. Pull-down resets it to 0 and reloads. Pull-up raises it by
 * one and appends the next page. A failed page request rolls it back. Each response is handled on
 * the main thread: it fills knownList in place, ends the refresh indicator, and uses the size of
 * the page received to decide whether pull-up stays enabled.
 */
package com.drabenia.etang.activity.known;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.adapter.KnownListAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.KnownBean;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 根据类型加载文章列表
 */
public class KnownCategoryListActivity extends BaseActivity {

    /**
     * Its view tag holds the current page number; initView sets it to 0 before any request is
     * made.
     */
    private PullToRefreshListView ptrListView;
    private KnownListAdapter mAdapter;
    private List<KnownBean> knownList;
    /**
     * Sent as the page size with each request and also used by switchPtrMode as the threshold for
     * spotting the last page.
     */
    private final int pageSize = 10;
    /**
     * Category index read from the intent bundle; it keeps 0 when no bundle is passed.
     */
    private int knowType;

    @Override
    public int getLayoutView() {
        return R.layout.activity_known_list;
    }

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        ptrListView.setTag(0);
        ptrListView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    protected void initEvent() {
        ptrListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshView.setTag(0);
                        loadDataByType(0, true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The tag is raised only after the request starts, but the response is
                        // delivered later on the main thread, so a rollback to pageNumber - 1 sees
                        // the raised value; e.g. tag 2 requests page 3 and a failure puts it back
                        // to 2.
                        int pageNumebr = (int) refreshView.getTag();
                        pageNumebr++;
                        loadDataByType(pageNumebr, false);
                        refreshView.setTag(pageNumebr);
                    }
                }
        );

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list's header row sits ahead of the data, so subtracting one turns clicked
                // position 1 into knownList index 0.
                bundle.putSerializable("data", (Serializable) knownList.get(position - 1));
                gotoActivity(getActivity(), KnownDetailActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        knownList = new ArrayList<>();
        mAdapter = new KnownListAdapter(knownList);
        ptrListView.setAdapter(mAdapter);

        // Without a bundle the title is left unchanged and knowType stays 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            knowType = bundle.getInt("type");
            tvTitle.setText(StringUtil.getKnowTypeNameList().get(knowType));
        }
        loadDataByType(0, true);
    }

    private void loadDataByType(final int pageNumber, final boolean clean) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNumber);
        map.put("pageSize", pageSize);
        // The server code is the category index offset by 10, e.g. index 3 is sent as 13.
        map.put("articleTypeCode", knowType + 10);
        Observable<BaseResponser<List<KnownBean>>> obs = knownRestService.getKnownCategoryList(map);

        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<KnownBean>>>(getActivity(), false) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only a pull-up advanced the page tag, so only then is it moved back; a
                        // refresh has already set it to 0.
                        if (!clean) {
                            ptrListView.setTag(pageNumber - 1);
                        }
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<KnownBean>> responser) {
                        // On a failed response nothing is cleared or added, so the list keeps its
                        // previous rows.
                        if (Quicker.somethingHappened(responser, getActivity())) {
                            if (!clean) {
                                ptrListView.setTag(pageNumber - 1);
                            }
                            updateHeadFooterInfo();
                        } else {
                            List<KnownBean> list = responser.getData();
                            // 刷新清空原始数据
                            if (clean) {
                                knownList.clear();
                            }
                            knownList.addAll(list);
                            updateHeadFooterInfo();
                            // The mode follows the size of this page alone, not the total number
                            // of rows shown.
                            switchPtrMode(list.size());
                        }
                    }
                });
    }

    private void switchPtrMode(int size) {
        // With pageSize 10, a page of 7 rows disables pull-up while a full page of 10 keeps both
        // directions; an exactly full last page leaves pull-up on until the next pull-up returns 0
        // rows and turns it off.
        if (size < pageSize) {
            // 小于分页大小禁止上拉
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Both the success and the failure paths call this, so the refresh indicator is dismissed and
     * the adapter redraws from knownList whatever the outcome.
     */
    private void updateHeadFooterInfo() {
        mAdapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete();
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    @Override
    public void onClick(View v) {

    }
}
