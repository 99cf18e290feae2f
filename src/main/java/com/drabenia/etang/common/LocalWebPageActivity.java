/*
 * Shows one of four bundled HTML pages in a WebView under a matching title, chosen by the bundle
 * "type". initData configures the WebView first so the settings are in place before loadUrl runs.
 * Without a bundle nothing loads and the title is left unchanged.
 */
package com.drabenia.etang.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;

public class LocalWebPageActivity extends BaseActivity {

    public static final int TYPE_PROTOCOL = 1;
    public static final int TYPE_INTEGRAL_EXPLANTION = 2;
    public static final int TYPE_CATR_TEAM_INTRODUCTION = 3;
    public static final int TYPE_CARE_SERVICE_INTRODUCTION = 4;

    private WebView webView;
    private String url;
    private String title;
    /**
     * This default is overwritten whenever a bundle exists, because getInt("type") returns 0 for a
     * missing key.
     */
    private int pageType = TYPE_PROTOCOL;

    @Override
    public int getLayoutView() {
        return R.layout.activity_protocol;
    }

    @Override
    protected void initView() {
        webView = (WebView) findView(R.id.webView);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initData() {
        initWebview();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            pageType = bundle.getInt("type");
            String basePath = "file:///android_asset/web/";
            switch (pageType) {
                case TYPE_PROTOCOL:
                    url = basePath + "agreement.html";
                    title = getString(R.string.etang_protocol_2);
                    break;
                case TYPE_INTEGRAL_EXPLANTION:
                    url = basePath + "integralDescription.html";
                    title = getString(R.string.integral_explanation);
                    break;
                case TYPE_CATR_TEAM_INTRODUCTION:
                    url = basePath + "teamIntroduction.html";
                    title = getString(R.string.care_team_introduction);
                    break;
                case TYPE_CARE_SERVICE_INTRODUCTION:
                    url = basePath + "serviceIntroduction.html";
                    title = getString(R.string.service_introduce);
                    break;
            }
            webView.loadUrl(url);
            tvTitle.setText(title);
        }
    }

    private void initWebview(){
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        WebSettings wSet = webView.getSettings();
        // JavaScript and DOM storage are switched on so scripts in the bundled pages can run and
        // keep local storage.
        wSet.setJavaScriptEnabled(true);
        wSet.setAllowFileAccess(true);  //允许访问文件
        wSet.setDefaultTextEncodingName("utf-8");
        wSet.setDomStorageEnabled(true);// 启用HTML5 DOM存储API功能
        wSet.setSupportZoom(false);
    }
}
