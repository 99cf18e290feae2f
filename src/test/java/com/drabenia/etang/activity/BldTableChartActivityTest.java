/*
 * Robolectric tests for the blood glucose table: readings recorded for yesterday show in that
 * day's row, under the meal section their time falls in, and tapping a cell opens the record
 * screen to edit or delete that reading. openTable reaches the table the way a user does, through
 * the main tab's add-record and look-detail buttons, and waits until a data row has loaded. cell
 * reads a view out of the first data row, and tap clicks a cell and returns the Intent that click
 * started. Each test logs in and records its readings before calling openTable, so the table loads
 * them on its first fetch.
 */
package com.drabenia.etang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BldTableChartActivityTest {

    /**
     * Calendar.add with DATE -1 rolls the month and year back when needed, so on the 1st of March
     * this gives the last day of February; seconds and milliseconds keep their current values.
     */
    private static Calendar yesterdayAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    private static TextView cell(BldTableChartActivity table, int id) {
        // The row is built through the adapter with no convertView, so each call returns a new
        // view bound to the adapter's current data; the idleUntil polls below rely on this to see
        // reloads.
        ListView list = ((PullToRefreshListView) table.findViewById(R.id.ptr_listview)).getRefreshableView();
        // Row 0 of the data, after the list's pull-to-refresh header.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return row.findViewById(id);
    }

    /** The table as the blood sugar tab's "look detail" opens it, once loaded. */
    private static BldTableChartActivity openTable() {
        // The main looper is idled between the two clicks so that any tasks posted by the
        // add-record click have run before look-detail is clicked.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TestSupport.click(tabs, R.id.iv_add_record);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.click(tabs, R.id.tv_look_detail);
        // The tab's Intent is captured rather than launched, and the table is then built from it,
        // so the table gets the same extras the tab sent.
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        BldTableChartActivity table = Robolectric.buildActivity(BldTableChartActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) table.findViewById(R.id.ptr_listview)).getRefreshableView();
        // The wait ends once the adapter counts more items than its header and footer views,
        // meaning at least one data row exists; with one header and no footer, a count of 2 is
        // enough.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return table;
    }

    /** Taps a cell, as the user does to edit or delete it, and opens the screen it starts. */
    private static Intent tap(BldTableChartActivity table, int id) {
        // performClick runs the cell's listener, and the started activity is only recorded, so
        // callers build or drive the returned Intent themselves.
        cell(table, id).performClick();
        return shadowOf(table).getNextStartedActivity();
    }

    @Test
    public void readingsShowByDayAndSectionColouredByTheUsersRanges() {
        TestSupport.loggedIn();
        // A reading at 7:00 lands in the before-breakfast cell and one at 22:30 lands in the
        // before-bed cell, as the assertions below show.
        TestSupport.recordGlucose(new Intent(), yesterdayAt(7, 0), "6.5");
        TestSupport.recordGlucose(new Intent(), yesterdayAt(22, 30), "2.5");
        BldTableChartActivity table = openTable();
        TextView before = cell(table, R.id.tv_before_breakfast);
        assertEquals("6.5", before.getText().toString());
        // The exact text colour is pinned for each reading; the two readings are expected to be
        // drawn in different colours.
        assertEquals(Color.parseColor("#3391E4"), before.getCurrentTextColor());
        TextView bed = cell(table, R.id.tv_before_bed);
        assertEquals("2.5", bed.getText().toString());
        assertEquals(Color.parseColor("#D74A4A"), bed.getCurrentTextColor());
        // No reading falls in the after-dinner section yesterday, so its cell text is empty rather
        // than a placeholder.
        assertEquals("", cell(table, R.id.tv_after_dinner).getText().toString());
    }

    @Test
    public void aCellOpensItsReadingToEditOrDelete() {
        TestSupport.loggedIn();
        TestSupport.recordGlucose(new Intent(), yesterdayAt(7, 0), "6.5");
        TestSupport.recordGlucose(new Intent(), yesterdayAt(22, 30), "2.5");
        BldTableChartActivity table = openTable();

        // Edit: the cell's value and section come in; saving a new value replaces it.
        Intent edit = tap(table, R.id.tv_before_breakfast);
        // The edit Intent carries a Bundle under "bundle", and its int "type" is expected to be 10
        // for the before-breakfast cell.
        assertEquals(10, edit.getBundleExtra("bundle").getInt("type"));
        // A null time is passed, so the record screen keeps the tapped reading's time and section;
        // the check below finds 8.2 in the same cell.
        RecordBldGluActivity record = TestSupport.recordGlucose(edit, null, "8.2");
        // receiveResult hands the record screen's result code to the table as onActivityResult
        // would, and the table is expected to reload after it.
        shadowOf(table).receiveResult(edit, shadowOf(record).getResultCode(), null);
        TestSupport.idleUntil(() -> "8.2".equals(cell(table, R.id.tv_before_breakfast).getText().toString()));

        // Delete: confirmed, then the cell is empty.
        Intent delete = tap(table, R.id.tv_before_bed);
        // A second record screen is built from the delete Intent, and its right-hand title button
        // is expected to read the delete string.
        RecordBldGluActivity second = Robolectric.buildActivity(RecordBldGluActivity.class, delete).setup().get();
        assertEquals(second.getString(R.string.delete), ((TextView) second.findViewById(R.id.tv_right)).getText().toString());
        TestSupport.click(second, R.id.tv_right);
        // The delete has to be confirmed in the latest dialog before the screen finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        TestSupport.idleUntil(second::isFinishing);
        assertEquals(second.getString(R.string.delete_succeed), TestSupport.lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        // After the reload, before-bed is empty while before-breakfast still shows 8.2, which
        // shows the delete removed only the tapped reading.
        shadowOf(table).receiveResult(delete, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> "".equals(cell(table, R.id.tv_before_bed).getText().toString()));
        assertEquals("8.2", cell(table, R.id.tv_before_breakfast).getText().toString());
    }
}
