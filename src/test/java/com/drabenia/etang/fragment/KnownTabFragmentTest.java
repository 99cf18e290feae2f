/*
 * Hosts the knowledge tab fragment by itself in a plain FragmentActivity and checks what it builds
 * from server data: the banner pages and their indicators, the recommended list, the category
 * buttons and the search entry. List clicks are judged by the intent they start and the KnownBean
 * it carries. Header and footer positions must start nothing.
 */
package com.drabenia.etang.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.known.KnownCategoryListActivity;
import com.drabenia.etang.activity.known.KnownDetailActivity;
import com.drabenia.etang.activity.known.KnownSearchActivity;
import com.drabenia.etang.model.KnownBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnownTabFragmentTest {

    @Test
    public void bannerRecommendedListCategoriesAndSearchComeFromTheServer() {
        // The tab has no host in the tree: it is hosted the way a fragment is, in a plain activity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found on the very
        // next lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new KnownTabFragment()).commitNow();
        // The pull-to-refresh wrapper holds the real ListView. Positions passed to
        // performItemClick count the header rows.
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.ptr_listview)).getRefreshableView();
        ViewGroup indicators = host.findViewById(R.id.indicator_container);
        // Two header rows (pull-to-refresh, banner and categories), the 8 recommended articles, a footer.
        idleUntil(() -> list.getAdapter().getCount() == 2 + 8 + 1 && indicators.getChildCount() == 3);
        // Checks the title of the banner page shown first.
        assertEquals("什么是糖尿病", ((TextView) host.findViewById(R.id.tv_pager_title)).getText().toString());

        // Position 2 is the first row after the two headers, so it should open the detail screen
        // for the first recommended article, K101.
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(KnownDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("K101", ((KnownBean) detail.getBundleExtra("bundle").getSerializable("data")).getPid());
        // The header rows and the footer open nothing.
        list.performItemClick(null, 1, 1);
        // Position 10 is the footer, because the 2 headers and 8 articles take positions 0 to 9.
        list.performItemClick(null, 10, 10);
        // One null result covers both clicks, because neither may add a start to the queue.
        assertNull(shadowOf(host).getNextStartedActivity());

        // The last of the 7 category buttons is the 7th category.
        ViewGroup row2 = host.findViewById(R.id.ll_row_2);
        row2.getChildAt(row2.getChildCount() - 1).performClick();
        Intent category = shadowOf(host).getNextStartedActivity();
        assertEquals(KnownCategoryListActivity.class.getName(), category.getComponent().getClassName());
        // The type extra counts from zero, so the seventh category carries 6.
        assertEquals(6, category.getBundleExtra("bundle").getInt("type"));

        // The search bar opens the search screen directly, without checking for a session.
        host.findViewById(R.id.ll_search).performClick();
        assertEquals(KnownSearchActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
