/*
 * Callback taking a type and a value string, with its method annotated for calls from WebView
 * JavaScript.
 */
package com.drabenia.etang.interfaces;

import android.webkit.JavascriptInterface;


public interface OnWebviewClickListener {
    @JavascriptInterface
    void onWebviewClicked(String type, String value);
}
