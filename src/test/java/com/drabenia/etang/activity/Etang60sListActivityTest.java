/*
 * Tests the look-back list reached from the main tab's feed: it opens titled 糖友60秒 and shows two
 * articles, A102 before A101. Playing the first item's audio raises that article's listen count on
 * the server by one. listens reads the count with a direct fetch of article/get, so the check does
 * not depend on the screen.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.Article;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Etang60sListActivityTest {

    /**
     * Scans the "data" array for the given pid and returns its listendCount; fastjson's
     * getIntValue gives 0 if the field is absent. If no entry matches, an AssertionError naming
     * the pid fails the test.
     */
    private static int listens(String pid) {
        for (Object o : JSON.parseObject(TestSupport.fetch(Urls.getServerAddress() + "article/get")).getJSONArray("data")) {
            if (pid.equals(((JSONObject) o).getString("pid"))) return ((JSONObject) o).getIntValue("listendCount");
        }
        throw new AssertionError(pid);
    }

    @Test
    public void lookBackListsThe60sCatalogueNewestFirstAndCountsAPlay() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView feed = tabs.findViewById(R.id.listview);
        // The feed is waited on so the tab's first load has completed before look-back is tapped.
        idleUntil(() -> feed.getAdapter().getCount() > 0);
        tabs.findViewById(R.id.tv_look_back).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Etang60sListActivity.class.getName(), next.getComponent().getClassName());
        Etang60sListActivity list = (Etang60sListActivity) Start.open(next);
        assertEquals("糖友60秒", list.tvTitle.getText().toString());
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.ptr_gridview)).getRefreshableView();
        // The grid has no header views, so getCount equals the article count and positions 0 and 1
        // are the two articles.
        idleUntil(() -> grid.getCount() == 2);
        Article newest = (Article) grid.getItemAtPosition(0);
        assertEquals("A102", newest.getPid());
        assertEquals("A101", ((Article) grid.getItemAtPosition(1)).getPid());

        // The count is read before playing, so the check holds whatever value the server already
        // had.
        int before = listens(newest.getPid());
        // The shadow media player needs media info registered for a data source before it can use
        // it; here that is a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getAudioAddress()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_play).performClick();
        idleUntil(() -> listens(newest.getPid()) == before + 1);
    }
}
