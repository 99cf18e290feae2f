/*
 * Shows a paged, pull-to-refresh grid of articles for one type ID from the intent bundle and opens
 * a tapped article in RemoteWebPageActivity. Pull-down reloads page 0, and pull-up requests the
 * page after the one stored in the grid's tag. Each successful response replaces or appends to
 * articleList, stores its page in the tag, and schedules MyHandler to end the refresh and pick the
 * pull mode from the page's size. When the type ID equals the stored "ETANG60S_TYPE_PID" value,
 * the adapter is an Etang60sListAdapter with a player that is stopped on reload and destroy and
 * paused on item tap or broadcast.
 */
package com.drabenia.etang.activity;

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
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class Etang60sListActivity extends BaseActivity {

    private PullToRefreshGridView ptrGridView;
    private List<Article> articleList;
    private BaseAdapter mAdapter;
    private String typeId;
    /**
     * Items requested per page; a page shorter than this is treated as the last one and turns
     * pull-up off.
     */
    private final int pageSize = 20;
    /**
     * Size of the most recent page, read by MyHandler when it chooses the pull mode.
     */
    private int responseListSize;
    /**
     * The handler keeps only a weak reference to this activity, so delayed messages do not keep it
     * reachable.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    protected void initView() {
        ptrGridView = (PullToRefreshGridView) findView(R.id.ptr_gridview);
        // The tag holds the last page number loaded. Loading starts at page 0.
        ptrGridView.setTag(0);
        ptrGridView.getRefreshableView().setVerticalSpacing(Quicker.dp2px(getApplicationContext(), 10));
    }

    @Override
    protected void initEvent() {
        ptrGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reset before the request so that, even if the reload fails, the next pull-up
                // asks for page 1.
                refreshView.setTag(0);
                loadDataByType(0, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The next page is the tag + 1. The tag is moved on only when the request
                // succeeds.
                int pageNumber = (Integer) refreshView.getTag() + 1;
                loadDataByType(pageNumber, false);
            }
        });

        ptrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback is paused before leaving the list for the article page.
                pausePlay();

                Article article = articleList.get(position);

                // The same pid query goes on both the view URL and the share URL, e.g. pid 42
                // gives "redirect/article?pid=42" and "redirect/sharticle?pid=42".
                String params = "?pid=" + article.getPid();

                String baseUrl = Urls.getServerAddress() + "redirect/article";
                String sharePic = article.getPicsmall();
                String url = baseUrl + params;
                String shareBase = Urls.getServerAddress() + "redirect/sharticle" + params;
                Bundle bundle = new Bundle();
                bundle.putString("title", article.getArticleTitle());
                bundle.putString("sharePic", sharePic);
                bundle.putString("des", article.getSummary());
                bundle.putBoolean("showShare", true);
                bundle.putSerializable("url", url);
                bundle.putSerializable("baseUrl", baseUrl);
                bundle.putSerializable("shareBase", shareBase);

                gotoActivity(Etang60sListActivity.this, RemoteWebPageActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initData() {
        // Registered here and unregistered in onDestroy.
        registerReceiver(pauseReceiver, new IntentFilter("ACTION_CLICK_HOME_PAUSE_PLAY"));

        articleList = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("bundle");

        if (bundle != null) {
            typeId = bundle.getString("type");
            tvTitle.setText(bundle.getString("data"));
        }

        // This type check picks the adapter; the casts to Etang60sListAdapter elsewhere rely on
        // the same check.
        if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            mAdapter = new Etang60sListAdapter(articleList, this);
        } else {
            mAdapter = new ArticleListAdapter(articleList, false);
        }

        ptrGridView.setAdapter(mAdapter);
        // Only this first load shows the loading indicator.
        loadDataByType(0, true);
    }

    private void loadDataByType(final int pageNumber, final boolean isShowLoading) {
        // A page-0 load is about to replace the list, so the player is stopped first.
        if (pageNumber == 0) {
            if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
                ((Etang60sListAdapter) mAdapter).stopPlayer();
            }
        }

        apiService.getArticleByTypeId(typeId, pageNumber, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<Article>>>(this, isShowLoading) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Ends the refresh on failure; the tag is unchanged, so the next pull-up
                        // retries the same page.
                        updateHeadFooterInfo();
                    }

                    @Override
                    protected void handleResponse(BaseResponse<List<Article>> response) {
                        // An error response also ends the refresh and leaves the list and tag
                        // untouched.
                        if (Quicker.somethingHappened(response, Etang60sListActivity.this)) {
                            updateHeadFooterInfo();
                            return;
                        }
                        List<Article> list = response.getData();

                        // Page 0 replaces the list; any other page is appended.
                        if (pageNumber == 0) {
                            articleList.clear();
                        }
                        articleList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        ptrGridView.setTag(pageNumber);
                        responseListSize = list.size();
                        // The delay is 0 ms for the first load, 2400 ms after a pull-down and 800
                        // ms after a pull-up.
                        if (isShowLoading) {
                            mHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_HEAD_FOOTER, 0);
                        } else {
                            mHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_HEAD_FOOTER, pageNumber == 0 ? 1200 * 2 : 800);
                        }
                    }
                });
    }

    private void switchPtrMode(int listSize) {
        // For example, 20 items keeps both pulls; 13 items allows only pull-down.
        if (listSize < pageSize) {
            ptrGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            ptrGridView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Besides ending the refresh, this stamps the header with the current update time.
     */
    private void updateHeadFooterInfo() {
        mAdapter.notifyDataSetChanged();
        ptrGridView.onRefreshComplete();
        ptrGridView.getLoadingLayoutProxy().setLastUpdatedLabel(StringUtil.getPTRTimeLabel());
    }

    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_CLICK_HOME_PAUSE_PLAY".equals(action)) {
                // A broadcast whose "from" extra is "list" is ignored; any other source pauses
                // playback.
                if (!"list".equals(intent.getStringExtra("from"))) {
                    pausePlay();
                }
            }
        }
    };

    private void pausePlay() {
        if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            ((Etang60sListAdapter) mAdapter).pausePlay();
        }
    }

    /**
     * Runs the end-of-refresh work on the main thread if the activity is still reachable; it does
     * not check the message's what value.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<Etang60sListActivity> mActivity;
        public static final int UPDATE_HEAD_FOOTER = 34;

        MyHandler(Etang60sListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Etang60sListActivity activity = mActivity.get();
            if (activity != null) {
                activity.updateHeadFooterInfo();
                activity.switchPtrMode(activity.responseListSize);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("60s列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("60s列表");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pending delayed messages are dropped before teardown so none runs afterward.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(pauseReceiver);

        if (typeId.equals(spm.get("ETANG60S_TYPE_PID"))) {
            ((Etang60sListAdapter) mAdapter).stopPlayer();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_etang60s_list;
    }

    @Override
    public void onClick(View v) {

    }

}
