/*
 * Drives the care schedule screen in Robolectric and reads its list adapter directly to check the
 * twelve week rows and which one is marked. It then taps a week's nutritionist entry, feeds the
 * captured intent into the rating screen, and checks that saving without a star only shows a toast
 * and leaves the screen open.
 */
package com.drabenia.etang.activity.care;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CareScheduleActivityTest {

    @Test
    public void twelveWeeksWithTheFifthMarkedAndAMemberIsRated() {
        CareScheduleActivity schedule = Robolectric.buildActivity(CareScheduleActivity.class).setup().get();
        ListView list = schedule.findViewById(R.id.listview);
        // One extra row sits ahead of the twelve weeks, so the adapter holds 13 items and week n
        // is at position n.
        assertEquals(1 + 12, list.getAdapter().getCount());
        // Position 1 + 4 = 5 is the fifth week, because position 0 is the extra leading row.
        View week5 = list.getAdapter().getView(1 + 4, null, list);
        assertEquals("第5周", ((TextView) week5.findViewById(R.id.tv_week_time)).getText().toString());
        assertEquals(View.VISIBLE, week5.findViewById(R.id.tv_green_mark).getVisibility());
        // Position 1 is week one, whose mark stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_green_mark).getVisibility());

        week5.findViewById(R.id.ll_nutritionist).performClick();
        Intent next = shadowOf(schedule).getNextStartedActivity();
        // The intent carries a Bundle under "bundle", and type 2 selects the nutritionist rating.
        assertEquals(2, next.getBundleExtra("bundle").getInt("type"));
        MemberRatingActivity rating = Robolectric.buildActivity(MemberRatingActivity.class, next).setup().get();
        assertEquals("营养师评价", rating.tvTitle.getText().toString());
        // No star given: the screen asks for a rating first.
        rating.clickRight();
        // TestSupport.lastToast returns the text of the most recent toast, so this checks which
        // message the screen showed.
        assertEquals(rating.getString(R.string.please_submit_after_rating), TestSupport.lastToast());
        assertFalse(rating.isFinishing());
    }
}
