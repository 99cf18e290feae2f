/*
 * Feeds the push receiver pass-through messages and checks which notification each bizType posts
 * and what tapping it opens. Each message is a broadcast of the push action carrying a title,
 * content and a JSON payload with bizType and an optional url. push returns only notifications
 * that appeared during its own call, so notifications left over from earlier calls never count.
 */
package com.drabenia.etang.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.RemoteWebPageActivity;
import com.drabenia.etang.common.Urls;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XGMessageReceiverTest {

    /** Sends a pass-through message the way the push service delivers it and returns the newest notification. */
    private static Notification push(String bizType, String url) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Snapshot of the notifications posted before this message, removed from the later list
        // below.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        // The url key is added only when one is given. For example, "/redirect/article?pid=A201"
        // adds ,"url":"/redirect/article?pid=A201" to the payload.
        String custom = "{\"bizType\":\"" + bizType + "\",\"title\":\"糖友提醒\",\"content\":\"有新内容\""
                + (url == null ? "" : ",\"url\":\"" + url + "\"") + "}";
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "糖友提醒").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "有新内容")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom));
        idleUntil(() -> true);
        List<Notification> added = shadowOf(manager).getAllNotifications();
        added.removeAll(before);
        // The first newly posted notification, or null when the message posted none.
        return added.isEmpty() ? null : added.get(0);
    }

    private static Intent target(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void eachBizTypeEndsInItsNotificationAndPage() {
        // bizType 002004 posts no notification.
        assertNull(push("002004", null));

        Notification update = push("002001", null);
        assertEquals("糖友提醒", update.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("article_update", update.getChannelId());
        // The article-update notice has no content intent, so tapping it opens nothing.
        assertNull(update.contentIntent);

        // The relative url in the payload is expected to be joined to the server address without
        // its leading slash. /redirect/article?pid=A201 becomes the address followed by
        // redirect/article?pid=A201.
        Intent page = target(push("002002", "/redirect/article?pid=A201"));
        assertEquals(RemoteWebPageActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getBundleExtra("bundle").getString("url");
        assertEquals(Urls.getServerAddress() + "redirect/article?pid=A201", url);
        assertTrue(TestSupport.fetch(url).contains("如何正确使用血糖仪"));

        // A comment reply needs a signed-in user; without one it leads to the login screen.
        Notification reply = push("002003", null);
        assertEquals("article_comment", reply.getChannelId());
        assertEquals(LoginActivity.class.getName(), target(reply).getComponent().getClassName());
        // After signing in, the same bizType opens the comment list page, carrying the userid and
        // the stored token.
        String userid = TestSupport.loggedIn();
        Intent comments = target(push("002003", null));
        assertEquals(RemoteWebPageActivity.class.getName(), comments.getComponent().getClassName());
        String list = comments.getBundleExtra("bundle").getString("url");
        assertEquals(Urls.getServerAddress() + "redirect/commentlist?userid=" + userid + "&token=" + spm().get("token"), list);
        assertTrue(TestSupport.fetch(list).contains("我的评论"));
    }
}
