/*
 * Wraps the WebView and the title TextView found in the given root view. The constructor turns on
 * JavaScript and DOM storage and installs both clients, and setUrl loads pages. The title bar
 * shows the title passed to setTitle or, while none is set, each page's own title as it arrives.
 * handleBackPress walks the WebView's history, and release tears the view down, so release is the
 * last call on an instance.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * The SDK's in-process browser over the views of lilith_sdk_browser: the pages open in its WebView, its title
 * bar shows the title it is given, else the page's.
 */
public class SDKBrowser {
    private final WebView webView;
    private final TextView titleView;
    private String title;

    public SDKBrowser(Activity activity, View root) {
        webView = (WebView) root.findViewById(R.id.browser_web);
        titleView = (TextView) root.findViewById(R.id.browser_title);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title from setTitle wins, even one set after the page loads; setting null or
                // an empty title lets the next page title show again.
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public String getTitle() {
        // Reads the text on screen, so this is the page's title whenever setTitle gave none.
        return titleView.getText().toString();
    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }

    /** goes back a page; false when there is none */
    public boolean handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void release() {
        // Loading stops and the view leaves its parent before destroy, so the layout never holds a
        // destroyed WebView.
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
