/*
 * Shows a remote web page in a WebView and bridges it to the native app. initData reads the target
 * url and optional share fields from the "bundle" extra, derives baseUrl and loads the page. The
 * WebViewClient keeps links that match baseUrl in this view and opens other http links in a new
 * instance of this activity. Main-frame errors and error-like titles set loadError, which
 * onPageFinished turns into the error view. Page scripts call back through the "android" object
 * for login, sharing, play broadcasts and credentials, and file inputs go through an image picker
 * whose result returns via onActivityResult into the stored WebView callbacks.
 */
package com.drabenia.etang.activity.common;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.common.AndroidBug5497Workaround;
import com.drabenia.etang.constant.Urls;
import com.drabenia.etang.interfaces.CustomShareListener;
import com.drabenia.etang.interfaces.OnCancelLongClickListener;
import com.drabenia.etang.interfaces.OnWebViewInteractListener;
import com.drabenia.etang.util.LogUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.SelfTitleBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;

/**
 * 加载远程网页的页面
 */
public class RemoteWebPageActivity extends BaseActivity implements OnWebViewInteractListener {

    /**
     * Request code handed to goLogin when the page sends the "login" tag.
     */
    private static final int RC_LOGIN = 4;

    private LinearLayout llLoadErrorContainer;
    private WebView webView;
    private ProgressBar progressBar;
    private SelfTitleBar titleBar;

    /**
     * baseUrl is the url without its query string unless the bundle supplies one; shareUrl,
     * shareTittle and shareDes start from the bundle but are overwritten by showShareTab when the
     * page shares a topic.
     */
    private String url, shareUrl, baseUrl, shareTittle, shareDes, sharePic;
    private boolean isShowShare;
    /**
     * Set by a main-frame load error or an error-like title, and read and reset by onPageFinished.
     */
    private boolean loadError;
    /**
     * Written on the UI thread in onPageStarted and read by passInfo2Webview on the JavaScript
     * bridge thread, hence volatile.
     */
    private volatile String currentPageUrl;


    @Override
    public int getLayoutView() {
        return R.layout.activity_webdetail;
    }

    /**
     * Pending file chooser callbacks: the single-Uri one comes from the openFileChooser overloads,
     * the array one from onShowFileChooser; each is answered once in onActivityResult and then
     * cleared.
     */
    private ValueCallback<Uri> mCallback4One;
    public ValueCallback<Uri[]> mCallback4Arr;
    /**
     * Images picked since the current page started loading; onPageStarted empties it.
     */
    private ArrayList<ImageItem> selectPictures;

    @Override
    protected void initView() {
        AndroidBug5497Workaround.assistActivity(getActivity());
        webView = findView(R.id.webview);
        progressBar = findView(R.id.pb);
        llLoadErrorContainer = findView(R.id.ll_load_error_container);
        titleBar = findView(R.id.titlebar);
    }

    @Override
    protected void initEvent() {
        webView.setOnLongClickListener(new OnCancelLongClickListener());
        llLoadErrorContainer.setOnClickListener(this);
    }

    @Override
    public void clickRight() {
        showShareTab(null);
    }

    @Override
    protected void initData() {
        // Paired with unregisterReceiver in onDestroy; on this broadcast the receiver reloads the
        // page.
        registerReceiver(pauseReceiver, new IntentFilter("ACTION_CLICK_HOME_PAUSE_PLAY"));
        selectPictures = new ArrayList<>();
        initWebView();

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            url = bundle.getString("url");
            baseUrl = bundle.getString("baseUrl");
            if (TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(url)) baseUrl = url.contains("?") ?
                    url.substring(0, url.indexOf("?")) : url;
            // Share fields are read only when sharing is enabled; otherwise they stay unset and
            // the right title button is hidden.
            isShowShare = bundle.getBoolean("showShare", false);
            if (isShowShare) {
                shareUrl = bundle.getString("shareBase");
                shareTittle = bundle.getString("title");
                shareDes = bundle.getString("des");
                sharePic = bundle.getString("sharePic");
            }
        }

        tvRight.setVisibility(isShowShare ? View.VISIBLE : View.INVISIBLE);
        LogUtil.i("RemoteWebPageActivity ----> initData --- > url = " + url + " ----> baseUrl = " + baseUrl);

        webView.loadUrl(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls the page's winReload function each time the activity starts, so the page can
        // refresh its own state.
        webView.loadUrl("javascript:winReload()");
    }

    private void initWebView() {
        //设置隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //设置允许 Js 代码
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);

