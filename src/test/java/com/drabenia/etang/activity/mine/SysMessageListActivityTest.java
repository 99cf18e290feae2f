/*
 * Checks that the system message list loads one message and shows it unread, and that tapping it
 * opens the detail with the same title. A freshly built list screen then shows that message as
 * read. A confirmed long press removes the message from the list, and a new list screen then shows
 * its empty view. The list screens are built and rebuilt with Robolectric, and every check of
 * asynchronous loading goes through idleUntil.
 */
package com.drabenia.etang.activity.mine;

import android.content.Intent;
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

import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SysMessageListActivityTest {

    /**
     * Unwraps the pull-to-refresh widget to reach the plain ListView inside it; the tests read the
     * adapter and its click listeners from this view.
     */
    private static ListView list(SysMessageListActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.ptr_listview)).getRefreshableView();
    }

    /** The first message row, drawn as the list draws it (after the pull-to-refresh header). */
    private static View firstRow(ListView list) {
        // Passing a null convertView makes the adapter build a new row each time, so each call
        // reflects the adapter's current data.
        return list.getAdapter().getView(1, null, list);
    }

    @Test
    public void aMessageIsListedReadInItsDetailAndDeleted() {
        TestSupport.loggedIn();
        SysMessageListActivity messages = Robolectric.buildActivity(SysMessageListActivity.class).setup().get();
        ListView list = list(messages);
        // Three adapter rows with one message loaded; after the delete below the same list expects
        // two, so exactly one of these rows is the message.
        idleUntil(() -> list.getAdapter().getCount() == 1 + 1 + 1);
        assertEquals("欢迎加入", ((TextView) firstRow(list).findViewById(R.id.tv_sms_name)).getText().toString());
        assertEquals(View.VISIBLE, firstRow(list).findViewById(R.id.iv_sms_state).getVisibility());

        // Position 1 is the message row, the same position that firstRow reads.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(messages).getNextStartedActivity();
        SmsMessageDetailActivity detail = Robolectric.buildActivity(SmsMessageDetailActivity.class, open).setup().get();
        assertEquals("欢迎加入", ((TextView) detail.findViewById(R.id.tv_sms_title)).getText().toString());
        // Each attempt builds a new list screen and waits for its rows, passing only once that
        // screen hides the unread marker; opening the detail is what marks the message read.
        idleUntil(() -> {
            SysMessageListActivity again = Robolectric.buildActivity(SysMessageListActivity.class).setup().get();
            idleUntil(() -> list(again).getAdapter().getCount() == 3);
            return firstRow(list(again)).findViewById(R.id.iv_sms_state).getVisibility() == View.GONE;
        });

        // Calls the long-click listener directly with a null view, because the test needs the
        // listener's effect and not a real touch.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirmDialog();
        // The original list drops from three rows to two once the confirmed delete has taken
        // effect.
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // A new screen loads the list again, so its visible empty view shows the deletion holds
        // beyond the first screen.
        SysMessageListActivity after = Robolectric.buildActivity(SysMessageListActivity.class).setup().get();
        idleUntil(() -> after.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }
}
