/*
 * Checks the article detail screen. open builds a KnownBean from JSON, puts it in a "bundle" extra
 * as the serialized "data" and starts the screen. The screen shows the title and points its
 * WebView at the article page on the server. The comment button then leads to the comment writer
 * when logged in and to the login screen after TestSupport.logout, so the login state must be set
 * before each open.
 */
package com.drabenia.etang.activity.known;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.BaseBean;
import com.drabenia.etang.model.KnownBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnownDetailActivityTest {

    private static KnownDetailActivity open(String pid, String title) {
        // The bean carries only pid and articleTitle, and is parsed through BaseBean.parse the way
        // a server record would be.
        KnownBean bean = BaseBean.parse("{\"pid\":\"" + pid + "\",\"articleTitle\":\"" + title + "\"}", KnownBean.class);
        Bundle b = new Bundle();
        b.putSerializable("data", bean);
        Intent intent = new Intent(TestSupport.app(), KnownDetailActivity.class).putExtra("bundle", b);
        return Robolectric.buildActivity(KnownDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theArticlePageComesFromTheServerAndLeadsToItsComments() {
        TestSupport.loggedIn();
        KnownDetailActivity detail = open("K401", "胰岛素的保存方法");
        assertEquals("胰岛素的保存方法", detail.tvTitle.getText().toString());
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page address is the server address with the article's pid as a query, so K401 gives
        // redirect/article?pid=K401.
        assertEquals(Urls.getServerAddress() + "redirect/article?pid=K401", url);
        // Fetching the same address checks that the server really returns the article body, not
        // only that the WebView was given the address. The page text doubles as the failure
        // message.
        String page = TestSupport.fetch(url);
        assertTrue(page, page.contains("胰岛素的保存方法") && page.contains("未开封的胰岛素冷藏保存"));
        // A freshly opened article is not in the user's favourites, so the collect button starts
        // unselected.
        assertFalse(detail.findViewById(R.id.tv_collect).isSelected());

        click(detail, R.id.tv_comment);
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(WriteCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen receives only the pid, under "id", not the whole bean.
        assertEquals("K401", comments.getBundleExtra("bundle").getString("id"));

        // Signed out, commenting asks for the login first.
        TestSupport.logout();
        KnownDetailActivity signedOut = open("K401", "胰岛素的保存方法");
        click(signedOut, R.id.tv_comment);
        assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
