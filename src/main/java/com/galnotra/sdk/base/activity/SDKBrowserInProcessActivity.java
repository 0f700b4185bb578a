/*
 * Hosts an SDKBrowser inside an activity. onCreate applies an optional orientation extra, inflates
 * the browser layout, then passes in a title and URL, taken from the launching intent on first
 * start or from the saved state after recreation. onSaveInstanceState writes the browser's current
 * URL and title under the same keys applyBundle reads, so a recreated activity reopens the page it
 * last showed. Back presses go to the browser first, while the back button finishes the activity
 * outright.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SDKBrowser;
import com.galnotra.sdk.common.util.LLog;

public class SDKBrowserInProcessActivity extends NotchBaseActivity implements View.OnClickListener {
    public static final String TAG = "SDKBrowserInProcessActivity"; //NON-NLS
    public static final String EXTRA_URL = "extra_url"; //NON-NLS
    public static final String EXTRA_TITLE = "extra_title"; //NON-NLS
    public static final String EXTRA_ORIENTATION = "extra_orientation";   //NON-NLS

    public FrameLayout webSafeContainer;
    public SDKBrowser sdkBrowser;
    public View backButton;

    /**
     * Must run after initContentView, because it needs sdkBrowser; a bundle without a key passes
     * null to the matching setter.
     */
    private void applyBundle(Bundle bundle) {
        if (null != bundle && null != sdkBrowser) {
            String title = bundle.getString(EXTRA_TITLE);
            sdkBrowser.setTitle(title);
            String url = bundle.getString(EXTRA_URL);
            sdkBrowser.setUrl(url);
        } else {
            LLog.e(TAG, "bundle or mSDKBrowser is null");
        }
    }
    private void initContentView(){
        LayoutInflater layoutInflater = getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.lilith_sdk_browser, null);
        webSafeContainer = contentView.findViewById(R.id.ll_common_web_safe);
        super.attachToContainer(webSafeContainer, R.color.lilith_sdk_common_browser_title_bar);
        // The browser receives the inflated view before it becomes the content view.
        sdkBrowser = new SDKBrowser(this, contentView);
        setContentView(contentView);
    }

    @Override
    public void onBackPressed() {
        if (sdkBrowser != null) {
            // True means the browser consumed the press; only false falls through to the default,
            // which closes the activity. With no browser, the press does nothing.
            boolean hasHandled = sdkBrowser.handleBackPress();
            if (!hasHandled) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Returns before any layout is built, so the content view, sdkBrowser and backButton stay
        // unset.
        if (null == intent) {
            return;
        }
        if (intent.hasExtra(EXTRA_ORIENTATION)) {
            // The -1 default is the platform's unspecified orientation.
            setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, -1));
        }
        initContentView();
        // The saved state is preferred when present, since it holds the URL and title of the page
        // last shown rather than the ones first requested.
        applyBundle((null == savedInstanceState ? intent.getExtras() : savedInstanceState));

        // Looked up only after setContentView, so the view can be found.
        backButton = findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        sdkBrowser.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != sdkBrowser) {
            // The keys match those applyBundle reads on recreation.
            outState.putString(EXTRA_URL, sdkBrowser.getUrl());
            outState.putString(EXTRA_TITLE, sdkBrowser.getTitle());
        }
    }
}
