/*
 * Binds Article items to rows of a short-audio list and drives one shared Player from row taps. A
 * tap on a row's picture or play icon starts, pauses or resumes that item. Flags record which
 * position is current, whether its source is loaded and whether it is paused. Each change calls
 * notifyDataSetChanged so getView redraws the highlight and icon. When a clip ends, onCompletion
 * moves to the next position, and getView starts that clip by replaying the tap when it redraws
 * the row. The host can also call pausePlay or stopPlayer.
 */
package com.drabenia.etang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.common.ApiService;
import com.drabenia.etang.common.BaseApplication;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.Player;
import com.drabenia.etang.model.Article;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.glid.GlideImgManager;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * description：60s音频列表适配器<br>
 */
public class Etang60sListAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {

    private List<Article> list;
    private Activity context;

    /**
     * True while the current position's audio source is not yet set; a tap then loads the URL and
     * counts a play. It is reset whenever the position changes or playback finishes or stops.
     */
    private boolean firstPlay = true;
    /**
     * Only chooses between the playing and paused icons for the current row; the player itself is
     * driven elsewhere.
     */
    private boolean isPause = false;
    private Player mPlayer;
    /**
     * Set by onCompletion and consumed once by getView for the new current row.
     */
    private boolean isAutoPlayNext;
    /**
     * Null when nothing is selected; compared with row positions by unboxing.
     */
    private Integer playingPosition;  //正在播放列表的position

    private ApiService apiService;

