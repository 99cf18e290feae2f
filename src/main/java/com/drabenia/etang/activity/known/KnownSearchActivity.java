/*
 * Searches articles by the keyword typed in the search box and shows the results as a paged
 * pull-to-refresh list whose rows open the detail screen. A fresh search starts from page 0 with
 * the old rows cleared. It is triggered by the keyboard's search action, by pull-down, and again
 * each time the activity starts. Pull-up appends the next page. The list view's tag holds the last
 * requested page number and is rolled back when a page request fails. An empty or blank keyword
 * sends no request at all.
 */
package com.drabenia.etang.activity.known;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.adapter.KnownListAdapter;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.KnownBean;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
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
 * 根据关键字搜索文章列表
 */
public class KnownSearchActivity extends BaseActivity {

    /**
     * Its tag holds the page number of the last request and is reset to 0 before every fresh
     * search.
     */
    private PullToRefreshListView ptrListView;
    private EditText etSearch;
    private KnownListAdapter mAdapter;
    private List<KnownBean> knownList;
    /**
     * Sent as the page size and also used by switchPtrMode to recognise a short, final page.
     */
    private final int pageSize = 10;

    @Override
    public int getLayoutView() {
        return R.layout.activity_known_search;
    }

    @Override
    protected void initView() {
        ptrListView = (PullToRefreshListView) findView(R.id.ptr_listview);
        ptrListView.setTag(0);
        ptrListView.getRefreshableView().setDividerHeight(0);

        etSearch = (EditText) findView(R.id.et_search);
    }

    @Override
    protected void initEvent() {
        ptrListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        ptrListView.setTag(0);
                        loadDataByKeyWord(0, true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The tag is raised after the request starts; the response arrives later
                        // on the main thread, so a failure rolls it back from the raised value,
                        // e.g. tag 1 requests page 2 and returns to 1 on error.
                        int pageNumebr = (int) ptrListView.getTag();
                        pageNumebr++;
                        loadDataByKeyWord(pageNumebr, false);
                        ptrListView.setTag(pageNumebr);
                    }
                }
        );

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The header row ahead of the data shifts positions by one, so clicked position 1
                // is knownList index 0.
                bundle.putSerializable("data", (Serializable) knownList.get(position - 1));
                gotoActivity(getActivity(), KnownDetailActivity.class, bundle);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Only the search action starts a search; returning true consumes it, and any
                // other action returns false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ptrListView.setTag(0);
                    loadDataByKeyWord(0, true);
                    ret = true;
                }
                return ret;
            }
        });
    }

    @Override
    protected void initData() {
        knownList = new ArrayList<>();
        mAdapter = new KnownListAdapter(knownList);
        ptrListView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        // Runs on every start, including coming back from the detail screen, so results are
        // fetched again from page 0 for whatever text is still in the box.
        super.onStart();
        ptrListView.setTag(0);
        loadDataByKeyWord(0, true);
    }

    private void loadDataByKeyWord(final int pageNumber, final boolean clean) {
        // Trimming makes whitespace-only input count as empty; e.g. "  diet " is sent as "diet".
        String keyWord = etSearch.getText().toString().trim();
        // Returning here skips the request entirely, so no response handler runs for this call.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", pageNumber);
        map.put("pageSize", pageSize);
        map.put("keyWord", keyWord);
        // Search shares the main list endpoint, with the keyword added as a query parameter.
        Observable<BaseResponser<List<KnownBean>>> obs = knownRestService.getKnownMainList(map);

        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponser<List<KnownBean>>>(getActivity(), false) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Only a pull-up advanced the tag, so only a pull-up is rolled back; a
                        // fresh search already set it to 0.
                        if (!clean) {
                            ptrListView.setTag(pageNumber - 1);
                        }
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponser(BaseResponser<List<KnownBean>> responser) {
                        // A failed response leaves the current rows untouched.
                        if (Quicker.somethingHappened(responser, getActivity())) {
                            if (!clean) {
                                ptrListView.setTag(pageNumber - 1);
                            }
                            updateHeadFooterInfo();
                        } else {
                            // 刷新清空原始数据
                            if (clean) {
                                knownList.clear();
                            }
                            List<KnownBean> tmpList = responser.getData();
                            knownList.addAll(tmpList);
                            updateHeadFooterInfo();
                            // The mode is chosen from the size of this page alone.
                            switchPtrMode(tmpList.size());
                        }
                    }
                });
    }

    private void switchPtrMode(int size) {
        // An empty page shows a not-found toast and leaves the mode unchanged: 0 rows gives the
        // toast, 4 rows gives pull-down only, and 10 rows gives both directions. A pull-up that
        // returns nothing also triggers the toast.
        if (size == 0) {
            ShowUtil.showToast(getString(R.string.known_search_not_found));
        } else if (size < pageSize) {
            // 小于分页大小禁止上拉
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Both the success and the failure paths call this, so the refresh indicator always ends and
     * the rows redraw from knownList.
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
