/*
 * Hosts the clock-ring dialog over a transparent window, playing a looping alarm sound, a
 * repeating vibration or both, as set by the "flag" extra. showRingDialog starts the outputs,
 * schedules the conditions that stop them and shows the dialog. stopVibratorAndRing is where they
 * are released; it is called from the dialog button, the 30-second check, the seek counter and
 * onDestroy. It nulls each resource after stopping it, so later calls for an output already
 * stopped do nothing.
 */
package com.drabenia.etang.activity.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.util.LogUtil;
import com.drabenia.etang.view.dialog.ClockRingDialog;

/**
 * 界面是透明界面  为了给弹出的dialog提供容身之所
 */
public class DialogHelperActivity extends BaseActivity {
    public static final int DIALOGTYPE_CLOCK_RING = 1; //闹钟响铃
    public static final int DIALOGTYPE_LEVEL_UPGRADE = 2;//等级升级
    private ClockRingDialog ringDialog;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Counts seek-complete callbacks from the player and is reset to 0 once it reaches 10.
     */
    private int count;//控制底层自动重拨

    @Override
    public int getLayoutView() {
        return R.layout.activity_clock_ring;
    }

    @Override
    protected void initView() {
        // Color 0 is fully transparent, so only the dialog is visible.
        getWindow().getDecorView().setBackgroundColor(0);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
        Integer dialogType = (Integer) getIntent().getIntExtra("dialogType", DIALOGTYPE_CLOCK_RING);
        // Any dialogType other than DIALOGTYPE_CLOCK_RING shows nothing.
        switch (dialogType) {
            case DIALOGTYPE_CLOCK_RING:
                showRingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示响铃
     */
    private void showRingDialog() {
        // The null check stops a second call from creating another player, vibration and dialog.
        if (ringDialog == null) {
            //取出缓存的提醒信息
            String title = getIntent().getStringExtra("title");
            String message = getIntent().getStringExtra("msg");
            final int flag = getIntent().getIntExtra("flag", 0);
            // flag picks the outputs: 0 gives vibration only, 1 sound only and 2 both; any other
            // value gives neither but still shows the dialog.
            if (flag == 1 || flag == 2) {
                mediaPlayer = MediaPlayer.create(DialogHelperActivity.this, R.raw.in_call_alarm);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }

            if (flag == 0 || flag == 2) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern alternates off and on times in ms (off 100, on 10, off 100, on 600),
                // and repeat index 0 loops it from the start until it is cancelled.
                vibrator.vibrate(new long[]{100, 10, 100, 600}, 0);
                // After 30 seconds, if the ringer is silent or vibrate-only, both outputs stop; in
                // normal ringer mode they keep going. Because stopping nulls the fields, this does
                // nothing if they already ended.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int ringerMode = aManager.getRingerMode();
                        switch (ringerMode) {
                            case AudioManager.RINGER_MODE_SILENT:
                            case AudioManager.RINGER_MODE_VIBRATE:
                                stopVibratorAndRing(2);
                                break;
                        }
                    }
                }, 30 * 1000);
            }
            ringDialog = new ClockRingDialog(this, R.style.Theme_AlertBox_Dialog);
            ringDialog.setTitle(title);
            ringDialog.setMessage(message);
            ringDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops with the same flag used to start, then closes the dialog and the
                    // activity.
                    stopVibratorAndRing(flag);
                    ringDialog.dismiss();
                    finish();
                }
            });
            if (mediaPlayer != null) {
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        LogUtil.i("ttt_seek");
                        count++;
                        // Counts 1 to 9 do nothing; the tenth callback stops both outputs and
                        // resets count to 0.
                        if (count >= 10) {
                            stopVibratorAndRing(2);
                            count = 0;
                        }
                    }
                });
            }

            ringDialog.show();
        }
    }

    private void stopVibratorAndRing(int flag) {
        if (flag == 1 || flag == 2) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (flag == 0 || flag == 2) {
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends sound and vibration however the activity closes.
        stopVibratorAndRing(2);
    }
}
