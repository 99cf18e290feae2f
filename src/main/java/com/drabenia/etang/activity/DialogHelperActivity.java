/*
 * Shows an alarm dialog from the starting intent, optionally looping an alarm sound and/or a
 * repeating vibration until the user taps the dialog. initData reads the dialog type and calls
 * showRingDialog, which keeps the player and vibrator in fields. stopVibratorAndRing stops
 * whichever of them its flag selects and sets that field to null, so later calls from the click,
 * the 30-second timer, the seek counter or onDestroy find nothing left and do nothing.
 */
package com.drabenia.etang.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.view.dialog.ClockRingDialog;
import com.umeng.analytics.MobclickAgent;

public class DialogHelperActivity extends BaseActivity {

    /**
     * Value of the "dialogType" extra that selects the alarm dialog; it is also the default when
     * the extra is absent.
     */
    public static final int DIALOG_TYPE_CLOCK_RING = 1;

    private ClockRingDialog ringDialog;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    /**
     * Number of seek completions the player has reported; it goes back to 0 once it reaches 10.
     */
    private int count;

    @Override
    protected void initView() {
        // A color of 0 is fully transparent ARGB, so only the dialog is visible and not the
        // activity's own background.
        getWindow().getDecorView().setBackgroundColor(0);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // An intent without the extra still shows the alarm dialog because the default equals the
        // clock-ring type.
        Integer dialogType = Integer.valueOf(getIntent().getIntExtra("dialogType", DIALOG_TYPE_CLOCK_RING));
        if (dialogType == DIALOG_TYPE_CLOCK_RING) {
            showRingDialog();
        }
    }

    private void showRingDialog() {
        // Guard so a second call does not start another player, vibration or dialog.
        if (ringDialog != null) {
            return;
        }
        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("msg");

        // flag: 0 = vibrate only, 1 = ring only, 2 = ring and vibrate
        final int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1 || flag == 2) {
            mediaPlayer = MediaPlayer.create(this, R.raw.in_call_alarm);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        if (flag == 0 || flag == 2) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern waits 100 ms, vibrates 10 ms, waits 100 ms and vibrates 600 ms; repeat
            // index 0 loops the whole pattern until cancel.
            vibrator.vibrate(new long[]{100, 10, 100, 600}, 0);
            // After 30 s, if the ringer is in silent or vibrate mode, both outputs are stopped; in
            // normal mode they keep going until the dialog is tapped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                        case AudioManager.RINGER_MODE_VIBRATE:
                            stopVibratorAndRing(2);
                            break;
                    }
                }
            }, 30000);
        }

        ringDialog = new ClockRingDialog(this, R.style.Theme_AlertBox_Dialog);
        ringDialog.setTitle(title);
        ringDialog.setMessage(msg);
        ringDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops exactly what the same flag started, then closes the dialog and the
                // activity.
                stopVibratorAndRing(flag);
                ringDialog.dismiss();
                finish();
            }
        });
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    // Every completed seek counts; on the tenth the sound and vibration are both
                    // stopped.
                    count++;
                    if (count >= 10) {
                        stopVibratorAndRing(2);
                        count = 0;
                    }
                }
            });
        }
        ringDialog.show();
    }

    private void stopVibratorAndRing(int flag) {
        // Flags 1 and 2 release the player; clearing the field makes the null check skip it on the
        // next call.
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
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("dialog辅助页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("dialog辅助页");
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_clock_ring;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flag 2 stops anything still running if the activity is destroyed without the dialog
        // being tapped.
        stopVibratorAndRing(2);
    }

    @Override
    public void onClick(View v) {

    }
}