        // Exposes this activity's @JavascriptInterface methods, onWebviewClicked and
        // passInfo2Webview, to page scripts as window.android.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mChromeClient);

        //https 适配
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CLICK_HOME_PAUSE_PLAY"))
                webView.reload();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pauseReceiver);
        webView.clearCache(true);
        webView.destroy();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only failures of the page itself count; a failed image or script request does not
            // bring up the error view.
            if (request.isForMainFrame())
                loadError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean should = true;
            LogUtil.i("shouldOverrideUrlLoading-->  " + url);
            // Links with this prefix are handed to another app through ACTION_VIEW; if no app can
            // open them the link is dropped but still consumed.
            if (url.startsWith("scheme:") || url.startsWith("scheme:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有应用能打开此链接
                }
                return true;
            }
            if (url.startsWith("http")) {
                if ((url.contains("?") && url.substring(0, url.indexOf("?")).equals(baseUrl)) || (!url.contains("?") && url.equals(baseUrl)))
                    view.loadUrl(url);
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
                }
            } else {
                // Other schemes fall back to the default handling.
                should = super.shouldOverrideUrlLoading(view, url);
            }
            return should;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.i("onPageStarted-->  " + url);
            // Recorded as soon as loading starts, so passInfo2Webview judges the page now loading.
            currentPageUrl = url;
            selectPictures.clear();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.i("onPageFinished-->  " + url);
            // Error state is judged once per finished load; resetting loadError lets a later
            // successful reload, such as a tap on the error view, show the page again.
            if (loadError) {
                showErrorPage();
                loadError = false;
            } else {
                hideErrorPage();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            LogUtil.i("onReceivedSslError-->  " + error.toString());
            handler.cancel();   //证书错误时不继续加载
        }

    };

    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.i("onProgressChanged == " + newProgress);
            // The bar is hidden at 100 and shown with the current value for anything lower, so
            // each new load makes it reappear.
            if (newProgress == 100)
                progressBar.setVisibility(View.GONE);
            else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtil.i("onReceivedTitle == " + title);
            // Titles such as "Error 404" (matching both "404" and "error") mark the load as
            // failed; when the title arrives before onPageFinished, that load ends on the error
            // view.
            if (title.contains("网页无法打开") || title.contains("404") || title.contains("500") || title.toLowerCase().contains("error"))
                loadError = true;
            titleBar.setTitleText(title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location access only to pages on the server host, without remembering the
            // choice, then runs the default handler as well.
            callback.invoke(origin, isServerPage(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true means the callback will be answered, which onActivityResult does with
            // the picked files or null.
            mCallback4Arr = filePathCallback;
            selectPicture();
            return true;
        }

        // These overloads are not overrides; each stores the single-Uri callback and opens the
        // same picker.
        protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mCallback4One = uploadMsg;
            selectPicture();
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mCallback4One = uploadMsg;
            selectPicture();
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mCallback4One = uploadMsg;
            selectPicture();
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker is recognised by its result code. With three images picked, the array
        // callback gets three file Uris and the single callback only the first.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {   //是否选择，没选择就不会继续
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);   //得到选择的图片
            selectPictures.addAll(images);
            Uri[] uris = getUris(images);
            if (mCallback4One != null) {
                mCallback4One.onReceiveValue(uris[0]);
                mCallback4One = null;
            }
            if (mCallback4Arr != null) {
                mCallback4Arr.onReceiveValue(uris);
                mCallback4Arr = null;
            }
        }
        // A cancelled picker still answers the WebView with null so the page's file input is
        // released.
        if (resultCode == RESULT_CANCELED) {  //是否点击了返回键
            if (mCallback4Arr != null) {
                mCallback4Arr.onReceiveValue(null);
                mCallback4Arr = null;
            }
            if (mCallback4One != null) {
                mCallback4One.onReceiveValue(null);
                mCallback4One = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_load_error_container:
                // Retrying reloads the url from the intent, not the page that failed.
                webView.loadUrl(url);
                break;
        }
    }

    /**
     * Called by page scripts on the WebView's JavaScript thread, so the share actions are posted
     * to the UI thread. "login" opens login with RC_LOGIN, "shareTopic" passes a JSON string to
     * showShareTab, "share" passes a platform key to shareTo, and "state" with "play" broadcasts
     * ACTION_CLICK_H5_PLAY; other tags are ignored.
     */
    @Override
    @JavascriptInterface
    public void onWebviewClicked(String tag, final String value) {
        LogUtil.i("onWebviewClicked---> tag = " + tag + ", value = " + value);
        switch (tag) {
            case "login":
                goLogin(RC_LOGIN);
                break;
            case "shareTopic":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareTab(value);
                    }
                });
                break;
            case "share":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareTo(value);
                    }
                });
                break;
            case "state":
                if ("play".equals(value))
                    sendBroadcast(new Intent("ACTION_CLICK_H5_PLAY"));
                break;
        }
    }

    /**
     * Returns "userid#token" from stored preferences only when a user is logged in and the current
     * page's host matches the server address; otherwise returns an empty string.
     */
    @Override
    @JavascriptInterface
    public String passInfo2Webview() {
        if (!isLogin() || !isServerPage(currentPageUrl))
            return "";
        else
            return spm.get("userid") + "#" + spm.get("token");
    }

    private boolean isServerPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl))
            return false;
        String pageHost = Uri.parse(pageUrl).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(Urls.SERVER_ADDRESS).getHost());
    }

    /**
     * 显示分享的一级菜单
     */
    private void showShareTab(String value) {

        // A null value, from the title bar's right button, shares the page described by the intent
        // bundle; a JSON value from the page shares a topic built from its "pid", "title" and
        // "picture" and overwrites the share fields, so a later shareTo uses that topic too.
        JSONObject json = null;
        if (value != null) {
            json = JSON.parseObject(value);
            shareUrl = "https://share.example/redirect/topicshare?topicid=" + json.getString("pid");
            shareTittle = json.getString("title");
            shareDes = getString(R.string.share_topic_des);
        }

        final UMWeb pic = new UMWeb(shareUrl);   // pic  share
        pic.setTitle(shareTittle);
        pic.setDescription(shareDes);

        if (json == null) {
            pic.setThumb(new UMImage(getActivity(), sharePic));
        } else {
            pic.setThumb(new UMImage(getActivity(), json.getString("picture")));
        }

        // Opens the share board with four platforms; CustomShareListener reports the outcome with
        // the given success and failure strings.
        new ShareAction(getActivity()).withMedia(pic)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new CustomShareListener(getResources().getString(R.string.recommend_success), getResources().getString(R.string.recommend_failed)))
                .open(Quicker.getShareBoardConfig());
    }

    /**
     * 单独分享
     */
    private void shareTo(String value) {
        // Without a share url there is nothing to share. Unrecognised platform keys keep the
        // SHARE_MEDIA.QQ default, so "friend" maps to WEIXIN_CIRCLE but "wechat" goes to QQ.
        if (TextUtils.isEmpty(shareUrl)) return;
        SHARE_MEDIA shareMedia = SHARE_MEDIA.QQ;
        switch (value) {
            case "weixin":
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case "friend":
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "qqzoom":
                shareMedia = SHARE_MEDIA.QZONE;
                break;
            case "qq":
                shareMedia = SHARE_MEDIA.QQ;
                break;
        }

        final UMWeb pic = new UMWeb(shareUrl);   // pic  share
        pic.setTitle(shareTittle);
        pic.setDescription(shareDes);

        pic.setThumb(new UMImage(getApplicationContext(), sharePic));

        // Shares straight to the chosen platform without opening the board.
        new ShareAction(getActivity()).withMedia(pic)
                .setPlatform(shareMedia)
                .share();

    }

    /**
     * Hides the page and the title bar's text and share button, and shows the tappable error
     * container in their place.
     */
    private void showErrorPage() {
        tvTitle.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        llLoadErrorContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    private void hideErrorPage() {
        tvTitle.setVisibility(View.VISIBLE);
        // The share button returns only when the intent enabled sharing.
        if (isShowShare)
            tvRight.setVisibility(View.VISIBLE);
        llLoadErrorContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void selectPicture() {
        // Configures the shared ImagePicker instance on every call: several images, no cropping,
        // at most four.
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setCrop(false);
        ImagePicker.getInstance().setSelectLimit(4);
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        // The request code reuses RESULT_CODE_ITEMS; onActivityResult keys off the result code.
        startActivityForResult(intent, ImagePicker.RESULT_CODE_ITEMS);
    }

    private Uri[] getUris(ArrayList<ImageItem> pictures) {
        // Maps each picked image's path to a file Uri in the same order; an empty list gives an
        // empty array.
        Uri[] uris = new Uri[pictures.size()];
        for (int i = 0; i < pictures.size(); i++) {
            uris[i] = Uri.fromFile(new File(pictures.get(i).path));
        }
        return uris;
    }

}
