/*
 * Records a glucose reading and a weight on two different past days, then checks how the history
 * screen shows them. The all-records tab groups them under day headers with type codes, and the
 * glucose tab holds only the reading. A tap opens the record for editing, and a confirmed long
 * press deletes it. Each tab is a fragment whose pull-to-refresh list wraps the real ListView, and
 * adapter counts include that list's header row.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.model.record.HistoryRecord;
import com.drabenia.etang.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabActivityTest {

    /**
     * Fragments are taken by index from the support fragment manager, and the inner ListView is
     * unwrapped from the pull-to-refresh view. This needs the fragment's view to exist already.
     */
    static ListView page(HistoryTabActivity history, int index) {
        return ((PullToRefreshPinnedSectionListView) history.getSupportFragmentManager().getFragments().get(index)
                .getView().findViewById(R.id.ptr_listview)).getRefreshableView();
    }

    @Test
    public void recordsShowByDayOpenForEditingAndOneLongPressedIsDeleted() {
        String userid = TestSupport.loggedIn();
        // 09:00 one day ago falls after breakfast, which the row title later reads as 早餐后.
        Calendar sugarAt = TestSupport.daysAgoAt(1, 9); // after breakfast
        TestSupport.recordGlucose(new Intent(), sugarAt, "7.2");
        Calendar weightAt = TestSupport.daysAgoAt(2, 9);
        // The weight, 66.5 kg, is two days ago, so it goes under its own earlier day.
        TestSupport.recordWeight(weightAt, 66, 5);

        HistoryTabActivity history = Robolectric.setupActivity(HistoryTabActivity.class);
        ListView all = page(history, 0);
        // the list's first row is the pull-to-refresh header
        idleUntil(() -> all.getAdapter().getCount() == 5);
        // Position 1 is the newer day's header, titled with the glucose reading's date.
        HistoryRecord day = (HistoryRecord) all.getItemAtPosition(1);
        assertEquals(DateUtil.getYMDETime(sugarAt.getTimeInMillis()), day.title);
        // Position 2 is the glucose reading, and "10" is its type code.
        assertEquals("10", ((HistoryRecord) all.getItemAtPosition(2)).getRecordTypeCode());
        assertEquals(DateUtil.getYMDETime(weightAt.getTimeInMillis()), ((HistoryRecord) all.getItemAtPosition(3)).title);
        // Position 4 is the weight, with type code "15".
        assertEquals("15", ((HistoryRecord) all.getItemAtPosition(4)).getRecordTypeCode());

        View row = all.getAdapter().getView(2, null, all);
        // The row shows the section title and the value next to each other, "早餐后血糖" and "7.2".
        assertEquals("早餐后血糖7.2", ((TextView) row.findViewById(R.id.tv_title)).getText().toString()
                + ((TextView) row.findViewById(R.id.tv_value)).getText());
        // the next tab holds the glucose readings alone
        ListView sugars = page(history, 1);
        // The glucose tab holds three items: the header, one day title and the single reading at
        // position 2.
        idleUntil(() -> sugars.getAdapter().getCount() == 3);
        assertEquals("7.2", ((TextView) sugars.getAdapter().getView(2, null, sugars).findViewById(R.id.tv_value)).getText());

        // A null view is enough because the handler needs only the position. Position 2 is the
        // glucose row.
        all.performItemClick(null, 2, 0);
        Intent edit = shadowOf(history).getNextStartedActivity();
        assertEquals(RecordBloodSugarActivity.class.getName(), edit.getComponent().getClassName());
        String pid = ((BloodSugarRecord) ((HistoryRecord) all.getItemAtPosition(2)).getRecord()).pid;
        // The edit screen gets the record's pid as the string "id" inside the "bundle" extra.
        assertEquals(pid, edit.getBundleExtra("bundle").getString("id"));

        // The long-click listener is called directly, and the dialog it shows is confirmed to
        // delete the row.
        all.getOnItemLongClickListener().onItemLongClick(all, null, 2, 0);
        confirmDialog();
        // The glucose row and its now-empty day title are both removed, which leaves the header
        // and the weight's two items: three in all.
        idleUntil(() -> all.getAdapter().getCount() == 3);
        assertEquals(history.getString(R.string.delete_successed), TestSupport.lastToast());
        // The delete also reaches the stored records, because no saved blood glucose records
        // remain for this user.
        assertEquals(0, TestSupport.savedRecords("blood/glucose", userid).size());
    }
}
