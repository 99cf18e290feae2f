/*
 * Shows an HTML page bundled in the app's assets in a WebView, picked by the "type" int in the
 * "bundle" extra, and puts the page's own title in the title bar. initWebView runs before loadUrl
 * so that JavaScript, file access and the title callback are set for the first load.
 */
package com.drabenia.etang.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.interfaces.OnCancelLongClickListener;

public class LocalWebPageActivity extends BaseActivity {
    public static final int TYPE_PROTOCOL = 1;
    private WebView webView;

    @Override
    public int getLayoutView() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initView() {
        webView = findView(R.id.webView);
    }

    @Override
    protected void initEvent() {
        webView.setOnLongClickListener(new OnCancelLongClickListener());
    }

    @Override
    protected void initData() {
        initWebView();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without a bundle nothing is loaded and the WebView stays blank.
        if (bundle != null) {
            // A missing "type" key reads as 0.
            int pageType = bundle.getInt("type");
            webView.loadUrl(getUrlByType(pageType));
        }
    }

    private String getUrlByType(int pageType) {
        String fileName = null;
        switch (pageType) {
            case TYPE_PROTOCOL:
                fileName = "agreement.html";
                break;
        }
        return "file:///android_asset/web/" + fileName;
    }

    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            tvTitle.setText(s);
        }
    };

    @Override
    public void onClick(View view) {
    }

    private void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //设置webView运行JavaScript代码
        webSettings.setAllowFileAccess(true); //设置webView可以访问系统文件
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(false);
        webView.setWebChromeClient(mChromeClient);
    }
}
