/*
 * Hosts the chat page UI as a PageHost, with the activity itself as the PageActivity, and ties the
 * SDK lifecycle to its own. onCreate bails out unless SdkManager reports the SDK is initialized.
 * Otherwise it marks LilithChatInternal active, opens the chat UI from an intent bundle, and
 * starts SdkLifecycle. The matching teardown happens in onPause, but only when finishing, and the
 * active flag is cleared in onDestroy.
 */
package sh.lilith.lilithchat.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import net.neevek.android.lib.paginize.PageActivity;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.base.locale.LocaleHelper;
import sh.lilith.lilithchat.base.page.PageHost;
import sh.lilith.lilithchat.common.log.Logger;
import sh.lilith.lilithchat.ui.chat.ChatUiNavigator;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.sdk.SdkLifecycle;
import sh.lilith.lilithchat.sdk.SdkManager;

public class MainActivity extends BaseActivity implements PageHost {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity resolves against the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public PageActivity getPageActivity() {
        return this;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        // The return skips all setup, but onDestroy still runs after finish() and clears the
        // active flag.
        if (!SdkManager.getInstance().isInitialized()) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.lilithchat_sdk_color_00));
        }

        LilithChatInternal.setActive(true);

        // A null bundle means a fresh launch, so a recreated activity does not navigate to the
        // chat UI a second time.
        if (savedInstanceState == null) {
            ChatUiNavigator.navigate(this,
                    getIntent().getBundleExtra("nav_to_lilith_chat_ui_bundle"))
                    .show(false);
        }

        SdkLifecycle.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(">>>>>>> MainActivity destroyed!");
        LilithChatInternal.setActive(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The SDK lifecycle stops and the message broker is released only on the pause that ends
        // the activity, not on every pause.
        if (isFinishing()) {
            SdkLifecycle.stop();
            ChatMessageBroker.getInstance().release();
        }
    }
}
