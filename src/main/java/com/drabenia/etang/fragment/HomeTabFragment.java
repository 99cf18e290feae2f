/*
 * Shows the home tab: a pull-to-refresh screen with a featured 60-second audio item, three tool
 * shortcuts and an article list. loadData fetches articles, takes the first one as the audio item
 * (etang60s) and hands the rest to the list adapter. The audio path runs from togglePlay through
 * setPlayUrl into the shared Player, with firstPlay deciding when a new source is loaded. The seek
 * bar, the completion listener and a broadcast receiver all act on that one Player, which exists
 * only after initData has run and is released in onDestroy.
 */
package com.drabenia.etang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.Etang60sListActivity;
import com.drabenia.etang.activity.RecordBldGluActivity;
import com.drabenia.etang.activity.RemoteWebPageActivity;
import com.drabenia.etang.adapter.ArticleListAdapter;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.Player;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.Article;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.glid.GlideImgManager;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeTabFragment extends BaseFragment {

    /**
     * Request code used when opening RecordBldGluActivity from the first tool shortcut.
     */
    public static final int RQ_RECORD_BLD_HAS_SHARE = 17;

    private SwipeRefreshLayout refreshLayout;

    private ImageView iv60sPic;
    private TextView tvLookBack;
    private TextView tv60sTitle;
    private TextView tv60sDate;
    private TextView tv60sReadCount;
    private TextView tv60sLength;
    private SeekBar seekBar;
    private ImageView ivPlay;

    private TextView tvTool1;
    private TextView tvTool2;
    private TextView tvTool3;

    private ListView listView;

    /**
     * Wraps articleList itself, so changing the list and then calling notifyDataSetChanged is how
     * the list view gets refreshed.
     */
    private BaseAdapter mAdapter;
    /**
     * Holds only the regular articles; the audio item is removed from it, so list positions match
     * its indices in onItemClick.
     */
    private List<Article> articleList;
    /**
     * The audio item from the latest load; null until a non-empty response arrives, which is why
     * every use checks for null.
     */
    private Article etang60s;

    private Player mPlayer;

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_blue_50A7F4);

        iv60sPic = findView(R.id.iv_video_pic);
        tvLookBack = findView(R.id.tv_look_back);

        tv60sTitle = findView(R.id.tv_article_title);
        tv60sDate = findView(R.id.tv_article_time);
        tv60sReadCount = findView(R.id.tv_read_count);
        tv60sLength = findView(R.id.tv_article_length);
        seekBar = findView(R.id.seekbar);

        ivPlay = findView(R.id.iv_play);
        tvTool1 = findView(R.id.tv_tool_1);
        tvTool2 = findView(R.id.tv_tool_2);
        tvTool3 = findView(R.id.tv_tool_3);
        listView = findView(R.id.listview);
    }

    @Override
    protected void initEvent() {
        iv60sPic.setOnClickListener(this);
        tvLookBack.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        tvTool1.setOnClickListener(this);
        tvTool2.setOnClickListener(this);
        tvTool3.setOnClickListener(this);

        // A pull-to-refresh first pauses audio and clears isPrepared, so a completion callback
        // from the old track is ignored. It then reloads with isSilent false, unlike the initial
        // load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pausePlay();
                mPlayer.isPrepared = false;
                seekBar.setProgress(0);
                loadData(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goDetail(articleList.get(position));
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CLICK_HOME_PAUSE_PLAY");
        filter.addAction("ACTION_CLICK_H5_PLAY");
        getActivity().registerReceiver(pauseReceiver, filter);

        // The Player is built here, after initView, because it needs the seek bar; onRefresh,
        // togglePlay and onDestroy all assume it exists.
        mPlayer = new Player(seekBar);

        articleList = new ArrayList<>();
        mAdapter = new ArticleListAdapter(articleList, true);
        listView.setAdapter(mAdapter);
        // Called again after every reload because the number of rows changes.
        Quicker.setViewGroupAutoHeight(listView);

        loadData(true);
    }

    @Override
    public int getLayoutView() {
        return R.layout.fragment_home;
    }

    private void loadData(boolean isSilent) {
        apiService.getHomeArticles()
                  .subscribeOn(Schedulers.newThread())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseSubscriber<BaseResponse<List<Article>>>(getActivity(), isSilent) {
                      @Override
                      public void onError(Throwable e) {
                          super.onError(e);
                          refreshLayout.setRefreshing(false);
                      }

                      @Override
                      protected void handleResponse(BaseResponse<List<Article>> response) {
                          refreshLayout.setRefreshing(false);
                          // The refresh spinner is stopped before this check, so a rejected
                          // response still ends the spinner.
                          if (Quicker.somethingHappened(response, getActivity())) return;
                          articleList.clear();
                          articleList.addAll(response.getData());

                          // 第一条为 60 秒音频，其余为文章列表
                          if (!articleList.isEmpty()) {
                              etang60s = articleList.get(0);
                              update60s();

                              articleList.remove(0);
                          }
                          mAdapter.notifyDataSetChanged();
                          Quicker.setViewGroupAutoHeight(listView);
                      }
                  });
    }

    /**
     * Fills the audio header and stores the type pid under ETANG60S_TYPE_PID. Resetting firstPlay
     * makes the next play press load the new audio address rather than replay the old one.
     */
    private void update60s() {
        if (etang60s == null) {
            return;
        }
        spm.set("ETANG60S_TYPE_PID", etang60s.getTypePid());
        GlideImgManager.glideLoaderCircle(getActivity(), etang60s.getPicture(), iv60sPic);
        tv60sTitle.setText(etang60s.getArticleTitle());
        tv60sDate.setText(DateUtil.getArticleDisplayTime(etang60s.getUpdateDate()));
        tv60sReadCount.setText(String.valueOf(etang60s.getListendCount()));
        tv60sLength.setText(String.format("时长 %s", etang60s.getAudioTime()));
        firstPlay = true;
    }

    /*--------------------------- 点击事件 -------------------------*/

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("首页");
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle is made on each click; only the cases that open another screen fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_video_pic:
                goDetail(etang60s);
                break;
            case R.id.tv_look_back:
                if (etang60s != null) {
                    bundle.putString("type", etang60s.getTypePid());
                    bundle.putString("data", etang60s.getTypeName());
                    gotoActivity(getActivity(), Etang60sListActivity.class, bundle);
                }
                break;
            case R.id.iv_play:
                togglePlay();
                break;
            case R.id.tv_tool_1:
                MobclickAgent.onEvent(getActivity(), "quickly_record_bld"); // 点击快速记录血糖
                // Opening the record screen requires login; analytics is logged before the check,
                // so taps by logged-out users are counted too.
                if (isLogin()) {
                    gotoActivity(getActivity(), RecordBldGluActivity.class, null, RQ_RECORD_BLD_HAS_SHARE);
                } else {
                    goLogin();
                }
                break;
            case R.id.tv_tool_2:
                MobclickAgent.onEvent(getActivity(), "food_increase_bld_index"); // 点击升糖指数
                bundle.putSerializable("url", Urls.getServerAddress() + "redirect/glycemicIndex");
                gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
                break;
            case R.id.tv_tool_3:
                MobclickAgent.onEvent(getActivity(), "risk_evaluate"); // 点击风险评估
                bundle.putSerializable("url", Urls.getServerAddress() + "redirect/riskAssessmentOne");
                gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
                break;
        }
    }

    /**
     * Does nothing for null, which covers a tap on the audio picture before any data has loaded.
     * Example: pid 42 gives the server address plus "redirect/article?pid=42" as the page URL and
     * "redirect/sharticle?pid=42" as the share URL.
     */
    private void goDetail(Article bean) {
        if (bean == null) {
            return;
        }
        String suffix = "?pid=" + bean.getPid();

        String baseUrl = Urls.getServerAddress() + "redirect/article";
        String url = baseUrl + suffix;
        String shareBase = Urls.getServerAddress() + "redirect/sharticle" + suffix;
        String picSmall = bean.getPicsmall() ;

        Bundle bundle = new Bundle();
        bundle.putString("title", bean.getArticleTitle());
        bundle.putString("des", bean.getSummary());
        bundle.putBoolean("showShare", true);
        bundle.putString("sharePic", picSmall);
        bundle.putString("url", url);
        bundle.putString("baseUrl", baseUrl);
        bundle.putString("shareBase", shareBase);
        gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
    }


    // 音频播放的播放或暂停
    private long lastClickTime;

    /**
     * Resets the player before giving it the new source and re-attaches the completion listener
     * each time a new source is set.
     */
    private void setPlayUrl(String url) {
        mPlayer.reset();
        mPlayer.setDataSource(url);
        mPlayer.setOnCompleteListener(onCompletionListener);
    }

    /**
     * True while the current audio item has not yet been started since it was loaded; setPlayUrl
     * and addPlayCount run only while it is true.
     */
    private boolean firstPlay = true;

    private void togglePlay() {
        // Taps less than 500 ms after the last accepted one are ignored; a tap at 1300 ms after
        // one at 1000 ms is dropped.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        if (mPlayer.isPlaying()) {
            pausePlay();
        } else {
            if (etang60s == null || TextUtils.isEmpty(etang60s.getAudioAddress())) {
                ShowUtil.showToast(getActivity(), "未发现音频地址");
                return;
            }
            if (!Quicker.isNetworkConnected(getActivity())) {
                ShowUtil.showToast(getActivity(), getString(R.string.check_network_ok));
                return;
            }
            // Only the first play of an item sets the source and counts a listen; later presses
            // resume through prepareAndPlay without recounting.
            if (firstPlay) {
                setPlayUrl(etang60s.getAudioAddress());
                addPlayCount();
                firstPlay = false;
            }
            mPlayer.prepareAndPlay();
            ivPlay.setSelected(true);
        }
    }

    /**
     * Public so other code can stop playback; the null check covers calls that arrive before
     * initData has created the player.
     */
    public void pausePlay() {
        if (mPlayer != null) {
            mPlayer.pause();
            ivPlay.setSelected(false);
        }
    }

    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mr) {
            // Skips completions that arrive after a refresh has cleared isPrepared.
            if (!mPlayer.isPrepared) return;
            seekBar.setProgress(0);
            ivPlay.setSelected(false);
        }
    };

    /**
     * Converts bar position to milliseconds and seeks only when the drag ends, so dragging does
     * not cause a seek on every step. Example: progress 50 of max 100 on a 120000 ms track gives a
     * seek to 60000 ms.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = progress * mPlayer.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mPlayer.mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Registered in initData for both actions and unregistered in onDestroy; either action pauses
     * the home audio.
     */
    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_CLICK_HOME_PAUSE_PLAY".equals(intent.getAction())
                    || "ACTION_CLICK_H5_PLAY".equals(intent.getAction())) {
                pausePlay();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops playback and unregisters the receiver that initData registered, so no broadcasts
        // reach the destroyed fragment.
        mPlayer.stop();
        ivPlay.setSelected(false);
        getActivity().unregisterReceiver(pauseReceiver);
    }

    /**
     * Logs an analytics event and reports a listen to the server; the response is ignored beyond
     * what BaseSubscriber does with it.
     */
    private void addPlayCount() {
        if (etang60s == null) return;
        MobclickAgent.onEvent(getActivity(), "home_audio_play");
        apiService.updateListenCount(etang60s.getPid())
                  .subscribeOn(Schedulers.newThread())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new BaseSubscriber<BaseResponse>(getActivity(),false) {
                      @Override
                      protected void handleResponse(BaseResponse response) {}
                  });
    }
}
