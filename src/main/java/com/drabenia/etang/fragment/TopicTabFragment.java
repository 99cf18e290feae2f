/*
 * Hosts the topic tab as a server web page under "redirect/topic". A frame animation shows until
 * progress passes 30, and a progress bar shows until 100. The WebViewClient keeps links whose
 * path, without the query, equals baseUrl inside this WebView. It opens other http links in
 * RemoteWebPageActivity and hands "scheme:" links to another app. A main-frame load error sets
 * loadError, which onPageFinished turns into the error view, and tapping that view reloads url.
 * Page script reaches the fragment through the "android" interface: onWebviewClicked starts login
 * or opens a share sheet, and passInfo2Webview returns the user id and token only while the
 * current page is on the server address.
 */
package com.drabenia.etang.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.RemoteWebPageActivity;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.interfaces.CustomShareListener;
import com.drabenia.etang.interfaces.OnCancelLongClickListener;
import com.drabenia.etang.interfaces.OnWebViewInteractListener;
import com.drabenia.etang.util.Quicker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import timber.log.Timber;

/**
 * 话题页面(H5页面)
 */

public class TopicTabFragment extends BaseFragment implements OnWebViewInteractListener {

    private ImageView ivLoad;

    private ProgressBar progressBar;

    private WebView webView;

    /**
     * initData sets both to the same address. baseUrl decides which links stay in this WebView,
     * and url is what a tap on the error view reloads.
     */
    private String url;
    private String baseUrl;

    private LinearLayout llLoadErrorContainer;

    private AnimationDrawable animationDrawable;

    /**
     * Set only by a main-frame error and consumed by the next onPageFinished.
     */
    private boolean loadError;

    /**
     * Volatile because the WebViewClient callbacks write it on the UI thread, while
     * passInfo2Webview, a JavascriptInterface method, reads it on the WebView's own background
     * thread.
     */
    private volatile String currentPageUrl;

