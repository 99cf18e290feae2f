/*
 * Checks that the blood sugar detail card shows the newest fasting reading with its section title,
 * level and tip, and that its trend chart draws. Its right-hand action must open the history for
 * type 1. The two static helpers, reading a TextView's text and drawing a chart offscreen, are
 * shared with the other card tests.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardBloodSugarDetailActivityTest {

    /**
     * Looks the view up by id on the given activity and returns its text as a String. It fails if
     * the view is not a TextView.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the chart out and draws it, as the screen would. */
    static void draw(View chart) {
        // The chart is measured and laid out at exactly 720 × 400 before drawing. Without this its
        // size would be zero, because it is never attached to a window.
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 400);
        // Drawing onto a Bitmap-backed Canvas runs the chart's onDraw without any display.
        chart.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void latestReadingItsLevelTipAndTrendAndTheLinkToItsHistory() {
        TestSupport.loggedIn();
        // 07:00 is fasting; a day holds one reading of a section, so the two are a day apart.
        TestSupport.recordGlucose(new Intent(), TestSupport.daysAgoAt(2, 7), "8.1");
        TestSupport.recordGlucose(new Intent(), TestSupport.daysAgoAt(1, 7), "5.6");

        CardBloodSugarDetailActivity card = Robolectric.setupActivity(CardBloodSugarDetailActivity.class);
        // The card loads asynchronously, so the test waits until the value text is set.
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("空腹血糖", text(card, R.id.tv_title));
        // 5.6 is the reading from one day ago, which is newer than the 8.1 from two days ago.
        assertEquals("5.6", text(card, R.id.tv_value));
        // 5.6 is given the "normal" level label.
        assertEquals("正常", text(card, R.id.tv_des));
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
        draw(card.findViewById(R.id.linechart));

        card.clickRight();
        // The right-hand action opens the history screen with type 1 in the "bundle" extra.
        assertEquals(1, shadowOf(card).getNextStartedActivity().getBundleExtra("bundle").getInt("type"));
    }
}
