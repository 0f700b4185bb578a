/*
 * Configures a WebView for static HTML and loads markup with a stylesheet link injected. Every
 * constructor applies the same settings; loadHtmlWithCss takes the stylesheet URL from
 * SupportConfig.
 */
package com.teldevo.support.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import support.core.config.SupportConfig;

public class DKWebView extends WebView {
    public DKWebView(Context context) {
        super(context);
        applyDefaultSettings();
    }

    public DKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultSettings();
    }

    public DKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaultSettings();
    }

    private void applyDefaultSettings() {
        // The layout editor preview keeps default settings.
        if (isInEditMode()) return;
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setSupportZoom(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Cached resources are used even when expired; the network only when nothing is cached.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    public void loadHtmlWithCss(String htmlContent) {
        if (TextUtils.isEmpty(htmlContent)) {
            return;
        }

        String linkStyleContent = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + SupportConfig.getInstance().getString("faq_css_url") + "\">";
        // Matches <head> or <head ...> in any case, but not <header>.
        String headOpenTag = "<head(\\s[^>]*)?>";
        // insert the stylesheet link right after the opening head tag (it may have attributes), or first when there is none
        Matcher head = Pattern.compile(headOpenTag, Pattern.CASE_INSENSITIVE).matcher(htmlContent);
        // For <html><head><title> the match ends at 12, so the link goes before <title>; without a
        // head tag it is prepended.
        int position = head.find() ? head.end() : 0;
        StringBuilder sb = new StringBuilder(htmlContent);
        sb.insert(position, linkStyleContent);
        htmlContent = sb.toString();
        loadDataWithBaseURL("https://", htmlContent, "text/html", "UTF-8", null);
    }
}
