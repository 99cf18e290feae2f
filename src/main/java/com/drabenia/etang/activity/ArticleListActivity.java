/*
 * Shows a paged, pull-to-refresh list of articles of one type and opens a tapped article in a web
 * page screen. initData reads the type from the launch bundle, picks an adapter and loads page 0.
 * Pulls load page 0 again or the next page, using the list view's tag as the current page index.
 * Each response is merged into articleList on the main thread. A delayed message through MyHandler
 * then ends the refresh animation and decides from the last page's size whether more pages can be
 * pulled.
 */
package com.drabenia.etang.activity;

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
import com.drabenia.etang.adapter.ArticleListAdapter;
import com.drabenia.etang.adapter.Etang60sListAdapter;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.Article;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleListActivity extends BaseActivity {

    /**
     * Page size sent to the server and also the threshold in switchPtrMode: a page shorter than
     * this means there are no further pages.
     */
    private final int pageSize = 20;

    /**
     * Size of the most recent successful page; MyHandler reads it later, when its delayed message
     * runs.
     */
    private int responseListSize;

    private PullToRefreshListView ptrListView;
    private String typeId;
    private BaseAdapter mAdapter;
    private List<Article> articleList;

    private final MyHandler mHandler = new MyHandler(this);
    /**
     * Static with a weak reference, so a pending delayed message does not keep a finished activity
     * alive; onDestroy also removes any queued messages.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ArticleListActivity> mActivity;

        MyHandler(ArticleListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ArticleListActivity activity = mActivity.get();
            if (activity != null) {
                activity.updateHeadFooterInfo();
                activity.switchPtrMode(activity.responseListSize);
            }
        }
    }

    @Override
    protected void initView() {
        ptrListView = findView(R.id.ptr_listview);
        // The tag holds the index of the last requested page, starting at 0.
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
                // Example: with the tag at 2, the request is for page 3 and the tag becomes 3
                // before the response arrives. The response handlers can then roll it back to 2 on
                // failure, so the next pull retries page 3.
                final int pageIndexNext = (int) refreshView.getTag() + 1;
                loadDataByType(pageIndexNext, false);
                refreshView.setTag(pageIndexNext);
            }
        });

        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //item获取就是文章对象
                Article article = articleList.get(position - 1);
                // The article was taken at position - 1, which treats list position 0 as a
                // non-article row; the same pid query goes into both the page URL and the share
                // URL.
                String param = "?pid=" + article.getPid();
                String redirect = Urls.getServerAddress() + "redirect/article";
                String image = article.getPicsmall();
                String url = redirect + param;
                String shareUrl = Urls.getServerAddress() + "redirect/sharticle" + param;
                Bundle bundle = new Bundle();
                bundle.putString("title", article.getArticleTitle());
                bundle.putString("sharePic", image);
                bundle.putString("des", article.getSummary());
                bundle.putBoolean("showShare", true);
                bundle.putSerializable("url", url);
                bundle.putSerializable("baseUrl", redirect);
                bundle.putSerializable("shareBase", shareUrl);
                gotoActivity(ArticleListActivity.this, RemoteWebPageActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        articleList = new ArrayList<>();
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (null != bundle) {
            typeId = bundle.getString("type");
            // Without a bundle, typeId stays null and the equals call below throws, so callers
            // must launch this screen with a bundle holding "type"; "data" becomes the title.
            tvTitle.setText(bundle.getString("data"));
        }
        // Articles of the type whose pid is stored under ETANG60S_TYPE_PID use
        // Etang60sListAdapter; all other types use ArticleListAdapter.
        if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            mAdapter = new Etang60sListAdapter(articleList, this);
        } else {
            mAdapter = new ArticleListAdapter(articleList, false);
        }
        ptrListView.setAdapter(mAdapter);

        // The first load passes true for showLoading; loads started by a pull pass false.
        loadDataByType(0, true);
    }

    /**
     * 根据文章类型加载不同的文章ListView
     *
     * @param pageNumber 页数
     * @param showLoading 是否显示加载动画
     */
    private void loadDataByType(final int pageNumber, final boolean showLoading) {
        // Requests run on a new thread and results are delivered on the main thread, so the
        // handlers below may touch views and articleList directly.
        apiService.getArticleByTypeId(typeId, pageNumber, pageSize)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<Article>>>(this, showLoading) {

                    @Override
                    protected void handleResponse(BaseResponse<List<Article>> response) {
                        if (Quicker.somethingHappened(response, ArticleListActivity.this)) {
                            // On failure the page index is rolled back only if no later pull has
                            // moved the tag past this page; the refresh UI is closed without
                            // changing the pull mode.
                            if (pageNumber > 0 && (int) ptrListView.getTag() == pageNumber)
                                ptrListView.setTag(pageNumber - 1);
                            updateHeadFooterInfo();
                            return;
                        }
                        List<Article> respList = response.getData();
                        // Page 0 replaces the whole list, for the first load or a pull-down; any
                        // other page is appended.
                        if (pageNumber == 0)
                            articleList.clear();
                        articleList.addAll(respList);
                        mAdapter.notifyDataSetChanged();
                        responseListSize = respList.size();
                        if (showLoading) {
                            // The delay before ending the refresh is 0 ms for the first load, 2400
                            // ms for a pull-down reload and 800 ms for a pull-up page.
                            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_REFRESH, 0);
                        } else {
                            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_REFRESH, pageNumber == 0 ? 400 * 6 : 400 * 2);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Same rollback as the failure branch above, done after BaseSubscriber's
                        // own error handling.
                        if (pageNumber > 0 && (int) ptrListView.getTag() == pageNumber)
                            ptrListView.setTag(pageNumber - 1);
                        updateHeadFooterInfo();
                    }
                });
    }

    /**
     * 根据返回的元素个数切换PTR的模式
     */
    private void switchPtrMode(int responseListSize) {
        // Example: with pageSize 20, a page of 7 items (or an empty page) allows only pull-down,
        // while a full page of 20 also enables pull-up for the next page.
        if (responseListSize < pageSize) {
            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * 更新下拉刷新控件的文字和时间信息
     */
    private void updateHeadFooterInfo() {
        mAdapter.notifyDataSetChanged();
        // Ends the running refresh animation and stamps the header with the current time label; it
        // is called on both success and failure.
        ptrListView.onRefreshComplete();
        ptrListView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("文章列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("文章列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed refresh messages so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_article_list;
    }
}
