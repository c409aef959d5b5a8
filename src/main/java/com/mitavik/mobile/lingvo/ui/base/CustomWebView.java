package com.mitavik.mobile.lingvo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that shows HTML text whose relative links resolve against a base URL.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void loadData(String baseUrl, String html) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }
}
