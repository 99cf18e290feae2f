/*
 * Follows one comment on article K301 through its whole life. An empty submit is refused, while a
 * written comment is posted and closes the screen. A reopened screen lists the comment under the
 * writer's masked name, and the first row is then liked, unliked and deleted. Each server-backed
 * step is awaited through idleUntil. firstRow rebuilds the row from the adapter on each call, so
 * checks see current data rather than a stale view.
 */
package com.drabenia.etang.activity.known;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WriteCommentsActivityTest {

    private static WriteCommentsActivity open(String pid) {
        Bundle b = new Bundle();
        b.putString("id", pid);
        Intent intent = new Intent(TestSupport.app(), WriteCommentsActivity.class).putExtra("bundle", b);
        return Robolectric.buildActivity(WriteCommentsActivity.class, intent).setup().get();
    }

    /** The first comment row (after the writing header), drawn as the list draws it. */
    private static View firstRow(ListView list) {
        // Passing null as the convertView makes the adapter inflate a fresh row from its current
        // data instead of reusing one.
        return list.getAdapter().getView(1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCommentIsWrittenLikedUnlikedAndDeleted() {
        TestSupport.loggedIn();
        WriteCommentsActivity write = open("K301");
        // Submitting before any text is typed is answered with the comment notice toast.
        write.findViewById(R.id.tv_submit).performClick();
        assertEquals(write.getString(R.string.comment_notice), lastToast());
        ((TextView) write.findViewById(R.id.et_comment)).setText("运动前我都会先测血糖");
        write.findViewById(R.id.tv_submit).performClick();
        // A successful post finishes the writing screen, so the test waits for isFinishing before
        // reading the success toast.
        idleUntil(write::isFinishing);
        assertEquals(write.getString(R.string.submit_comment_successed), lastToast());

        WriteCommentsActivity list = open("K301");
        ListView listView = list.findViewById(R.id.listview);
        // The count is the writing header plus the one comment just posted.
        idleUntil(() -> listView.getAdapter().getCount() == 1 + 1);
        View row = firstRow(listView);
        assertEquals("运动前我都会先测血糖", text(row, R.id.tv_comments));
        String mobile = spm().get("mobile");
        // The name shown is 友 followed by the mobile number from its fifth character on, so
        // 12345678901 shows as 友5678901.
        assertEquals("友" + mobile.substring(4), text(row, R.id.tv_name));
        // The my-comment marker shows while this user has a comment on the article.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_my_comment).getVisibility());

        row.findViewById(R.id.tv_support).performClick();
        // Liking raises the number in the support button from 0 to 1 and selects it; the second
        // click below reverses both.
        idleUntil(() -> "1".equals(text(firstRow(listView), R.id.tv_support)));
        assertTrue(firstRow(listView).findViewById(R.id.tv_support).isSelected());
        firstRow(listView).findViewById(R.id.tv_support).performClick();
        idleUntil(() -> "0".equals(text(firstRow(listView), R.id.tv_support)));
        assertFalse(firstRow(listView).findViewById(R.id.tv_support).isSelected());

        firstRow(listView).findViewById(R.id.tv_delete).performClick();
        // After the delete only the header row is left, and the my-comment marker hides on the
        // same screen.
        idleUntil(() -> listView.getAdapter().getCount() == 1);
        assertEquals(list.getString(R.string.delete_successed), lastToast());
        assertEquals(View.GONE, list.findViewById(R.id.tv_my_comment).getVisibility());
        // A new screen reloads from the server, which shows the delete was stored and not only
        // removed from the local list.
        WriteCommentsActivity after = open("K301");
        ListView afterList = after.findViewById(R.id.listview);
        idleUntil(() -> after.findViewById(R.id.tv_my_comment).getVisibility() == View.GONE);
        assertEquals(1, afterList.getAdapter().getCount());
    }
}