    @Override
    protected void initView() {
        ivLoad = (ImageView) findView(R.id.iv_load);
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.pb);
        llLoadErrorContainer = (LinearLayout) findView(R.id.ll_load_error_container);
    }

    @Override
    protected void initEvent() {
        webView.setOnLongClickListener(new OnCancelLongClickListener());
        llLoadErrorContainer.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Must start before any loading, because onProgressChanged stops it once progress passes
        // 30.
        showLoadAnim();
        initWebView();
        baseUrl = Urls.getServerAddress() + "redirect/topic";
        url = baseUrl;
        Timber.i("init ---> url = " + url + " ----> baseUrl = " + baseUrl);
        webView.loadUrl(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start calls the page's own winReload function so the page can refresh its content.
        webView.loadUrl("javascript:winReload()");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("话题");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("话题");
    }

    private void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);

        // Makes this fragment's @JavascriptInterface methods callable from page script as the
        // object "android".
        webView.addJavascriptInterface(this, "android");

        // 设置WebViewClient
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mChromeClient);

        // setMixedContentMode exists only from API 21. Older versions keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main page is recorded here. onPageFinished shows the error view and
            // then clears the flag.
            if (request.isForMainFrame()) {
                loadError = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("scheme:") || url.startsWith("scheme:")) {
                // The link is passed to the system as ACTION_VIEW. Returning true stops the
                // WebView from loading it, even if no app can open it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link.
                }
                return true;
            }
            Timber.i("shouldOverrideUrlLoading-->  " + url);
            if (url.startsWith("http")) {
                // Example: baseUrl + "?page=2" has the part before "?" equal to baseUrl, so it
                // loads here. The server's "redirect/topicshare?topicid=5" has a different part
                // before "?", so it opens in RemoteWebPageActivity.
                if ((url.contains("?") && url.substring(0, url.indexOf("?")).equals(baseUrl)) || (!url.contains("?") && url.equals(baseUrl))) {
                    view.loadUrl(url);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
                }
                return true;
            }
            // Links that are neither "scheme:" nor http fall back to the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated at start and again at finish, so passInfo2Webview always checks the page
            // being loaded or shown.
            currentPageUrl = url;
            Timber.i("onPageStarted-->  " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            currentPageUrl = url;
            Timber.i("onPageFinished-->  " + url);
            // The flag is cleared after use, so the next load that finishes without an error hides
            // the error view again.
            if (loadError) {
                showErrorPage();
                loadError = false;
            } else {
                hideErrorPage();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书无效时中止加载
            handler.cancel();
        }
    };

    private WebChromeClient mChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // hideLoadAnim nulls animationDrawable, so this stops the animation only once per
            // showLoadAnim.
            if (newProgress > 30 && animationDrawable != null) {
                if (animationDrawable.isRunning()) {
                    hideLoadAnim();
                }
            }
            // At 100 the bar is hidden. Below 100 it is shown with the current value, for example
            // 45.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_load_error_container) {
            // Reloads the starting topic address, not currentPageUrl.
            webView.loadUrl(url);
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.fragment_topic;
    }

    @Override
    @JavascriptInterface
    public void onWebviewClicked(String param, final String json) {
        Timber.i("onWebviewClicked---> tag = " + param+", value = "+json);
        // Called by page script on the WebView's background thread. The share case is moved onto
        // the UI thread because it builds views.
        switch (param) {
            case "login":
                goLogin();
                break;
            case "shareTopic":
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareTab(json);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    @JavascriptInterface
    public String passInfo2Webview() {
        // Returns "" when logged out or when the page is not under the server address. Example:
        // for server address + "redirect/topic" it returns the stored user id, "#" and the token.
        if (!isLogin()) {
            return "";
        }
        String pageUrl = currentPageUrl;
        String serverAddress = Urls.getServerAddress();
        if (pageUrl == null || serverAddress == null || !pageUrl.startsWith(serverAddress)) {
            return "";
        }
        return spm.get("userid") + "#" + spm.get("token");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also deletes the cached files on disk.
        webView.clearCache(true);
    }

    private void showShareTab(String json) {
        MobclickAgent.onEvent(getActivity(), "share_topic");
        // The page's JSON gives "pid", which becomes the topicid of the shared link, along with
        // "title" and "picture" for the card's title and thumbnail.
        JSONObject jsonObject = JSON.parseObject(json);
        String shareUrl = jsonObject.getString("pid");
        shareUrl = Urls.getServerAddress() + "redirect/topicshare?topicid=" + shareUrl;

        String title = jsonObject.getString("title");
        String sumary = getString(R.string.share_topic_des);

        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);
        web.setDescription(sumary);

        web.setThumb(new UMImage(getActivity(), jsonObject.getString("picture")));

        // Opens a share board with four targets. On success, CustomShareListener's own handling
        // runs first, then the share_topic_success event is recorded.
        new ShareAction(getActivity())
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new CustomShareListener(getActivity(), getResources().getString(R.string.recommend_success),
                        getResources().getString(R.string.recommend_failed)) {
                    @Override
                    public void onShareSuccess() {
                        super.onShareSuccess();
                        MobclickAgent.onEvent(TopicTabFragment.this.getActivity(), "share_topic_success");
                    }
                })
                .open(Quicker.getShareBoardConfig());

    }

    private void showErrorPage() {
        // The error view takes the place of both the WebView and the progress bar.
        llLoadErrorContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    private void hideErrorPage() {
        llLoadErrorContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void showLoadAnim() {
        ivLoad.setVisibility(View.VISIBLE);
        ivLoad.setImageResource(R.drawable.web_load_anim);
        animationDrawable = (AnimationDrawable) ivLoad.getDrawable();
        animationDrawable.start();
    }

    private void hideLoadAnim() {
        animationDrawable.stop();
        ivLoad.setVisibility(View.GONE);
        // Cleared so onProgressChanged skips the stop once the animation is gone.
        animationDrawable = null;
    }

}
