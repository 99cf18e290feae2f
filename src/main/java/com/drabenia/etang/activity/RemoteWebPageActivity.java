/*
 * Hosts a remote web page in a WebView and links it to native features: link routing, the loading
 * and error views, image picking for file inputs, sharing and login. The WebViewClient records the
 * current page URL. Both it and the chrome client's title check can set loadError, and
 * onPageFinished turns that flag into the error view. The file-chooser callbacks store a pending
 * ValueCallback, selectPicture starts the picker, and onActivityResult delivers the chosen file
 * URIs and clears the pending callback. Page scripts call back through the object registered as
 * "android": onWebviewClicked dispatches share, play and login actions, and passInfo2Webview hands
 * out credentials only to pages on the server host.
 */
package com.drabenia.etang.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.drabenia.etang.R;
import com.drabenia.etang.common.AndroidBug5497Workaround;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.interfaces.CustomShareListener;
import com.drabenia.etang.interfaces.OnCancelLongClickListener;
import com.drabenia.etang.interfaces.OnWebViewInteractListener;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.view.SelfTitleBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * 远程网页页面
 */
public class RemoteWebPageActivity extends BaseActivity implements OnWebViewInteractListener {
    /**
     * Request code passed to goLogin when the page sends the "login" action.
     */
    private static final int RC_LOGIN = 4;

