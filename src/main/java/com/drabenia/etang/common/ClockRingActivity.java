/*
 * Shows an alarm as a dialog over a transparent window, with a looping sound, a repeating
 * vibration or both, chosen by the "flag" extra. initData reads the title, message and flag from
 * the intent and then builds the dialog. The dialog's button stops whatever was started and
 * finishes the activity, and onDestroy stops it again if the activity closes some other way.
 */
package com.drabenia.etang.common;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.view.dialog.ClockRingDialog;

public class ClockRingActivity extends BaseActivity {

    private String type;
    private String message;
    private String title;
    private int flag;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    @Override
    public int getLayoutView() {
        return R.layout.activity_clock_ring;
    }

    @Override
    protected void initView() {
        // Clearing the window background leaves only the dialog visible over whatever screen lay
        // behind.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initEvent() {


    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("msg");
        // Flag 0 means vibration only, 1 sound only and 2 both; a missing extra defaults to 0, so
        // it vibrates only, and any other value starts neither.
        flag = getIntent().getIntExtra("flag", 0);
        showDialogInBroadcastReceiver();

    }

    private void showDialogInBroadcastReceiver() {
        //声音
        if (flag == 1 || flag == 2) {
            // The sound loops until the dialog button or onDestroy stops and releases it.
            mediaPlayer = MediaPlayer.create(this, R.raw.in_call_alarm);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        //震动
        if (flag == 0 || flag == 2) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // The pattern waits 100 ms, vibrates 10 ms, waits 100 ms and vibrates 600 ms; repeat
            // index 0 restarts it from the start, so it runs until cancel is called.
            vibrator.vibrate(new long[]{100, 10, 100, 600}, 0);

        }

        final ClockRingDialog dialog = new ClockRingDialog(this, R.style.Theme_AlertBox_Dialog);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (flag == 1 || flag == 2) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        // Nulling the field stops onDestroy from stopping and releasing a player
                        // that is already released.
                        mediaPlayer = null;
                    }
                }

                if (flag == 0 || flag == 2) {
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                }

                dialog.dismiss();
                finish();
            }
        });
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        super.onDestroy();
    }


}
