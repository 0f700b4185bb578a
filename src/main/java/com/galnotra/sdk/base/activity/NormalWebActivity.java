/*
 * Shows one web page in a WebView inside a notch-aware activity, with a back button and a loading
 * indicator. onCreate reads the orientation, the title-hiding flag and the URL from intent extras,
 * then builds the screen with initView. initView configures the WebView settings, starts loading
 * the URL and installs a WebViewClient. That client shows the progress bar when a page starts and
 * hides it when the page finishes or fails.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnotra.sdk.R;

public class NormalWebActivity extends NotchBaseActivity implements View.OnClickListener{

    public LinearLayout safeLayout;
    public View backButton;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Starts as the intent URL and is updated to each later http or https page the WebView starts
     * loading.
     */
    public String url;
    public String title;
    /**
     * When true, the back button is hidden but still takes up its space in the layout.
     */
    public boolean hideTitle;
    public static final String EXTRA_ORIENTATION = "extra_orientation";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_HIDE_TITLE = "extra_hide_title";

    private void initView(){
        setContentView(R.layout.lilith_sdk_normal_web);
        safeLayout = (LinearLayout) findViewById(R.id.ll_normal_web_safe);
        backButton = findViewById(R.id.ib_normal_back);
        backButton.setOnClickListener(this);
        progressBar = findViewById(R.id.pb_normal_loading);
        webView = findViewById(R.id.wb_normal_web);
        if(hideTitle){
            // INVISIBLE rather than GONE, so the title bar keeps its size with the button hidden.
            backButton.setVisibility(View.INVISIBLE);
        }

        WebSettings webSettings = webView.getSettings();
        // setDatabaseEnabled is called again further down with true, and the later call is the one
        // that holds.
        webSettings.setDatabaseEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);

        webSettings.setAppCachePath(getFilesDir() + "/webcache");
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // File access is turned off, and on Jelly Bean and later file URLs also may not reach
        // other file or web content.
        webSettings.setAllowFileAccess(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDatabasePath(getFilesDir() + "/localstorage");

        // On API levels from Honeycomb up to before Jelly Bean MR1, removes these named JavaScript
        // interfaces from the WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        webView.loadUrl(url);
        initWebViewClient();
        // Hands the safe-area layout and a background color resource to the base class once the
        // view is built.
        super.attachToContainer(safeLayout, R.color.pickerview_bgColor_default);
    }

    public void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String urlData, Bitmap favicon) {
                // Only http and https URLs are recorded, so other schemes don't replace the stored
                // URL.
                if(urlData.startsWith("http")){
                    url = urlData;
                }
                // Each page start resets the bar to 0 and shows it; onPageFinished and
                // onReceivedError hide it again.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(null != intent) {
            // Any orientation constant from ActivityInfo can be passed; without this extra, the
            // activity keeps its default orientation.
            if(intent.hasExtra(EXTRA_ORIENTATION)){
                setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            }

            if(intent.hasExtra(EXTRA_HIDE_TITLE)){
                hideTitle = intent.getBooleanExtra(EXTRA_HIDE_TITLE,false);
            }

            // The URL is required; without it, the activity is finished.
            if(intent.hasExtra(EXTRA_URL)){
                url = intent.getStringExtra(EXTRA_URL);
            }else{
                finish();
            }
            initView();
        }
    }
}
