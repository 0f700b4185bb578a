/*
 * Exercises the SDK's shared screens and helpers under Robolectric: notch handling, the version
 * base, web pages, network diagnosis, phone binding with region choice, real-name checks,
 * broadcast receivers and two key-value caches. Most tests start a GameHost whose test server
 * listens on a local port, and url() builds addresses for that port. Tests that need no host leave
 * the field null, which tearDown allows for. Screens come from buildActivity(...).setup(), are
 * driven by setting fields and clicking, and asynchronous outcomes are awaited with GameHost.await
 * on a condition.
 */
package com.galnotra.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.activity.NormalWebActivity;
import com.galnotra.sdk.base.activity.NotchBaseActivity;
import com.galnotra.sdk.base.activity.PhoneAssociateActivity;
import com.galnotra.sdk.base.activity.RegionSelectActivity;
import com.galnotra.sdk.base.activity.SDKBrowserInProcessActivity;
import com.galnotra.sdk.base.activity.UILessDomesticIdentifyActivity;
import com.galnotra.sdk.base.activity.VersionActivity;
import com.galnotra.sdk.base.cache.ParkFileCache;
import com.galnotra.sdk.base.cache.ParkSpCache;
import com.galnotra.sdk.base.receiver.MultipleReferralReceiver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.GameHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    /**
     * An id accepted by the real-name check; the invalid id in the refusal test differs from it
     * only in the last character.
     */
    private static final String VALID_ID = "11010519491231002X";
    /**
     * Robolectric's application for this test, used for strings, system services and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private GameHost host;

    @After
    public void tearDown() {
        // Null in the receiver and cache tests, which never start a host.
        if (host != null) {
            host.stop();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + host.server.getPort() + path;
    }

    /** a window whose display has a 280 x 90 cutout at the top */
    private static void dispatchCutout(Activity activity) {
        // A top inset of 90 and a bounding rect from x 400 to 680 make the cutout 680 - 400 = 280
        // wide and 90 tall, which are the margin and cover width the notch test expects.
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 90, 0, 0), null, new Rect(400, 0, 680, 90), null, null);
        // Dispatched on the decor view, so the activity's inset handling receives it as it would
        // from a real window.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
    }

    private static int topMargin(View view) {
        // Assumes margin layout params; a view with plain ViewGroup.LayoutParams would throw
        // ClassCastException here.
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
    }

    // ---- notch bases, version screen, web pages

    @Test
    public void notchBasesMoveTheContainerOutOfTheCutout() throws Exception {
        host = new GameHost(true);
        NormalWebActivity page = Robolectric.buildActivity(NormalWebActivity.class,
                new Intent(app, NormalWebActivity.class).putExtra(NormalWebActivity.EXTRA_URL, url("/"))).setup().get();
        // Before any insets arrive, the safe layout has no top margin.
        assertEquals(0, topMargin(page.safeLayout));
        dispatchCutout(page);
        // The cutout's 90-pixel top inset becomes the top margin.
        assertEquals(90, topMargin(page.safeLayout));
        FrameLayout content = page.findViewById(android.R.id.content);
        // The last child of the content frame is the cover view added over the cutout, sized to
        // the cutout's 280-pixel width.
        View cover = content.getChildAt(content.getChildCount() - 1);
        assertTrue(cover instanceof NotchBaseActivity.NotchBaseView);
        assertEquals(280, cover.getLayoutParams().width);

        VersionActivity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // A container built by the test is attached, so the margin check covers attachToContainer
        // on a view the screen did not inflate itself.
        LinearLayout container = new LinearLayout(screen);
        screen.setContentView(container);
        screen.attachToContainer(container, R.color.lilith_sdk_common_background);
        dispatchCutout(screen);
        assertEquals(90, topMargin(container));
        // the module is there and its setting on; Line's module is there, its setting off
        assertTrue(screen.isLoginTypeEnabled(LoginType.TYPE_GOOGLE_LOGIN));
        assertFalse(screen.isLoginTypeEnabled(LoginType.TYPE_LINE_LOGIN));
    }

    @Test
    public void versionScreenHidesTheBrandWhenTheGameAsks() throws Exception {
        // The hide-logo setting is passed to the host as a name/value pair.
        host = new GameHost(false, "lilith_sdk_hide_logo", "true");
        VersionActivity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
        LinearLayout container = new LinearLayout(screen);
        // The logo and title carry the ids the base looks up, so attachToContainer finds them
        // inside the given container.
        ImageView logo = new ImageView(screen);
        logo.setId(R.id.iv_lilith_logo);
        TextView title = new TextView(screen);
        title.setId(R.id.tv_domestic_bind_bindphone_title);
        title.setText("示例绑定手机");
        container.addView(logo);
        container.addView(title);
        screen.setContentView(container);
        screen.attachToContainer(container, R.color.lilith_sdk_common_background);
        // With the setting on, the logo goes GONE and the title text is replaced by the shorter
        // text asserted below.
        assertEquals(View.GONE, logo.getVisibility());
        assertEquals("绑定手机", title.getText().toString());
    }

    @Test
    public void webPagesLoadTheirUrlAndGoBackInTheBrowserThenClose() throws Exception {
        host = new GameHost(false);
        NormalWebActivity page = Robolectric.buildActivity(NormalWebActivity.class, new Intent(app, NormalWebActivity.class)
                .putExtra(NormalWebActivity.EXTRA_URL, url("/a")).putExtra(NormalWebActivity.EXTRA_HIDE_TITLE, true)).setup().get();
        // With EXTRA_HIDE_TITLE true, the back button is INVISIBLE, so it keeps its space, rather
        // than GONE.
        assertEquals(url("/a"), shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, page.backButton.getVisibility());

        SDKBrowserInProcessActivity browser = Robolectric.buildActivity(SDKBrowserInProcessActivity.class,
                new Intent(app, SDKBrowserInProcessActivity.class).putExtra(SDKBrowserInProcessActivity.EXTRA_URL, url("/a"))
                        .putExtra(SDKBrowserInProcessActivity.EXTRA_TITLE, "Help")).setup().get();
        WebView web = browser.findViewById(R.id.browser_web);
        assertEquals(url("/a"), shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", ((TextView) browser.findViewById(R.id.browser_title)).getText().toString());
        // Two history entries give the web view one page to go back to.
        shadowOf(web).pushEntryToHistory(url("/a"));
        shadowOf(web).pushEntryToHistory(url("/b"));
        // The first press goes back once in the web view and keeps the screen open; after that
        // nothing is left to go back to, so the second press finishes it.
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    // ---- network diagnosis

    @Test
    public void networkDiagnosisProbesTheHostsUploadsAndShowsTheOrderNumber() throws Exception {
        host = new GameHost(false);
        // The config for rule sdk_latest lists only the test server's own address, so the probe
        // should find that host reachable.
        host.server.putDiagnoseConfig("sdk_latest", "{\"hosts\":[\"127.0.0.1:" + host.server.getPort() + "\"]}");
        final NetworkDiagnoseActivity screen = Robolectric.buildActivity(NetworkDiagnoseActivity.class).setup().get();
        screen.diagnoseButton.performClick();
        // Diagnosis finishes asynchronously, and success is marked by successLayout becoming
        // visible.
        GameHost.await(() -> screen.successLayout.getVisibility() == View.VISIBLE);
        // The last report uploaded to the test server, read as a map of its fields.
        Map<String, String> report = host.server.lastDiagnoseReport();
        assertEquals("sdk_latest", report.get("rule_id"));
        assertTrue(report.get("result"), report.get("result").contains("\"reachable\":true"));
        // The order number from the uploaded report must appear in the serial number text.
        assertTrue(screen.serialNumberText.getText().toString().contains(report.get("order_no")));
        assertEquals(100, screen.progressBar.getProgress());
        // A long press copies the order number to the clipboard, and the lines below check it.
        screen.serialNumberText.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(report.get("order_no"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aDiagnosisCodeWithoutConfigIsNotFound() throws Exception {
        host = new GameHost(false);
        NetworkDiagnoseActivity screen = Robolectric.buildActivity(NetworkDiagnoseActivity.class).setup().get();
        // The server has no diagnosis config for this code, so submitting brings the not-found
        // dialog.
        screen.numberInput.setText("4711");
        screen.submitButton.performClick();
        GameHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.lilith_sdk_diagnose_pass_notfound), shadowOf(dialog).getMessage().toString());
    }

    // ---- phone binding and region choice

    @Test
    public void phoneBindingInAChosenRegionTellsTheGameAndCloses() throws Exception {
        host = new GameHost(false);
        host.loginByPhone("13900139000");
        PhoneAssociateActivity screen = Robolectric.buildActivity(PhoneAssociateActivity.class).setup().get();
        // The region code starts at +86.
        assertEquals("+86", screen.phoneCodeText.getText().toString());
        screen.phoneCodeLayout.performClick();
        // Tapping the code starts RegionSelectActivity for a result, and that intent is reused to
        // build the region screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        RegionSelectActivity regions = Robolectric.buildActivity(RegionSelectActivity.class, pick).setup().get();
        // Finds HK by its country code rather than a fixed index, so a reordered list still works;
        // if HK is absent, get throws IndexOutOfBoundsException.
        int hongKong = 0;
        while (!"HK".equals(regions.regionList.get(hongKong).country)) {
            hongKong++;
        }
        // Item click with both the position and the id set to the found index.
        regions.regionListView.performItemClick(null, hongKong, hongKong);
        assertTrue(regions.isFinishing());
        // The region screen's result is handed back to the phone screen, which turns +86 into
        // +852.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        assertEquals("+852", screen.phoneCodeText.getText().toString());

        screen.phoneEditText.setText("13800138000");
        screen.acquireCodeButton.performClick();
        // The code button is disabled right after the click.
        assertFalse(screen.acquireCodeButton.isEnabled());
        // The server keys codes by region digits and number joined with a dash, so 852 and
        // 13800138000 give 852-13800138000.
        GameHost.await(() -> host.server.lastCode("852-13800138000") != null);
        screen.authCodeEditText.setText(host.server.lastCode("852-13800138000"));
        screen.protocolWidget.setChecked(true);
        screen.submitButton.performClick();
        GameHost.await(() -> phoneBound() != null);
        // The bound number in broadcast 17 uses the same dash form.
        assertEquals("852-13800138000", phoneBound().getStringExtra("phone_num"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Null until a broadcast of type 17 has been sent.
     */
    private static Intent phoneBound() {
        return GameHost.broadcast(17);
    }

    @Test
    public void aWrongCodeOrAPhoneOfAnotherAccountShowTheirMessages() throws Exception {
        host = new GameHost(false);
        // After these two logins, 13800138001 belongs to another account than the one from the
        // second login.
        host.loginByPhone("13800138001");
        host.loginByPhone("13900139003");
        PhoneAssociateActivity screen = Robolectric.buildActivity(PhoneAssociateActivity.class).setup().get();
        // No code was requested for this number, so the entered code gets the wrong-code toast.
        screen.phoneEditText.setText("13800138009");
        screen.authCodeEditText.setText("000000");
        screen.protocolWidget.setChecked(true);
        screen.submitButton.performClick();
        GameHost.await(() -> app.getString(R.string.lilith_sdk_err_code_not_correct).equals(ShadowToast.getTextOfLatestToast()));
        // Next the number of the other account is tried; the one-second idle separates the second
        // click from the first.
        screen.phoneEditText.setText("13800138001");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.submitButton.performClick();
        GameHost.await(() -> app.getString(R.string.lilith_sdk_err_phone_action_registered).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void phoneBindingWaitsForAValidPhoneAndTheTickedBox() throws Exception {
        host = new GameHost(false);
        PhoneAssociateActivity screen = Robolectric.buildActivity(PhoneAssociateActivity.class).setup().get();
        // Five digits is not a valid phone number, so both buttons stay disabled even with a code
        // entered and the box ticked.
        screen.phoneEditText.setText("12345");
        screen.authCodeEditText.setText("123456");
        screen.protocolWidget.setChecked(true);
        assertFalse(screen.acquireCodeButton.isEnabled());
        assertFalse(screen.submitButton.isEnabled());
        // An 11-digit number enables submit as soon as the field changes.
        screen.phoneEditText.setText("13800138000");
        assertTrue(screen.submitButton.isEnabled());
        // Unticking the box disables submit again, so the number and the box are both checked on
        // each change.
        screen.protocolWidget.setChecked(false);
        assertFalse(screen.submitButton.isEnabled());
    }

    // ---- mainland real name

    @Test
    public void realNameIsSentAndTheScreenClosesOnSuccess() throws Exception {
        host = new GameHost(false);
        host.loginByPhone("13900139001");
        final UILessDomesticIdentifyActivity screen = Robolectric.buildActivity(UILessDomesticIdentifyActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.name_text)).setText("张三");
        ((EditText) screen.findViewById(R.id.id_text)).setText(VALID_ID);
        // Success closes the screen, so waiting on isFinishing also waits out the server call.
        screen.findViewById(R.id.submit_btn).performClick();
        GameHost.await(screen::isFinishing);
        assertEquals(app.getString(R.string.lilith_sdk_domestic_identify_success), ShadowToast.getTextOfLatestToast());
        // Manager 0 is cast to UserManager, and its current user must now be marked identified.
        assertTrue(((UserManager) SDKRuntime.getInstance().getManager(0)).getUser().userInfo.isIdentified());
    }

    @Test
    public void realNameRefusesAnInvalidNameOrId() throws Exception {
        host = new GameHost(false);
        UILessDomesticIdentifyActivity screen = Robolectric.buildActivity(UILessDomesticIdentifyActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.name_text);
        EditText id = screen.findViewById(R.id.id_text);
        // A name in Latin letters is refused with the name error even though the id is valid.
        name.setText("Zhang San");
        id.setText(VALID_ID);
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.lilith_sdk_domestic_err_name_number), ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        // This id differs from VALID_ID only in its last character and is refused with the id
        // error; the idle before the click separates it from the first one.
        id.setText("110105194912310021");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals(app.getString(R.string.lilith_sdk_domestic_err_id_number), ShadowToast.getTextOfLatestToast());
        assertTrue(name.isActivated());
        assertFalse(id.isActivated());
    }

    // ---- receivers

    public static class OtherReferrerReceiver extends BroadcastReceiver {
        /**
         * Static because the system creates the receiver instance; it keeps the last intent
         * received, and that value lasts across tests.
         */
        static Intent received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    @Test
    public void anInstallReferrerReachesTheOtherReceiversOfTheGame() {
        // Registers OtherReferrerReceiver, in the game's own package, as another receiver for the
        // install-referrer action.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = app.getPackageName();
        other.activityInfo.name = OtherReferrerReceiver.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MultipleReferralReceiver.ACTION_INSTALL_REFERRER), other);
        Intent referrer = new Intent(MultipleReferralReceiver.ACTION_INSTALL_REFERRER).putExtra("referrer", "utm_source=store");
        // The broadcast goes to MultipleReferralReceiver, which should pass it on to the other
        // receivers; idling runs the delivery.
        app.sendBroadcast(referrer);
        ShadowLooper.idleMainLooper();
        assertNotNull(OtherReferrerReceiver.received);
        assertEquals("utm_source=store", OtherReferrerReceiver.received.getStringExtra("referrer"));
    }

    @Test
    public void theRunningSdkTellsItsObserversOfNetworkChanges() throws Exception {
        host = new GameHost(false);
        final List<Object[]> heard = new ArrayList<>();
        // Only network-change updates are kept, each with its argument array.
        SDKRuntime.getInstance().addObserver(new SDKObserver() {
            @Override
            protected void onUpdate(int mask, Object[] arg) {
                if (mask == MASK_NETWORK_CHANGED) {
                    heard.add(arg);
                }
            }
        });
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network active before the change, expected as the first argument of the update.
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        NetworkInfo none = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.DISCONNECTED);
        // A disconnected Wi-Fi network becomes active, then the connectivity broadcast is sent so
        // the SDK notices the change.
        shadowOf(connectivity).setActiveNetworkInfo(none);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Exactly one update is expected, with the old and new network info as arguments 0 and 1.
        assertEquals(1, heard.size());
        assertEquals(before, heard.get(0)[0]);
        assertEquals(none, heard.get(0)[1]);
    }

    @Test
    public void cachesKeepEachValueAsSavedInTheirOwnStore() throws Exception {
        // mkdirs returns false if the directory already exists, so this relies on a fresh cache
        // directory for each test.
        File dir = new File(app.getCacheDir(), "park");
        assertTrue(dir.mkdirs());
        ParkFileCache files = new ParkFileCache(app, dir.getAbsolutePath());
        // Text with an empty line between two lines must come back unchanged from the file cache.
        assertTrue(files.saveObjectForKey("terms", "first line\n\nlast line"));
        assertEquals("first line\n\nlast line", files.getObjectForKey("terms", ""));

        // Two stores with different names; the same key saved in each must not overwrite the
        // other.
        ParkSpCache first = new ParkSpCache(app, "park_first");
        ParkSpCache second = new ParkSpCache(app, "park_second");
        assertTrue(first.saveObjectForKey("name", "one"));
        assertTrue(second.saveObjectForKey("name", "two"));
        assertEquals("one", first.getObjectForKey("name", ""));
        // A missing key returns the default passed in, here null, and the explicit type argument
        // fixes the generic return to String.
        assertNull(second.<String>getObjectForKey("missing", null));
    }
}
