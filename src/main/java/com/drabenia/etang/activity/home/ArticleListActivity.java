/*
 * Shows a paged, pull-to-refresh list of articles for the type id passed in the launching intent's
 * "bundle" extra. Pages of pageSize articles are fetched from apiService and appended to
 * articleList, which the adapter displays. The list view's tag holds the current page number:
 * pull-down resets it to 0 and clears the list, pull-up increments it, and a failed load rolls it
 * back. After a successful load, a delayed handler message ends the refresh animation and picks
 * the pull modes. When typeId matches the stored ETANG60S_TYPE_PID value, Etang60sListAdapter is
 * used and its audio is paused or stopped at several points.
 */
package com.drabenia.etang.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.activity.common.RemoteWebPageActivity;
import com.drabenia.etang.adapter.ArticleListAdapter;
import com.drabenia.etang.adapter.Etang60sListAdapter;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.model.Article;
import com.drabenia.etang.util.LogUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleListActivity extends BaseActivity {
    /**
     * Sent to the server as the page size and compared in switchPtrMode, where a page shorter than
     * this means there is nothing more to pull up.
     */
    private final int pageSize = 20;
    private String typeId;
    private List<Article> articleList;
    private PullToRefreshListView ptrListView;
    private BaseAdapter mAdapter;
    /**
     * Size of the last successful page, stored by handleResponse and read when message 34 is
     * handled, which can be up to 2400 ms later.
     */
    private int responseListSize;
    /**
     * Message 34 is posted only from handleResponse; it finishes the refresh and updates the pull
     * mode.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 34:
                    updateHeadFooterInfo();
                    switchPtrMode(responseListSize);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_article_list;
    }

    @Override
    protected void initView() {
        ptrListView = findView(R.id.ptr_listview);
        // The tag starts at 0 so the int cast in onPullUpToRefresh works and the first pull-up
        // requests page 1.
        ptrListView.setTag(0);
        ptrListView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    protected void initEvent() {
        ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.setTag(0);
                loadDataByType(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with tag 2, page 3 is requested and the tag becomes 3 at once; if that
                // load fails, the callback later sets it back to 2.
                int pageNumber = (int) refreshView.getTag();
                pageNumber++;
                loadDataByType(pageNumber, false);
                refreshView.setTag(pageNumber);
            }
        });

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                pausePlay();
                // Item positions are offset by one from articleList, so position 1 is the first
                // article.
                Article article = articleList.get(position - 1);
                // The same pid query string is appended to both the reading URL and the share URL.
                String parameter = "?pid=" + article.getPid();
                String urlBase = "https://app.example/redirect/article";
                String sharePic = article.getPicsmall();
                String url = urlBase + parameter;
                String shareUrl = "https://app.example/redirect/sharticle" + parameter;

                Bundle bundle = new Bundle();
                bundle.putString("title", article.getArticleTitle());
                bundle.putString("sharePic", sharePic);
                bundle.putString("des", article.getSummary());

                bundle.putBoolean("showShare", true);

                bundle.putSerializable("url", url);
                bundle.putSerializable("baseUrl", urlBase);
                bundle.putSerializable("shareBase", shareUrl);

                gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
            }
        });
    }

    /**
     * Pauses playback on ACTION_CLICK_HOME_PAUSE_PLAY broadcasts unless their "from" extra is
     * "list"; registered in initData and unregistered in onDestroy.
     */
    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CLICK_HOME_PAUSE_PLAY")) {
                if (!"list".equals(intent.getStringExtra("from"))) {
                    pausePlay();
                }
            }
        }
    };

    @Override
    protected void initData() {
        // 注冊广播
        registerReceiver(pauseReceiver, new IntentFilter("ACTION_CLICK_HOME_PAUSE_PLAY"));

        articleList = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            typeId = bundle.getString("type");
            tvTitle.setText(bundle.getString("data"));
        }
        // The adapter chosen here must agree with the casts in loadDataByType, pausePlay and
        // onDestroy, which repeat the same typeId comparison.
        if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            mAdapter = new Etang60sListAdapter(articleList, getActivity());
        } else {
            mAdapter = new ArticleListAdapter(articleList, false);
        }
        ptrListView.setAdapter(mAdapter);
        // Only this first load shows the loading indicator and skips the delay before completing
        // the refresh.
        loadDataByType(0, true);
    }

    /**
     * 从服务器端拉数据
     *
     * @param pageNumber 页码, 0 为第一页 (下拉刷新)
     */
    private void loadDataByType(final int pageNumber, final boolean isShowLoading) {
        LogUtil.i("pageNumber ---> " + pageNumber);
        // A first-page reload stops the player before the list it belongs to is cleared and
        // refilled.
        if (pageNumber == 0 && typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            ((Etang60sListAdapter) mAdapter).stopPlayer();
        }
        Observable<BaseResponse<List<Article>>> obs =
                apiService.getArticleByTypeId(typeId, pageNumber, pageSize);
        // The request runs on a new thread, and results come back on the main thread because the
        // callbacks touch views.
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<Article>>>(getActivity(), isShowLoading) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Undoes the increment made by onPullUpToRefresh, so the next pull-up asks
                        // for the same page again.
                        if (pageNumber > 0) {
                            ptrListView.setTag(pageNumber - 1);
                        }
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponse(BaseResponse<List<Article>> response) {
                        // When Quicker.somethingHappened reports a problem, the page is rolled
                        // back as in onError and the list is left unchanged.
                        if (Quicker.somethingHappened(response, getActivity())) {
                            if (pageNumber > 0) {
                                ptrListView.setTag(pageNumber - 1);
                            }
                            updateHeadFooterInfo();
                            return;
                        }
                        List<Article> list = response.getData();
                        // Page 0 replaces the content; later pages append to it.
                        if (pageNumber == 0) {
                            articleList.clear();
                        }
                        articleList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        responseListSize = list.size();
                        // The first load completes at once; a pull-down waits 2400 ms and a
                        // pull-up waits 800 ms before ending the refresh.
                        if (isShowLoading) {
                            mHandler.sendEmptyMessageDelayed(34, 0L);
                        } else {
                            mHandler.sendEmptyMessageDelayed(34, pageNumber == 0 ? 2400L : 800L);
                        }
                    }
                });
    }

    /**
     * 上拉/下拉 模式切换
     *
     * @param size 每次返回的条数
     */
    private void switchPtrMode(int size) {
        // Example: a page of 20 keeps BOTH so the user can pull up for more; a page of 7 allows
        // pull-down only.
        if (size < pageSize) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Called through the handler after success and directly after failure, so the refresh
     * indicator always stops.
     */
    private void updateHeadFooterInfo() {
        mAdapter.notifyDataSetChanged();
        ptrListView.onRefreshComplete();
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 暂停播放音频
     */
    private void pausePlay() {
        if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            ((Etang60sListAdapter) mAdapter).pausePlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 34 so it cannot touch views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(pauseReceiver);

        if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            ((Etang60sListAdapter) mAdapter).stopPlayer();
        }
    }
}
