/*
 * Exercises keyword search over articles. Text in the search box is submitted through the
 * keyboard's search action, and results fill the pull-to-refresh list. A keyword with no match
 * shows the not-found toast and leaves no results.
 */
package com.drabenia.etang.activity.known;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.KnownBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KnownSearchActivityTest {

    @Test
    public void aKeywordFindsArticlesByTitleOrSummaryAndNoMatchIsSaid() {
        KnownSearchActivity search = Robolectric.buildActivity(KnownSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.et_search);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.ptr_listview)).getRefreshableView();
        box.setText("胰岛素");
        // Search is started by the editor action rather than by a button, so onEditorAction is
        // called directly with the search action.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The count is two matches plus the list's extra rows before and after. The first title
        // asserted does not contain the keyword, so matching must also look at the summary.
        idleUntil(() -> list.getAdapter().getCount() == 1 + 2 + 1);
        assertEquals("1型和2型糖尿病的区别", ((KnownBean) list.getAdapter().getItem(1)).getArticleTitle());
        assertEquals("胰岛素的保存方法", ((KnownBean) list.getAdapter().getItem(2)).getArticleTitle());

        box.setText("火锅");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A failed search is awaited through its toast, because the list count alone would not
        // show that the request had finished.
        idleUntil(() -> search.getString(R.string.known_search_not_found).equals(TestSupport.lastToast()));
        // Only the two extra rows remain, so the earlier results were cleared rather than kept.
        assertEquals(2, list.getAdapter().getCount());
    }
}
