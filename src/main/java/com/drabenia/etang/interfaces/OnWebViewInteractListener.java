/*
 * Both methods are annotated so a WebView can expose them to page JavaScript.
 */
package com.drabenia.etang.interfaces;

import android.webkit.JavascriptInterface;

public interface OnWebViewInteractListener {
    @JavascriptInterface
    void onWebviewClicked(String pageName, String params);

    @JavascriptInterface
    String passInfo2Webview();
}
