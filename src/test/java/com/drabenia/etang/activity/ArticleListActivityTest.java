/*
 * Checks the article feed on the tabs screen and the feed's "more" link. The feed's adapter shows
 * a type header on the first article of each type and hides it on the next article of the same
 * type. Tapping that header's parent starts ArticleListActivity, titled with the type, whose list
 * loads two articles of that type. Tapping one of them starts RemoteWebPageActivity with a
 * redirect URL ending in the article's pid. Both lists fill from server replies, so idleUntil runs
 * the main looper until rows appear.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabenia.etang.R;
import com.drabenia.etang.model.Article;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {

    @Test
    public void moreOnAFeedTypeListsThatTypeAndOpensAnArticle() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView feed = tabs.findViewById(R.id.listview);
        // Waits for the feed's reply to fill the adapter; the assertions below need at least two
        // items.
        idleUntil(() -> feed.getAdapter().getCount() > 0);
        ListAdapter adapter = feed.getAdapter();
        Article first = (Article) adapter.getItem(0);
        // Each type shows its header row once, on its first article.
        View row0 = adapter.getView(0, null, feed);
        View row1 = adapter.getView(1, null, feed);
        assertEquals(View.VISIBLE, ((View) row0.findViewById(R.id.tv_more).getParent()).getVisibility());
        // Both articles share a typePid, which is why row 1 hides its header; the feed must start
        // with two articles of one type.
        assertEquals(first.getTypePid(), ((Article) adapter.getItem(1)).getTypePid());
        assertEquals(View.GONE, ((View) row1.findViewById(R.id.tv_more).getParent()).getVisibility());

        ((View) row0.findViewById(R.id.tv_more).getParent()).performClick();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());
        ArticleListActivity list = (ArticleListActivity) Start.open(next);
        assertEquals(first.getTypeName(), list.tvTitle.getText().toString());
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.ptr_listview)).getRefreshableView();
        // The visible count leaves out the pull-to-refresh header and any footers; for example, 1
        // header plus 2 rows and no footer gives 3 - 1 - 0 = 2.
        idleUntil(() -> lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
        for (int i = 0; i < 2; i++) {
            // getItemAtPosition counts header rows, so each index is shifted past them.
            assertEquals(first.getTypePid(), ((Article) lv.getItemAtPosition(i + lv.getHeaderViewsCount())).getTypePid());
        }

        // Tapping the first row (after the pull header) opens that article.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(RemoteWebPageActivity.class.getName(), web.getComponent().getClassName());
        // The article URL travels inside the "bundle" extra, not as a direct extra on the intent.
        assertTrue(web.getBundleExtra("bundle").getString("url").endsWith("redirect/article?pid="
                + ((Article) lv.getItemAtPosition(lv.getHeaderViewsCount())).getPid()));
    }
}
