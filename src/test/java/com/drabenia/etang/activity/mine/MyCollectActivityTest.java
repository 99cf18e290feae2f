/*
 * Checks the favourites screen: it loads the logged-in user's favourites from the server and shows
 * the empty text when there are none.
 */
package com.drabenia.etang.activity.mine;

import android.view.View;
import android.widget.ListView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    @Test
    public void theServersFavouritesAreListedAndNoneShowsTheEmptyText() {
        TestSupport.loggedIn();
        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        // The service has no call that adds a favourite, so a user's list is empty.
        idleUntil(() -> collect.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        ListView list = ((PullToRefreshListView) collect.findViewById(R.id.ptr_listview)).getRefreshableView();
        // The count covers only the list's extra rows before and after, so no favourite row was
        // added.
        assertEquals(2, list.getAdapter().getCount());
    }
}
