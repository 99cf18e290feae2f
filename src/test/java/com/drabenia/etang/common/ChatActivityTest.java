/*
 * Opens the chat screen with a partner type and user id packed in a "bundle" extra. It checks the
 * title, the toast for an empty send, and that a sent message clears the input. A second screen
 * opened for the same partner lists that message again, and the team conversation with no assigned
 * member starts empty.
 */
package com.drabenia.etang.common;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Both extras go inside a Bundle stored under the key "bundle", the shape ChatActivity reads;
     * a null userId is stored as is.
     */
    private static ChatActivity open(String type, String userId) {
        Bundle b = new Bundle();
        b.putString("userId", userId);
        b.putString("type", type);
        Intent intent = new Intent(TestSupport.app(), ChatActivity.class).putExtra("bundle", b);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void messagesToThePartnerAreKeptAndShownAgain() {
        ChatActivity chat = open("consultant", "c-1");
        assertEquals(chat.getString(R.string.chat_consultant), chat.tvTitle.getText().toString());
        // With the input still empty, Send only shows the please_input toast.
        click(chat, R.id.tv_send);
        assertEquals(chat.getString(R.string.please_input), TestSupport.lastToast());
        type(chat, R.id.et_message, "早上空腹血糖7.2");
        click(chat, R.id.tv_send);
        // After a successful send the input field is emptied.
        assertEquals("", ((TextView) chat.findViewById(R.id.et_message)).getText().toString());

        // A separate activity for the same type and id shows the earlier message, so messages
        // outlive the screen that sent them.
        ChatActivity again = open("consultant", "c-1");
        ListView list = again.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's item is the message text itself, not a wrapper object.
        assertEquals("早上空腹血糖7.2", list.getAdapter().getItem(0));
        // The care team without an assigned member has its own, empty conversation.
        ChatActivity team = open("team", null);
        assertEquals(team.getString(R.string.chat_partner_none), ((TextView) team.findViewById(R.id.tv_partner)).getText().toString());
        assertEquals(0, ((ListView) team.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
