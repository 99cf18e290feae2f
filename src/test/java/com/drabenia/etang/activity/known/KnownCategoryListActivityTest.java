/*
 * Drives the article category screen from start to finish. A category number goes in through the
 * "bundle" extra, and the screen shows that category's title. It then loads the category's
 * articles into the pull-to-refresh list, and tapping an article starts the detail screen with
 * that article's bean.
 */
package com.drabenia.etang.activity.known;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.drabenia.etang.TestSupport;
import com.drabenia.etang.R;
import com.drabenia.etang.model.KnownBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnownCategoryListActivityTest {

    @Test
    public void aCategoryListsItsArticlesAndOpensOne() {
        Bundle b = new Bundle();
        // Category 1 is expected to carry the title asserted below and exactly one article.
        b.putInt("type", 1);
        Intent intent = new Intent(TestSupport.app(), KnownCategoryListActivity.class).putExtra("bundle", b);
        KnownCategoryListActivity category = Robolectric.buildActivity(KnownCategoryListActivity.class, intent).setup().get();
        assertEquals("饮食", category.tvTitle.getText().toString());
        ListView list = ((PullToRefreshListView) category.findViewById(R.id.ptr_listview)).getRefreshableView();
        // The count is three: the list's own row before the articles, the single article, and one
        // row after it. idleUntil waits because the load fills the adapter asynchronously.
        idleUntil(() -> list.getAdapter().getCount() == 1 + 1 + 1);
        assertEquals("糖友如何选择水果", ((KnownBean) list.getAdapter().getItem(1)).getArticleTitle());

        // Position 1 is the first article, the same row checked above, and the started intent
        // carries it serialized as "data" inside "bundle".
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(category).getNextStartedActivity();
        assertEquals("K201", ((KnownBean) detail.getBundleExtra("bundle").getSerializable("data")).getPid());
    }
}
