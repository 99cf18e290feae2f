/*
 * Wraps a MediaPlayer for streaming audio and keeps a SeekBar in step with it. The constructor
 * configures the player and starts a one-second Timer. While audio plays and the bar is not
 * pressed, the timer task messages a Handler bound to the constructing thread's Looper, which
 * converts the playback position into bar units; the buffering percent drives the secondary
 * progress. Call setDataSource, then prepareAndPlay. stop ends the Player for good.
 */
package com.drabenia.etang.common;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class Player implements MediaPlayer.OnBufferingUpdateListener, OnCompletionListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer mediaPlayer;
    private SeekBar skbProgress;
    public boolean isPrepared;
    private OnCompletionListener onCompleteListener;
    private Timer mTimer;

    public Player(SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            Timber.e("mediaPlayer_error" + e);
        }
        mTimer = new Timer();
        // Runs after the field initializers have created mTimerTask and handleProgress, so the
        // first run at delay 0 finds both set.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void setDataSource(String url) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(url);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void prepareAndPlay() {
        // isPrepared is set only in onPrepared, so the first call prepares asynchronously and
        // playback starts there; later calls start directly.
        if (isPrepared) {
            play();
        } else {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void play() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reset returns the player to the idle state, so setDataSource must be called again before
     * prepareAndPlay.
     */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            isPrepared = false;
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Terminal: a cancelled Timer cannot be rescheduled, and the player is released and nulled, so
     * this Player cannot play again.
     */
    public void stop() {
        try {
            mTimer.cancel();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                isPrepared = false;
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setOnCompleteListener(OnCompletionListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Timber.i("_________onPrepared");
        isPrepared = true;
        player.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        Timber.i("_________onCompletion");
        if (onCompleteListener != null) {
            onCompleteListener.onCompletion(player);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        // percent is the buffered share from 0 to 100, written as is to the secondary progress.
        skbProgress.setSecondaryProgress(percent);
    }

    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Reads the field once into a local, so a concurrent stop that nulls it cannot break
            // the check-then-use below.
            MediaPlayer player = mediaPlayer;
            if (player == null) {
                return;
            }
            try {
                if (player.isPlaying() && !skbProgress.isPressed()) {
                    handleProgress.sendEmptyMessage(0);
                }
            } catch (IllegalStateException e) {
                // the player was released while this task was running
            }
        }
    };

    private final MyHandler handleProgress = new MyHandler(this);

    /**
     * Static, with a weak reference to the Player, so queued messages do not keep the Player
     * reachable.
     */
    private static class MyHandler extends Handler {
        WeakReference<Player> wPlayer;
        MyHandler(Player player) {
            wPlayer = new WeakReference<>(player);
        }
        @Override
        public void handleMessage(Message msg) {
            Player player = wPlayer.get();
            // the player may have been stopped after the message was queued
            if (player == null || player.mediaPlayer == null) {
                return;
            }
            int position = player.mediaPlayer.getCurrentPosition();
            int duration = player.mediaPlayer.getDuration();

            // getDuration returns -1 when the length is not available, so the bar is left
            // unchanged then.
            if (duration > 0) {
                // Scales milliseconds to the bar's range: with max 100, position 30,000 and
                // duration 120,000, progress is 100 × 30000 / 120000 = 25.
                long pos = player.skbProgress.getMax() * position / duration;
                player.skbProgress.setProgress((int) pos);
            }
        }
    }
}