    public Etang60sListAdapter(List<Article> list, Activity context) {
        this.list = list;
        this.context = context;
        apiService = ((BaseApplication) context.getApplication()).apiService;
        //播放器
        SeekBar seekBar = new SeekBar(context); //播放器绑定个进度条
        mPlayer = new Player(seekBar);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_etang60s_list_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ivPic = convertView.findViewById(R.id.iv_pic);
        holder.ivPlay = convertView.findViewById(R.id.iv_play);
        holder.tvTitle = convertView.findViewById(R.id.tv_title);
        holder.tvTime = convertView.findViewById(R.id.tv_time);
        holder.tvCount = convertView.findViewById(R.id.tv_count);

        //播放音频
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击了其他条目，重置播放状态
                if (null != playingPosition && playingPosition != position) {
                    firstPlay = true;
                    isPause = false;
                }
                // Must be set before addPlayCount, which reads the item at playingPosition. It is
                // updated even when the checks below return early.
                playingPosition = position;
                Article model = list.get(playingPosition);

                // Same row loaded and playing: it pauses. Same row paused: firstPlay is false, so
                // loading is skipped and prepareAndPlay runs on the existing source. New row or
                // first tap: firstPlay is true, so it broadcasts, counts, loads and then plays.
                if (!firstPlay && mPlayer.isPlaying()) {
                    //已播放的条目 点击暂停
                    mPlayer.pause();
                    isPause = true;
                } else {
                    // A missing URL or no network stops here with a toast, before
                    // notifyDataSetChanged is called.
                    if (TextUtils.isEmpty(model.getAudioAddress())) {
                        ShowUtil.showToast(context, "找不到音频地址");
                        return;
                    }
                    if (!Quicker.isNetworkConnected(context)) {
                        ShowUtil.showToast(context, context.getString(R.string.check_network_ok));
                        return;
                    }
                    //未播放的条目
                    if (firstPlay) {
                        //点击播放时，发出广播暂停主页音频
                        Intent intent = new Intent("ACTION_CLICK_HOME_PAUSE_PLAY");
                        intent.putExtra("from", "list");
                        context.sendBroadcast(intent);
                        //更新播放次数
                        addPlayCount();
                        // setPlayUrl registers this adapter as the completion listener, so
                        // onCompletion fires for each clip loaded this way.
                        setPlayUrl(model.getAudioAddress());
                        firstPlay = false;
                    }
                    mPlayer.prepareAndPlay();
                    isPause = false;
                }
                notifyDataSetChanged();
            }
        };
        // The picture and play icon share one listener bound to this row's position.
        holder.ivPlay.setOnClickListener(onClick);
        holder.ivPic.setOnClickListener(onClick);

        Article model = list.get(position);

        GlideImgManager.glideLoaderCircle(parent.getContext(), model.getPicsmall(), holder.ivPic);
        GlideImgManager.glideLoaderCircle(parent.getContext(), R.drawable.item_normal_2, holder.ivPlay);
        holder.tvTitle.setText(model.getArticleTitle());
        holder.tvTitle.setTextColor(Color.parseColor("#333333"));
        holder.tvTime.setText(DateUtil.getArticleDisplayTime(model.getUpdateDate()));
        holder.tvCount.setText(String.valueOf(model.getListendCount()));
        if (null != playingPosition && playingPosition == position) {
            //播放中/暂停
            if (mPlayer != null && !isPause) {
                GlideImgManager.glideLoaderCircle(parent.getContext(), R.drawable.item_playing_2, holder.ivPlay);
            } else {
                GlideImgManager.glideLoaderCircle(parent.getContext(), R.drawable.item_pause_2, holder.ivPlay);
            }
            holder.tvTitle.setTextColor(Color.parseColor("#50A7F4"));
            //播放完一个自动播放下一个
            if (isAutoPlayNext) {
                // Replaying the tap with playingPosition already equal to position leaves
                // firstPlay true, so the next clip loads and plays. The flag is cleared afterwards
                // so the redraw the tap triggers does not start the clip again. This happens only
                // if getView runs for that row.
                onClick.onClick(holder.ivPlay);
                isAutoPlayNext = false;
            }
        }

        //给item布局添加间距
        if (position % 2 == 0) {
            // Even positions get 16 dp left and 8 dp right padding, odd ones 8 and 16, so
            // neighbours mirror each other. Top is 15 dp and bottom 8 dp for both.
            convertView.setPadding(Quicker.dp2px(parent.getContext(), 16), Quicker.dp2px(parent
                    .getContext(), 15), Quicker.dp2px(parent.getContext(), 8), Quicker.dp2px(parent.getContext(), 8));
        } else {
            convertView.setPadding(Quicker.dp2px(parent.getContext(), 8), Quicker.dp2px(parent
                    .getContext(), 15), Quicker.dp2px(parent.getContext(), 16), Quicker.dp2px(parent.getContext(), 8));
        }
        return convertView;
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Ignores a completion after stopPlayer has cleared the position.
        if (null == playingPosition) {
            return;
        }
        //播放到列表最后一个条目时
        if (playingPosition == list.size() - 1) {
            // With 5 items and position 4 playing, playback ends, the selection clears and nothing
            // autoplays. Otherwise, position 2 becomes 3 with firstPlay true, and getView starts
            // it.
            playingPosition = null;
            mPlayer.pause();
            isAutoPlayNext = false;
            firstPlay = true;
        } else {
            playingPosition++;
            //继续播放下一项，重置播放状态
            isAutoPlayNext = true;
            firstPlay = true;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置播放URl
     */
    private void setPlayUrl(String url) {
        // Reached only on the first play of a position, after the broadcast and play count.
        mPlayer.reset();
        mPlayer.setDataSource(url);
        mPlayer.setOnCompleteListener(this);
    }

    private class ViewHolder {
        ImageView ivPic;
        ImageView ivPlay;
        TextView tvTitle;
        TextView tvTime;
        TextView tvCount;
    }

    //增加播放次数
    private void addPlayCount() {
        // Logs an analytics event, then reports the listen to the server on a new thread. The
        // result is observed on the main thread, and its handler is empty.
        MobclickAgent.onEvent(context, "etang60s_list_audio_play");
        apiService.updateListenCount(list.get(playingPosition).getPid())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(context, false) {
                    @Override
                    protected void handleResponse(BaseResponse response) {
                    }
                });
    }

    /**
     * Keeps the position and loaded source, so a later tap on the same row resumes through
     * prepareAndPlay without reloading.
     */
    public void pausePlay() {
        if (mPlayer != null) {
            isPause = true;
            mPlayer.pause();
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike pausePlay, clears the position and load state so the next tap loads afresh. It does
     * not call notifyDataSetChanged, so rows keep their old look until the next redraw.
     */
    public void stopPlayer() {
        if (mPlayer != null) {
            isPause = false;
            firstPlay = true;
            isAutoPlayNext = false;
            playingPosition = null;
            mPlayer.pause();
        }
    }
}
