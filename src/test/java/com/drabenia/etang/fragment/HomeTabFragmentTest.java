package com.drabenia.etang.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.common.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabFragmentTest {

    private static int listens(String pid) {
        for (Object o : JSON.parseObject(TestSupport.fetch(Urls.getServerAddress() + "article/get")).getJSONArray("data")) {
            if (pid.equals(((JSONObject) o).getString("pid"))) return ((JSONObject) o).getIntValue("listendCount");
        }
        throw new AssertionError(pid);
    }

    @Test
    public void homeShowsTheFeedUnderTheNewest60sAudioAndReportsTheFirstPlay() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView list = tabs.findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("糖友60秒：餐后散步的好处", ((TextView) tabs.findViewById(R.id.tv_article_title)).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("T60S", spm().get("ETANG60S_TYPE_PID"));

        int before = listens("A102");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Urls.getServerAddress() + "audio/a102.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(tabs, R.id.iv_play);
        idleUntil(() -> listens("A102") == before + 1);
        assertTrue(tabs.findViewById(R.id.iv_play).isSelected());

        // Pulling the feed down reloads it: the header shows the listen just counted.
        SwipeRefreshLayout pull = tabs.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1200; y += 40) pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
        for (int frame = 0; frame < 3; frame++) {
            // The spinner's animation runs as the screen is drawn; the reload starts at its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View screen = tabs.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        idleUntil(() -> !pull.isRefreshing());
        assertEquals(String.valueOf(before + 1), ((TextView) tabs.findViewById(R.id.tv_read_count)).getText().toString());
        click(tabs, R.id.iv_play);

        tabs.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleUntil(() -> !tabs.findViewById(R.id.iv_play).isSelected());
    }
}
