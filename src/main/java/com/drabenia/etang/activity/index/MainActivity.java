/*
 * Splash screen that waits 1.5 seconds, then opens the feature intro on first use and the main tab
 * screen after that, and closes itself in both cases. The choice comes from the FEATURE_PAGE_SHOW
 * preference, and navigation runs as a delayed Handler message so that leaving the screen can
 * cancel it.
 */
package com.drabenia.etang.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.FeaturePageActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.util.SharedPreferencesManager;

public class MainActivity extends AppCompatActivity {

    private final static int WHAT_SHOW_FEATURE_PAGE = 11;
    private final static int WHAT_LOGIN = 12;

    private SharedPreferencesManager spm;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_FEATURE_PAGE:
                    startActivity(new Intent(MainActivity.this, FeaturePageActivity.class));
                    // The flag is set as the intro opens, so later launches go straight to the
                    // main screen.
                    spm.set("FEATURE_PAGE_SHOW", true);
                    break;
                case WHAT_LOGIN:
                    startActivity(new Intent(MainActivity.this, MainTabActivity.class));
                    break;
            }
            // This runs for both messages, so the splash never stays in the back stack.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        spm = SharedPreferencesManager.getInstance(this);
        checkFeaturePageShow();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Clearing pending messages once the screen is no longer visible cancels the navigation;
        // onRestart schedules it again.
        mHandler.removeCallbacksAndMessages(null);//清空Hanlder的所有消息
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkFeaturePageShow();
    }

    private void checkFeaturePageShow() {
        Boolean featurePageShowed = spm.get("FEATURE_PAGE_SHOW", Boolean.class);
        if (!featurePageShowed) {
            delayDo(WHAT_SHOW_FEATURE_PAGE);
        } else {
            delayDo(WHAT_LOGIN);
        }
    }

    private void delayDo(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        // 1500 ms is the splash delay before either screen opens.
        mHandler.sendMessageDelayed(msg, 1500);
    }
}
