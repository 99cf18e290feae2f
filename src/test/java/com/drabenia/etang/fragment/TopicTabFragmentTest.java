/*
 * Checks the topic tab's web view and its JavaScript bridge. openTopicTab switches to the tab,
 * runs the main looper and finds the fragment. The tests then call the bridge method and the
 * WebViewClient callbacks directly, because the shadow web view renders nothing. The first test
 * covers the initial load, login and sharing. The second covers the session info handed to pages,
 * which links stay in the tab and which open a page screen, and how load errors are handled.
 */
package com.drabenia.etang.fragment;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.LoginActivity;
import com.drabenia.etang.activity.MainTabActivity;
import com.drabenia.etang.activity.RemoteWebPageActivity;
import com.drabenia.etang.common.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import static com.drabenia.etang.TestSupport.spm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicTabFragmentTest {

    private static TopicTabFragment openTopicTab(MainTabActivity tabs) {
        // Clicking and idling lets the fragment be created and its view built. Clearing started
        // activities afterwards drops anything started during setup.
        tabs.findViewById(R.id.vg_tab_2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(tabs).clearNextStartedActivities();
        // Returns the first TopicTabFragment the manager holds. It throws when the click created
        // none.
        for (Object f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicTabFragment) return (TopicTabFragment) f;
        }
        throw new AssertionError("no topic tab");
    }

    @Test
    public void topicTabShowsTheServersTopicPageAndItsBridgeLogsInAndShares() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TopicTabFragment topic = openTopicTab(tabs);
        WebView web = topic.getView().findViewById(R.id.webview);
        String page = Urls.getServerAddress() + "redirect/topic";
        // The page is fetched directly, so the test checks the server's real content rather than
        // anything the shadow web view shows.
        assertTrue(TestSupport.fetch(page).contains("晒晒你的控糖早餐"));
        // The last load the web view recorded is the script call winReload(), not the page
        // address.
        assertEquals("javascript:winReload()", shadowOf(web).getLastLoadedUrl());
        assertEquals(android.view.View.GONE, topic.getView().findViewById(R.id.ll_load_error_container).getVisibility());

        // Called directly with the "login" action and an empty argument while signed out.
        topic.onWebviewClicked("login", "");
        assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // The share request carries a JSON argument with pid, title and a picture address that
        // points at the topic page.
        TestSupport.fromBridge(() -> topic.onWebviewClicked("shareTopic", "{\"pid\":\"TP2\",\"title\":\"晒晒你的控糖早餐\",\"picture\":\"" + page + "\"}"));
        String text = TestSupport.shareOn(tabs, "QQ");
        // The shared text must end with the share URL built from the pid; TP2 gives
        // redirect/topicshare?topicid=TP2. The text is passed as the message so it shows on
        // failure.
        assertTrue(text, text.endsWith(Urls.getServerAddress() + "redirect/topicshare?topicid=TP2"));
        // The link is cut from the first "http" in the text and fetched to confirm it serves the
        // shared topic.
        assertTrue(TestSupport.fetch(text.substring(text.indexOf("http"))).contains("早餐吃什么"));
    }

    @Test
    public void theBridgeHandsUseridAndTokenOnlyToServerPagesAndOtherLinksOpenANewPage() {
        // Signing in before the activity is built means the tab starts with a session.
        String userid = TestSupport.loggedIn();
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        TopicTabFragment topic = openTopicTab(tabs);
        WebView web = topic.getView().findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = Urls.getServerAddress() + "redirect/topic";

        // passInfo2Webview depends on the page last started. For the server's own address it gives
        // "userid#token"; for another host it gives an empty string.
        client.onPageStarted(web, page, null);
        assertEquals(userid + "#" + spm().get("token"), topic.passInfo2Webview());
        client.onPageStarted(web, "http://elsewhere.example/redirect/topic", null);
        assertEquals("", topic.passInfo2Webview());

        // The topic page itself with a query stays in the tab; a topic link opens the page screen.
        assertTrue(client.shouldOverrideUrlLoading(web, page + "?p=2"));
        // A null here shows that the query URL started nothing, even though the override returned
        // true.
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, Urls.getServerAddress() + "redirect/topicshare?topicid=TP1"));
        Intent next = shadowOf(tabs).getNextStartedActivity();
        assertEquals(RemoteWebPageActivity.class.getName(), next.getComponent().getClassName());
        // The page screen's URL is fetched to confirm it serves the linked topic.
        assertTrue(TestSupport.fetch(next.getBundleExtra("bundle").getString("url")).contains("空腹血糖"));

        // A failed image keeps the page up, and a link that no app opens stays out of the web view.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        client.onReceivedError(web, image, null);
        client.onPageFinished(web, page);
        assertEquals(android.view.View.GONE, topic.getView().findViewById(R.id.ll_load_error_container).getVisibility());
        // With checkActivities(true), a start that no app resolves throws
        // ActivityNotFoundException. A true return here means the tab handled the link without
        // letting the web view load it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "scheme:open"));
    }
}
