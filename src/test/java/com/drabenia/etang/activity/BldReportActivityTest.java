/*
 * Enters two blood sugar readings from a week back through the app's record screen: 6.5 at 08:00
 * and 12.5 at 12:00. It then opens BldReportActivity from the tabs' add-record entry. The test
 * checks the counts, rate and section rows, steps back to an empty week and forward again, and
 * shares the report, expecting an image chooser. Readings reach the report through the server, so
 * each check waits with idleUntil before asserting.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BldReportActivityTest {

    private static String text(BldReportActivity report, int id) {
        return ((TextView) report.findViewById(id)).getText().toString();
    }

    /** The times-recorded figure of a section row (0 early morning, 1 before breakfast, ...). */
    private static String sectionCount(BldReportActivity report, int row) {
        LinearLayout rows = report.findViewById(R.id.section_parent);
        return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(2)).getText().toString();
    }

    /**
     * Gives the same result as TestSupport.daysAgoAt(7, hour); seconds are left as they are now.
     */
    private static Calendar aWeekAgoAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -7);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return c;
    }

    @Test
    public void lastWeeksReadingsMakeTheReportWhichTurnsByWeekAndSharesAPicture() {
        TestSupport.loggedIn();
        // An empty intent opens the record screen with no extras.
        TestSupport.recordGlucose(new Intent(), aWeekAgoAt(8), "6.5");
        TestSupport.recordGlucose(new Intent(), aWeekAgoAt(12), "12.5");

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TestSupport.click(tabs, R.id.iv_add_record);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.click(tabs, R.id.tv_report);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        BldReportActivity report = Robolectric.buildActivity(BldReportActivity.class, intent).setup().get();
        // Waiting for the normal count to read "1次" confirms the report's reply has been shown
        // before the other fields are read.
        TestSupport.idleUntil(() -> "1次".equals(text(report, R.id.tv_normal)));
        assertEquals("1次", text(report, R.id.tv_high_side));
        assertEquals("0次", text(report, R.id.tv_low_side));
        // One of the two readings is normal, so 1 / 2 = 50%.
        assertEquals("50%", text(report, R.id.tv_standard_rate));
        // The 08:00 reading counts in row 1 and the 12:00 reading in row 3, while row 0 stays at
        // zero.
        assertEquals("1次", sectionCount(report, 1));
        assertEquals("1次", sectionCount(report, 3));
        assertEquals("0次", sectionCount(report, 0));
        assertTrue(text(report, R.id.tv_suggest).startsWith("1、本周只记录了2次"));
        // "Next" is disabled because the opened week is the newest one the screen offers.
        assertFalse(report.findViewById(R.id.tv_next).isEnabled());

        // The week before has nothing; "next" comes back.
        report.findViewById(R.id.tv_last).performClick();
        // The week mark switching to the no-data string shows the earlier week's reply has
        // arrived.
        TestSupport.idleUntil(() -> report.getString(R.string.week_no_data).equals(text(report, R.id.tv_week_mark)));
        assertEquals(View.VISIBLE, report.findViewById(R.id.tv_go_record_bld).getVisibility());
        // The share action is hidden while the shown week has no data.
        assertEquals(View.GONE, report.findViewById(R.id.tv_right).getVisibility());
        report.findViewById(R.id.tv_next).performClick();
        // The rate returning to 50% shows the week with readings is back.
        TestSupport.idleUntil(() -> "50%".equals(text(report, R.id.tv_standard_rate)));

        // Share: a platform on the board gets the report as a picture.
        report.findViewById(R.id.tv_right).performClick();
        // The share board's first platform entry is the first child of the first child of the
        // dialog's content view.
        ViewGroup board = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) board.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }
}
