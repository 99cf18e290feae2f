package com.drabenia.etang.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        idleUntil(() -> feed.getAdapter().getCount() > 0);
        Article article = (Article) feed.getAdapter().getItem(0);
        feed.performItemClick(null, 0, 0);
        Intent next = shadowOf(tabs).getNextStartedActivity();
        String url = next.getBundleExtra("bundle").getString("url");
        assertTrue(url.endsWith("redirect/article?pid=" + article.getPid()));
        assertTrue(TestSupport.fetch(url).contains(article.getArticleTitle()));

        RemoteWebPageActivity page = (RemoteWebPageActivity) Start.open(next);
        assertEquals(View.VISIBLE, page.tvRight.getVisibility());
        // The page's title goes to the one title bar, at the top.
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, article.getArticleTitle());
        assertSame(page.rootView.getChildAt(0), page.findViewById(R.id.titlebar));
        assertEquals(article.getArticleTitle(), page.tvTitle.getText().toString());
        // The error text shows only once a load has failed.
        View error = page.findViewById(R.id.ll_load_error_container);
        assertEquals(View.GONE, error.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "网页无法打开");
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        page.tvRight.performClick();
        String text = TestSupport.shareOn(page, "微信");
        assertTrue(text, text.contains(article.getArticleTitle()));
        assertTrue(text, text.contains("redirect/sharticle?pid=" + article.getPid()));
        assertTrue(TestSupport.fetch(text.substring(text.indexOf("http"))).contains(article.getArticleTitle()));
    }

    @Test
    public void homeToolsOpenTheGlycaemicIndexAndRiskPagesWithoutSharing() throws Exception {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.tv_tool_2).performClick();
        Intent gi = shadowOf(tabs).getNextStartedActivity();
        assertTrue(TestSupport.fetch(gi.getBundleExtra("bundle").getString("url")).contains("升糖指数"));
        tabs.findViewById(R.id.tv_tool_3).performClick();
        Intent risk = shadowOf(tabs).getNextStartedActivity();
        assertTrue(TestSupport.fetch(risk.getBundleExtra("bundle").getString("url")).contains("风险评估"));
        RemoteWebPageActivity page = (RemoteWebPageActivity) Start.open(risk);
        assertEquals(View.INVISIBLE, page.tvRight.getVisibility());

        // The page's bridge hands userid#token to a signed-in user's pages on the server's host only.
        String userid = TestSupport.loggedIn();
        WebView web = page.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, risk.getBundleExtra("bundle").getString("url"), null);
        assertEquals(userid + "#" + TestSupport.spm().get("token"), page.passInfo2Webview());
        client.onPageStarted(web, "http://elsewhere.example/redirect/riskAssessmentOne", null);
        assertEquals("", page.passInfo2Webview());
    }
}
