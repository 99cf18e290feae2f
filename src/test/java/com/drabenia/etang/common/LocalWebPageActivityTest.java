/*
 * Opens each of three bundled help pages by type. For each one it checks the screen title, the
 * asset URL the WebView loaded, and that the page file exists in the assets and is not empty. The
 * types, page files and titles are kept in three parallel arrays read at the same index.
 */
package com.drabenia.etang.common;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalWebPageActivityTest {

    @Test
    public void pointsRulesTeamAndServicePagesLoadTheirBundledPage() throws Exception {
        // Index i of types, pages and titles describes one page; all three arrays must stay the
        // same length and in the same order.
        int[] types = {LocalWebPageActivity.TYPE_INTEGRAL_EXPLANTION, LocalWebPageActivity.TYPE_CATR_TEAM_INTRODUCTION,
                LocalWebPageActivity.TYPE_CARE_SERVICE_INTRODUCTION};
        String[] pages = {"integralDescription.html", "teamIntroduction.html", "serviceIntroduction.html"};
        int[] titles = {R.string.integral_explanation, R.string.care_team_introduction, R.string.service_introduce};
        for (int i = 0; i < types.length; i++) {
            Bundle b = new Bundle();
            b.putInt("type", types[i]);
            Intent intent = new Intent(TestSupport.app(), LocalWebPageActivity.class).putExtra("bundle", b);
            LocalWebPageActivity page = Robolectric.buildActivity(LocalWebPageActivity.class, intent).setup().get();
            assertEquals(page.getString(titles[i]), page.tvTitle.getText().toString());
            WebView web = page.findViewById(R.id.webView);
            assertEquals("file:///android_asset/web/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset fails if the file is absent; try-with-resources closes the stream
            // after each page.
            try (InputStream in = page.getAssets().open("web/" + pages[i])) {
                // read() returns -1 for an empty file, so a positive first byte shows the page has
                // content.
                assertTrue(in.read() > 0);
            }
        }
    }
}
