/*
 * Robolectric tests of the screen that shows server-hosted pages in a WebView, reached from the
 * main tabs. The tests read the started intent's bundle for the page URL, fetch that URL from the
 * live test server to prove it resolves, and then drive the page's WebViewClient and
 * WebChromeClient by hand. They check the title bar, the error view, the share text for articles
 * and topics, and which hosts may receive the user's id and token or the device location.
 */
package com.drabenia.etang.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteWebPageActivityTest {

    @Test
    public void anArticleFromTheFeedOpensItsPageAndSharesItsShareLink() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ListView feed = tabs.findViewById(R.id.listview);
        // The feed fills asynchronously, so the test idles until the adapter has at least one
        // article.
        idleUntil(() -> feed.getAdapter().getCount() > 0);
        Article article = (Article) feed.getAdapter().getItem(0);
        // A null view is enough here because the item listener works from the position, 0, that is
        // passed in.
        feed.performItemClick(null, 0, 0);
        Intent next = shadowOf(tabs).getNextStartedActivity();
        String url = next.getBundleExtra("bundle").getString("url");
        assertTrue(url.endsWith("redirect/article?pid=" + article.getPid()));
        // Fetching the URL proves the redirect on the server resolves to the same article, not
        // just that the string has the expected form.
        assertTrue(TestSupport.fetch(url).contains(article.getArticleTitle()));

        RemoteWebPageActivity page = (RemoteWebPageActivity) Start.open(next);
        assertEquals(View.VISIBLE, page.tvRight.getVisibility());
        // The page's title goes to the one title bar, at the top.
        WebView web = page.findViewById(R.id.webview);
        // The web view never loads anything under Robolectric, so the title callback is invoked
        // directly on the registered chrome client.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, article.getArticleTitle());
        assertSame(page.rootView.getChildAt(0), page.findViewById(R.id.titlebar));
        assertEquals(article.getArticleTitle(), page.tvTitle.getText().toString());
        // The error text shows only once a load has failed.
        View error = page.findViewById(R.id.ll_load_error_container);
        assertEquals(View.GONE, error.getVisibility());
        // A page title that the screen takes as a failed load, followed by the page finishing, is
        // what brings the error container up.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "网页无法打开");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The right-hand button opens the share sheet, and shareOn picks the named target and
        // returns the text that would be sent.
        page.tvRight.performClick();
        String text = TestSupport.shareOn(page, "微信");
        assertTrue(text, text.contains(article.getArticleTitle()));
        assertTrue(text, text.contains("redirect/sharticle?pid=" + article.getPid()));
        // The share link runs from the first "http" to the end of the text and is fetched to prove
        // it opens the same article.
        assertTrue(TestSupport.fetch(text.substring(text.indexOf("http"))).contains(article.getArticleTitle()));

        // A topic's share button calls the bridge on the web view's own thread.
        TestSupport.fromBridge(() -> page.onWebviewClicked("shareTopic", "{\"pid\":\"TP2\",\"title\":\"晒晒你的控糖早餐\",\"picture\":\"" + url + "\"}"));
        // The topic's share text ends with the topicid taken from the pid field of the bridge's
        // JSON, here TP2.
        text = TestSupport.shareOn(page, "QQ");
        assertTrue(text, text.endsWith("redirect/topicshare?topicid=TP2"));
    }

    @Test
    public void homeToolsOpenTheGlycaemicIndexAndRiskPagesWithoutSharing() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.tv_tool_2).performClick();
        Intent gi = shadowOf(tabs).getNextStartedActivity();
        // Each tool button starts the web screen with its own URL, and fetching each one checks
        // the server serves the expected page.
        assertTrue(TestSupport.fetch(gi.getBundleExtra("bundle").getString("url")).contains("升糖指数"));
        tabs.findViewById(R.id.tv_tool_3).performClick();
        Intent risk = shadowOf(tabs).getNextStartedActivity();
        assertTrue(TestSupport.fetch(risk.getBundleExtra("bundle").getString("url")).contains("风险评估"));
        RemoteWebPageActivity page = (RemoteWebPageActivity) Start.open(risk);
        // Tool pages hide the share button, unlike articles, where it is visible.
        assertEquals(View.INVISIBLE, page.tvRight.getVisibility());

        // The page's bridge hands userid#token to a signed-in user's pages on the server's host only.
        String userid = TestSupport.loggedIn();
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // passInfo2Webview answers according to the URL given to the last onPageStarted call, so
        // each check is preceded by its own page start.
        client.onPageStarted(web, risk.getBundleExtra("bundle").getString("url"), null);
        assertEquals(userid + "#" + TestSupport.spm().get("token"), page.passInfo2Webview());
        client.onPageStarted(web, "http://elsewhere.example/redirect/riskAssessmentOne", null);
        assertEquals("", page.passInfo2Webview());

        // Location goes to the server's own pages only, and is asked for again next time.
        List<String> asked = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each prompt's callback records "allow retain": another host gets "false false", the
        // server's own address gets "true false", so location is granted but not remembered.
        chrome.onGeolocationPermissionsShowPrompt("http://elsewhere.example", (origin, allow, retain) -> asked.add(allow + " " + retain));
        chrome.onGeolocationPermissionsShowPrompt(Urls.getServerAddress(), (origin, allow, retain) -> asked.add(allow + " " + retain));
        assertEquals(Arrays.asList("false false", "true false"), asked);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        // A failed image keeps the page up, and a link that no app opens stays out of the web view.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        // The proxy answers false to every call, so the request reads as not for the main frame,
        // and the error arrives with a null error object.
        client.onReceivedError(web, image, null);
        client.onPageFinished(web, risk.getBundleExtra("bundle").getString("url"));
        assertEquals(View.GONE, page.findViewById(R.id.ll_load_error_container).getVisibility());
        // With activity checking on, starting an intent that no activity matches throws, so the
        // next line shows the client still claims the link instead of letting the web view load
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "scheme:open"));
    }
}