    private WebView webView;
    private String url;
    private ProgressBar progressBar;
    /**
     * Pending callback from the single-URI openFileChooser variants; onActivityResult answers it
     * and then sets it to null.
     */
    private ValueCallback<Uri> mCallback4One;
    /**
     * Pending callback from onShowFileChooser; it receives every picked URI, or null on cancel,
     * and is then cleared.
     */
    public ValueCallback<Uri[]> mCallback4Arr;
    private LinearLayout llLoadErrorContainer;
    /**
     * The URL without its query string; links whose part before '?' equals it load in this WebView
     * instead of opening a new activity.
     */
    private String baseUrl;
    /**
     * Set when a main-frame request fails or the title looks like an error page; onPageFinished
     * reads it and resets it.
     */
    private boolean loadError;
    private ImageView ivLoad;
    private AnimationDrawable animationDrawable;
    private SelfTitleBar titleBar;
    private String shareUrl;
    private boolean isShowShare;
    private String shareTittle;
    private String shareDes;
    private String sharePic;
    /**
     * Images picked for the current page; onActivityResult appends to it and each new page start
     * empties it.
     */
    private ArrayList<ImageItem> selectPictures;
    /**
     * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread in
     * passInfo2Webview, so it is volatile to make the latest page visible across threads.
     */
    private volatile String currentPageUrl;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures count; a failed sub-resource such as an image leaves the
            // page shown.
            if (request.isForMainFrame())
                loadError = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.i("shouldOverrideUrlLoading--> " + " " + url);
            // Non-web schemes go to whatever app handles them; returning true stops the WebView
            // from trying to load them itself.
            if (url.startsWith("scheme:") || url.startsWith("scheme:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有应用能打开此链接
                }
                return true;
            }
            // 同一基础地址在当前页内加载，其它链接打开新页面
            if (url.startsWith("http")) {
                // Only the part before '?' is compared: with baseUrl 'p/list', 'p/list?page=2'
                // loads here, while 'p/detail?id=3' opens a new activity.
                if (url.contains("?")) {
                    String newBaseUrl = url.substring(0, url.indexOf("?"));
                    if (newBaseUrl.equals(baseUrl)) {
                        view.loadUrl(url);
                        return true;
                    }
                } else {
                    if (url.equals(baseUrl)) {
                        view.loadUrl(url);
                        return true;
                    }
                }
                // Any other http(s) link starts a new RemoteWebPageActivity with only 'url' in its
                // bundle, so that activity derives its own baseUrl in initData.
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                gotoActivity(RemoteWebPageActivity.this, RemoteWebPageActivity.class, bundle);
                return true;
            }
            // Every other scheme falls back to the default handling.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Timber.i("onPageStarted--> " + " " + url);
            // Records the page for the credential host check and drops images picked on the
            // previous page.
            currentPageUrl = url;
            selectPictures.clear();
            // 在每个页面加载的时候都会执行这个方法
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Timber.i("onPageFinished--> " + " " + url);
            // 每个页面加载结束后都会执行该方法
            if (loadError) {
                showErrorPage();
                loadError = false;
            } else
                hideErrorPage();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Timber.i("onReceivedSslError-->  " + error.toString());
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

    };
    private WebChromeClient mChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Timber.i("onProgressChanged == " + newProgress);
            // 设置进度的显示
            if (newProgress > 30 && animationDrawable != null && animationDrawable.isRunning())
                hideLoadAnim();
            // At 100 the bar is hidden; any lower value shows it again, so each new load displays
            // it again.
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
            Timber.i("onReceivedTitle == " + title);
            // These title checks catch error pages that still serve content: a title containing
            // '404', '500' or 'error' in any case marks the load as failed for onPageFinished.
            if (title.contains("网页无法打开") || title.contains("404") || title.contains("500") || title.toLowerCase().contains("error")) {
                loadError = true;
            }
            titleBar.setTitleText(title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants geolocation only to origins on the server host and tells the WebView not to
            // remember the decision.
            callback.invoke(origin, isServerPage(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        //5.0+ html文件的<input type="file"/>,点击的响应
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stored for onActivityResult; returning true tells the WebView the chooser request
            // has been taken.
            mCallback4Arr = filePathCallback;
            selectPicture();
            return true;
        }

        // 旧版 WebView 的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mCallback4One = uploadMsg;
            selectPicture();
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mCallback4One = uploadMsg;
            selectPicture();
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mCallback4One = uploadMsg;
            selectPicture();
        }
    };

    private void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);// 设置允许访问文件数据
        webSetting.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSetting.setSupportZoom(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.android.
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode on Lollipop and later lets https pages load some http
            // sub-resources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_remote_webview;
    }

    @Override
    protected void initView() {
        ivLoad = (ImageView) findView(R.id.iv_load);
        AndroidBug5497Workaround.assistActivity(this);
        webView = (WebView) findView(R.id.webview);
        progressBar = (ProgressBar) findView(R.id.pb);
        llLoadErrorContainer = (LinearLayout) findView(R.id.ll_load_error_container);
        titleBar = (SelfTitleBar) findView(R.id.titlebar);
    }

    @Override
    protected void initEvent() {
        webView.setOnLongClickListener(new OnCancelLongClickListener());
        llLoadErrorContainer.setOnClickListener(this);
    }

    @Override
    public void clickRight() {
        // A null value skips JSON parsing, so the title-bar share uses the fields from the
        // launching bundle or from the last page share.
        showShareTab(null);
    }

    @Override
    protected void initData() {
        // Started before the first load; onProgressChanged stops it.
        showLoadAnim();
        // Reloads the page whenever this broadcast arrives; onDestroy unregisters the receiver.
        registerReceiver(pauseReceiver, new IntentFilter("ACTION_CLICK_HOME_PAUSE_PLAY"));

        // Must exist before initWebView attaches the client, because onPageStarted clears it.
        selectPictures = new ArrayList<>();
        initWebView();
        Bundle extras = getIntent().getBundleExtra("bundle");
        if (extras != null) {
            url = extras.getString("url");
            baseUrl = extras.getString("baseUrl");
            // Without an explicit baseUrl, the url up to '?' is used, so 'p/list?page=2' gives
            // 'p/list'.
            if (TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(url)) {
                baseUrl = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
            }
            isShowShare = extras.getBoolean("showShare", false);

            // Share fields come from the bundle only when sharing is on; otherwise they stay null
            // until a page supplies them through the bridge.
            if (isShowShare) {
                shareUrl = extras.getString("shareBase");
                shareTittle = extras.getString("title");
                shareDes = extras.getString("des");
                sharePic = extras.getString("sharePic");
            }
        }
        // The right-hand title action is visible only when sharing was requested.
        tvRight.setVisibility(isShowShare ? View.VISIBLE : View.INVISIBLE);
        Timber.i("RemoteWebPageActivity ----> initData --- > url = " + url + " ----> baseUrl = " + baseUrl);
        webView.loadUrl(url);
    }

    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CLICK_HOME_PAUSE_PLAY"))
                webView.reload();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Calls the page's winReload function on every start, so a return to this screen lets the
        // page refresh itself.
        webView.loadUrl("javascript:winReload()");
    }

    @Override // 设置回退
    public void onBackPressed() {
        // Back first walks the WebView history and only closes the activity at its start.
        if (webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {

        // Unregisters the receiver from initData, then clears the WebView's cache and child views
        // before destroying it.
        unregisterReceiver(pauseReceiver);
        webView.clearCache(true);
        webView.removeAllViews();
        webView.destroy();
        UMShareAPI.get(this).release();
        super.onDestroy();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1004 with data carries the picker's chosen items under
        // 'extra_result_items'.
        if (resultCode == 1004 &&  data != null){//返回选择的照片
            ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            selectPictures.addAll(list);
            Uri[] uris = getUris(list);
            if (mCallback4One != null){
                // The single-URI callback receives only the first picked image.
                mCallback4One.onReceiveValue(uris[0]);
                mCallback4One = null;
            }
            if (mCallback4Arr != null) {
                mCallback4Arr.onReceiveValue(uris);
                mCallback4Arr = null;
            }
        }
        // A result code of 0 (RESULT_CANCELED) answers any pending callback with null, so the
        // page's file input can be used again.
        if (resultCode == 0){//取消选择
            if (mCallback4Arr != null) {
                mCallback4Arr.onReceiveValue(null);
                mCallback4Arr = null;
            }
            if (mCallback4One !=null){
                mCallback4One.onReceiveValue(null);
                mCallback4One = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing uses the same page name here and in onPause, so start and end pair up.
        MobclickAgent.onPageStart("远程h5"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("远程h5");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_load_error_container:
                // Tapping the error view reloads the launch url, not the page that failed.
                webView.loadUrl(url);
                break;
            default:
                break;
        }

    }

    @Override
    @JavascriptInterface
    public void onWebviewClicked(final String tag, final String value) {
        Timber.i("onWebviewClicked---> tag = " + tag + ", value = " + value);
        switch (tag) {
            case "weixin":
            case "friend":
            case "qqzoom":
            case "qq":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareTo(tag, value);
                    }
                });
                break;
            case "shareTopic":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareTab(value);
                    }
                });
                break;
            // Only the value 'play' is rebroadcast as ACTION_CLICK_H5_PLAY; other state values do
            // nothing.
            case "state":
                if ("play".equals(value))
                    sendBroadcast(new Intent("ACTION_CLICK_H5_PLAY"));
                break;
            case "login":
                goLogin(this, RC_LOGIN);
                break;

        }
    }

    @Override
    @JavascriptInterface
    public String passInfo2Webview() {
        // Returns 'userid#token' from spm, or an empty string when logged out or when the current
        // page is not on the server host, so other sites get nothing from this method.
        if (!isLogin() || !isServerPage(currentPageUrl))
            return "";
        String info = spm.get("userid") + "#" + spm.get("token");
        return info;
    }

    /**
     * Compares hosts only, ignoring case; scheme, port and path don't matter, and an empty URL or
     * one without a host gives false.
     */
    private boolean isServerPage(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl))
            return false;
        String pageHost = Uri.parse(pageUrl).getHost();
        String serverHost = Uri.parse(Urls.getServerAddress()).getHost();
        return pageHost != null && pageHost.equalsIgnoreCase(serverHost);
    }


    private void showShareTab(String value) {
        MobclickAgent.onEvent(this, "share_article");
        JSONObject obj = null;
        // Page JSON builds a topic share URL from 'pid' and takes the title and 'picture' from it,
        // with a fixed description string; a null value reuses the stored fields and sharePic.
        if (value != null) {
            obj = JSON.parseObject(value);
            shareUrl = Urls.getServerAddress() + "redirect/topicshare?topicid=" + obj.getString("pid");
            shareTittle = obj.getString("title");
            shareDes = getString(R.string.share_topic_des);
        }
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTittle);
        web.setDescription(shareDes);
        if (obj == null)
            web.setThumb(new UMImage(this, sharePic));
        else
            web.setThumb(new UMImage(this, obj.getString("picture")));

        // Opens the share board with four platforms; a successful share also logs
        // share_article_success.
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(new CustomShareListener(
                        getApplicationContext(),
                        getResources().getString(R.string.recommend_success),
                        getResources().getString(R.string.recommend_failed)) {
                    @Override
                    public void onShareSuccess() {
                        super.onShareSuccess();
                        MobclickAgent.onEvent(RemoteWebPageActivity.this, "share_article_success");
                    }
                }).open(Quicker.getShareBoardConfig());
    }

    private void shareTo(String tag, String value) {
        MobclickAgent.onEvent(this, "share_article");
        // Nothing is shared when there is neither a stored share URL nor page JSON.
        if (TextUtils.isEmpty(shareUrl) && TextUtils.isEmpty(value)) {
            return;
        }
        // Unknown tags keep the QQ default.
        SHARE_MEDIA share_media = SHARE_MEDIA.QQ;
        switch (tag) {
            case "weixin":
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case "friend":
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case "qqzoom":
                share_media = SHARE_MEDIA.QZONE;
                break;
            case "qq":
                share_media = SHARE_MEDIA.QQ;
                break;
        }
        // Page JSON overwrites all four share fields, so later title-bar shares reuse this
        // article.
        if (value != null) {
            JSONObject obj = JSON.parseObject(value);
            shareUrl = Urls.getServerAddress() + "redirect/sharticle?pid=" + obj.getString("pid");
            shareTittle = obj.getString("title");
            shareDes = obj.getString("summary");
            sharePic = obj.getString("picture");
        }

        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTittle);
        web.setDescription(shareDes);
        web.setThumb(new UMImage(getApplicationContext(), sharePic));
        new ShareAction(this).withMedia(web).setPlatform(share_media).setCallback(new CustomShareListener(
                getApplicationContext(),
                getResources().getString(R.string.recommend_success),
                getResources().getString(R.string.recommend_failed)) {
            @Override
            public void onShareSuccess() {
                super.onShareSuccess();
                MobclickAgent.onEvent(RemoteWebPageActivity.this, "share_article_success");
            }
        }).share();

    }


    private void showErrorPage() {
        // Hides the title and the share action along with the WebView, leaving only the tappable
        // error container.
        tvTitle.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.INVISIBLE);
        llLoadErrorContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    private void hideErrorPage() {
        tvTitle.setVisibility(View.VISIBLE);
        // The share action returns only when sharing was requested at launch.
        if (isShowShare)
            tvRight.setVisibility(View.VISIBLE);
        llLoadErrorContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 打开图片选择器，最多选择4张
     */
    private void selectPicture() {
        // The picker is set up through getInstance before each launch: multi-select, no crop, up
        // to 4 images, with 1004 as the request code.
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setCrop(false);
        ImagePicker.getInstance().setSelectLimit(4);
        Intent intent1 = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent1, 1004);

    }
    private Uri[] getUris(ArrayList<ImageItem> selectPictures){
        // One file URI per picked item, in the list's order.
        Uri[] uris = new Uri[selectPictures.size()];
        for( int i = 0; i<selectPictures.size();i++){
            uris[i] = Uri.fromFile(new File(selectPictures.get(i).path));
        }
        return uris;
    }

    private void showLoadAnim(){
        ivLoad.setVisibility(View.VISIBLE);
        ivLoad.setImageResource(R.drawable.web_load_anim);
        animationDrawable = (AnimationDrawable)ivLoad.getDrawable();
        animationDrawable.start();
    }
    private void hideLoadAnim(){
        // Must follow showLoadAnim; setting the drawable to null marks the animation as finished
        // for onProgressChanged.
        animationDrawable.stop();
        ivLoad.setVisibility(View.GONE);
        animationDrawable = null;
    }
}
