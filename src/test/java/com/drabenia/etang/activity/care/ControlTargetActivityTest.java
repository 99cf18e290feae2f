/*
 * Checks that control targets loaded for a logged-in user come out grouped by type, and that the
 * title's right-hand action leads to the health document screen. The test waits on the list
 * adapter because the rows arrive asynchronously, then builds row views itself to read their text
 * and header visibility.
 */
package com.drabenia.etang.activity.care;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.mine.HealthDocumentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlTargetActivityTest {

    /**
     * Reads the text of one TextView inside a row view built by the adapter.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void targetsFromTheServerAreGroupedAndTheExplanationLeadsToTheHealthDocument() {
        TestSupport.loggedIn();
        ControlTargetActivity targets = Robolectric.buildActivity(ControlTargetActivity.class).setup().get();
        ListView list = targets.findViewById(R.id.listview);
        // Rows are filled only after the request returns, so the test idles until the adapter is
        // non-empty instead of reading it right away.
        idleUntil(() -> list.getAdapter().getCount() > 0);
        int count = list.getAdapter().getCount();

        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        View last = list.getAdapter().getView(count - 1, null, list);
        assertEquals("血糖", text(first, R.id.tv_type));
        // The type label's parent is the group header. The first row of a type shows it, and the
        // next row of the same type hides it with GONE.
        assertEquals(View.VISIBLE, ((View) first.findViewById(R.id.tv_type).getParent()).getVisibility());
        assertEquals("血糖", text(second, R.id.tv_type));
        assertEquals(View.GONE, ((View) second.findViewById(R.id.tv_type).getParent()).getVisibility());
        // The weight target follows the profile's 170 cm.
        assertEquals("体重", text(last, R.id.left_text));
        // The bounds equal BMI 18.5 and 24 at 1.70 m: 18.5 × 2.89 ≈ 53.5 and 24 × 2.89 ≈ 69.4.
        assertEquals("53.5-69.4kg", text(last, R.id.right_text));

        // The title's right-hand button opens a dialog, and its cancel button is the one that
        // starts the health document screen.
        click(targets, R.id.tv_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(HealthDocumentActivity.class.getName(),
                shadowOf(targets).getNextStartedActivity().getComponent().getClassName());
    }
}
