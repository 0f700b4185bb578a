/*
 * Drives the overseas login screens under Robolectric against a GameHost and its test server,
 * checking what each screen shows, which screen it starts, which broadcasts reach the game and
 * whether it closes. Each test builds its own GameHost first, and tearDown stops it. Screens come
 * from Robolectric.buildActivity(...).setup() and are driven by setting text fields and clicking
 * views. Asynchronous outcomes such as server replies, toasts and broadcasts are waited for
 * through GameHost.await, which polls a condition. Broadcast type 3 carries the logged-in uid and
 * login_type, and type 2 follows a confirmed quit.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Process;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity;
import com.galnotra.sdk.abroad.activity.AbroadSchemeActivity;
import com.galnotra.sdk.abroad.activity.FindPassByEmailActivity;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.abroad.activity.RegisterActivity;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.abroad.widget.ProtocolWidget;
import com.galnotra.sdk.ServiceInvoker;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.DividerLinearLayout;
import com.galnotra.sdk.withoutui.GameHost;
import com.galnotra.sdk.withoutui.LLHAccount;
import com.galnotra.sdk.withoutui.abroad.bean.EmailLoginParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AbroadScreensTest {
    /**
     * Created anew by each test, because the constructor arguments differ between tests: a flag,
     * optionally followed by setting name/value pairs.
     */
    private GameHost host;

    @After
    public void tearDown() {
        // There is no null check because every test here assigns host on its first line; a new
        // test must do the same or this throws NullPointerException.
        host.stop();
    }

    // ---- helpers

    private static Intent broadcast(int type) {
        // Tests read a null result as "not sent yet", as in assertNull(broadcast(3)) after the
        // guest login is refused.
        return GameHost.broadcast(type);
    }

    private static void awaitBroadcast(int type) throws Exception {
        // Polls until a broadcast of that type is recorded, so the broadcast(type) reads that
        // follow see it.
        GameHost.awaitBroadcast(type);
    }

    /**
     * Compares against the string resource in the test application's current locale; if an older
     * toast with the same text is still the latest, the wait ends at once.
     */
    private static void awaitToast(final int stringId) throws Exception {
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** a tap that comes long enough after the last one */
    private static void tap(View view) {
        // Advancing the main looper clock by a second runs whatever the previous tap posted and
        // places this click a second later in virtual time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static Intent started(Activity activity) {
        // Robolectric pops the entry, so each call returns the next start or null, and a second
        // call never sees the same start again.
        return shadowOf(activity).getNextStartedActivity();
    }

    private LoginActivity loginScreen() {
        // setup() drives the activity through create, start, resume and visible, so its buttons
        // exist when the test reads them.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Index 0 is the first child of buttonGroup; higher indices count inside the nested row at
     * child 1, so index 3 gives nested child 2. With every login type on, 0..3 are the four
     * buttons listed in the failing-login test.
     */
    private static View loginButton(LoginActivity screen, int index) {
        ViewGroup group = screen.buttonGroup;
        if (index == 0) {
            return group.getChildAt(0);
        }
        return ((ViewGroup) group.getChildAt(1)).getChildAt(index - 1);
    }

    /**
     * The same loginOrRegister call creates the account on first use and logs in later, so the
     * reset test can use it both to create the account and to prove the new password works; it
     * returns the user handed to the callback.
     */
    private User registerByEmail(String email, String password) throws Exception {
        GameHost.Login login = new GameHost.Login();
        LLHAccount.getInstance().loginOrRegister(host.activity, new EmailLoginParams(email, null, password, false), login);
        GameHost.await(login);
        return login.user;
    }

    // ---- auto login

    @Test
    public void autoLoginWithTheCachedUserBroadcastsTheLogin() throws Exception {
        // A first email login leaves a user behind for the auto-login screen to reuse.
        host = new GameHost(true);
        GameHost.Login login = new GameHost.Login();
        LLHAccount.getInstance().loginOrRegister(host.activity, new EmailLoginParams("auto@example.com", null, "secret1", false), login);
        GameHost.await(login);

        AbroadAutoLoginActivity screen = Robolectric.buildActivity(AbroadAutoLoginActivity.class).setup().get();
        // Auto login finishes asynchronously, so the test waits for the login broadcast before
        // reading it.
        awaitBroadcast(3);
        // The broadcast uid must equal the earlier login's uid, which shows the stored account was
        // reused and not a new one made.
        assertEquals(login.user.getAppUid(), broadcast(3).getLongExtra("uid", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoLoginWithoutAUserOpensTheLoginScreen() throws Exception {
        host = new GameHost(true);
        // With no prior login, the screen starts LoginActivity and closes itself.
        AbroadAutoLoginActivity screen = Robolectric.buildActivity(AbroadAutoLoginActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    // ---- the login screen

    @Test
    public void guestLoginNeedsTheTermsThenBroadcastsAndClosesTheScreens() throws Exception {
        host = new GameHost(true);
        LoginActivity screen = loginScreen();
        // Child 0 is read through the helper and its label checked, which catches a change in
        // button order.
        CommonLoginButton guest = (CommonLoginButton) loginButton(screen, 0);
        assertEquals("Guest", guest.textView.getText().toString());

        // With the terms box unticked, the tap only shows the terms toast and sends no login
        // broadcast.
        tap(guest);
        awaitToast(R.string.lilith_sdk_abroad_err_protocol_unchecked);
        assertNull(broadcast(3));

        // Ticking the box in code, without a tap on it, is enough for the next guest tap to go
        // through.
        screen.protocolWidget.setChecked(true);
        tap(guest);
        awaitBroadcast(3);
        // The login type travels as a serializable extra and must be the quick-login type.
        assertEquals(LoginType.TYPE_QUICK_LOGIN, broadcast(3).getSerializableExtra("login_type"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLoginTypeTurnedOffHasNoButton() throws Exception {
        // The pairs after the flag are setting names and values; these turn two login types off.
        host = new GameHost(true, "lilith_sdk_enable_type_facebook_login", "false",
                "lilith_sdk_enable_type_lilith_login", "false");
        LoginActivity screen = loginScreen();
        // guest, then Google and Google Play Games in the nested row
        assertEquals(2, screen.buttonGroup.getChildCount());
        // The second child is the divider row with the remaining third-party buttons; with one
        // type off it holds two.
        assertTrue(screen.buttonGroup.getChildAt(1) instanceof DividerLinearLayout);
        assertEquals(2, ((ViewGroup) screen.buttonGroup.getChildAt(1)).getChildCount());
        // The account login button is a separate view, and it is hidden with GONE rather than
        // removed.
        assertEquals(View.GONE, screen.lilithLoginButton.getVisibility());
    }

    @Test
    public void aFailedLoginShowsItsErrorForEachButton() throws Exception {
        host = new GameHost(true);
        LoginActivity screen = loginScreen();
        screen.protocolWidget.setChecked(true);
        // With the server stopped, every login request fails, so each of the four buttons should
        // end in an error dialog.
        host.server.stop();
        // guest, Facebook, Google, Google Play Games
        for (int i = 0; i < 4; i++) {
            // The previous dialog is kept so the wait below can tell a new dialog from the one
            // left by the last button.
            final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            tap(loginButton(screen, i));
            GameHost.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != before;
                }
            });
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Request failed"));
        }
        // None of the four failures may send a login broadcast.
        assertNull(broadcast(3));
    }

    @Test
    public void lilithAccountButtonOpensTheLoginPage() throws Exception {
        host = new GameHost(true);
        LoginActivity screen = loginScreen();
        screen.protocolWidget.setChecked(true);
        tap(screen.lilithLoginButton);
        Intent intent = started(screen);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The default of true makes the assertion fail if the extra is missing, so the page must
        // be told explicitly not to show registration.
        assertFalse(intent.getBooleanExtra("show_register", true));
    }

    @Test
    public void backAsksToQuitThenBroadcastsQuitAndEnds() throws Exception {
        host = new GameHost(true);
        LoginActivity screen = loginScreen();
        // Back opens a confirmation dialog, and its positive button confirms the quit.
        screen.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the click's posted work sends the quit broadcast of type 2.
        ShadowLooper.idleMainLooper();
        assertNotNull(broadcast(2));
        // Idling 300 ms of virtual time runs the delayed kill; ShadowProcess records the kill
        // without ending the test JVM.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // ---- the Lilith account page

    @Test
    public void registerThenLogInWithTheAccount() throws Exception {
        host = new GameHost(true);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Register and login share this page, and the id and password fields feed both buttons.
        screen.playerIdInput.setText("player01");
        screen.passwordInput.setText("secret1");
        tap(screen.registerButton);
        awaitBroadcast(3);
        // Kept so it can be compared with the uid of the later login on the same account.
        long uid = broadcast(3).getLongExtra("uid", 0);
        // the uid and token go to the game's own package only
        assertEquals(screen.getPackageName(), broadcast(3).getPackage());
        assertTrue(screen.isFinishing());

        // a later page suggests the account, and logs in with it
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("player01", again.playerIdInput.getText().toString());
        again.passwordInput.setText("secret1");
        // Clearing the recorded broadcasts makes awaitBroadcast(3) wait for the new login, instead
        // of returning at once on the registration's broadcast.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        tap(again.loginButton);
        awaitBroadcast(3);
        // An equal uid shows that the login reached the account registered above.
        assertEquals(uid, broadcast(3).getLongExtra("uid", 0));
    }

    @Test
    public void aTakenIdAndAWrongPasswordShowTheirErrors() throws Exception {
        host = new GameHost(true);
        // A first page registers player02, so the second page's registration of the same id is
        // refused.
        RegisterActivity first = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        first.playerIdInput.setText("player02");
        first.passwordInput.setText("secret1");
        tap(first.registerButton);
        awaitBroadcast(3);

        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.playerIdInput.setText("player02");
        screen.passwordInput.setText("secret1");
        tap(screen.registerButton);
        awaitToast(R.string.lilith_sdk_abroad_err_user_registered);

        // The same page now tries the login button with a wrong password for the existing id.
        screen.passwordInput.setText("wrong12");
        tap(screen.loginButton);
        awaitToast(R.string.lilith_sdk_abroad_err_verify_login);
        // Both errors appear only as toasts: no dialog shows and the page stays open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void showPasswordTogglesTheMask() throws Exception {
        host = new GameHost(true);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.passwordInput.setText("secret1");
        // The first tap clears the transformation method so the text shows in plain; the second
        // puts a PasswordTransformationMethod back.
        tap(screen.showPasswordButton);
        assertNull(screen.passwordInput.getTransformationMethod());
        tap(screen.showPasswordButton);
        assertTrue(screen.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    // ---- finding the password by email

    @Test
    public void resetThePasswordWithTheMailedCode() throws Exception {
        host = new GameHost(true);
        String email = "reset@example.com";
        registerByEmail(email, "secret1");
        // The account_name extra pre-fills the page's email field, as the assertion below checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPassByEmailActivity.class).putExtra("account_name", email);
        FindPassByEmailActivity screen = Robolectric.buildActivity(FindPassByEmailActivity.class, intent).setup().get();
        assertEquals(email, screen.emailText.getText().toString());

        screen.verifyWidget.acquireButton.performClick();
        // Waits both for a code stored on the server for this address and for the button's resend
        // text, so the request has finished on the page as well.
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.lastCode("reset@example.com") != null && screen.verifyWidget.acquireButton.getText().toString().endsWith("to resend");
            }
        });
        // The code is read back from the test server, the way the mailed message would carry it.
        screen.verifyWidget.verifyCodeEdit.setText(host.server.lastCode(email));
        screen.passwordEdit.setText("newpass1");
        tap(screen.confirmButton);
        awaitToast(R.string.lilith_sdk_abroad_notice_reset_pass_success);
        // Two seconds of virtual time run the work posted after the success toast, which includes
        // setting the result.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A non-null user from logging in with the new password shows the reset reached the
        // server.
        assertNotNull(registerByEmail(email, "newpass1"));
    }

    @Test
    public void aWrongCodeShowsItsError() throws Exception {
        host = new GameHost(true);
        registerByEmail("wrongcode@example.com", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindPassByEmailActivity.class)
                .putExtra("account_name", "wrongcode@example.com");
        FindPassByEmailActivity screen = Robolectric.buildActivity(FindPassByEmailActivity.class, intent).setup().get();
        // No code was requested for this page, so the entered code is rejected with the
        // verify-code toast.
        screen.verifyWidget.verifyCodeEdit.setText("000000");
        screen.passwordEdit.setText("newpass1");
        tap(screen.confirmButton);
        awaitToast(R.string.lilith_sdk_abroad_err_verify_code);
        assertFalse(screen.isFinishing());
    }

    // ---- the terms

    @Test
    public void plainTermsShowTheTextWithABackButton() throws Exception {
        host = new GameHost(true);
        ProtocolActivity screen = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        // With no protocol_style extra, the text loads asynchronously, so the test waits for its
        // first words.
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.contentView.getText().toString().startsWith("User Agreement");
            }
        });
        // In this style the accept/decline group is hidden and only the left button, which closes
        // the page, is shown.
        assertEquals(View.GONE, screen.buttonGroup.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_left).getVisibility());
        screen.findViewById(R.id.btn_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void termsWithButtonsAcceptOrDeclineAndQuit() throws Exception {
        host = new GameHost(true);
        // protocol_style 1 selects the style with accept and decline buttons; the same intent
        // builds both screens below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class).putExtra("protocol_style", 1);
        ProtocolActivity accepted = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        // Accepting gives RESULT_OK to the caller.
        accepted.confirmButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());

        ProtocolActivity declined = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        // Declining opens confirmDialog; its negative button is the quit choice, which sends
        // broadcast type 2 and finishes the screen.
        declined.cancelButton.performClick();
        declined.confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(broadcast(2));
        assertTrue(declined.isFinishing());
    }

    @Test
    public void theBackKeyOnTermsWithButtonsAsksAndThenStays() throws Exception {
        host = new GameHost(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class).putExtra("protocol_style", 1);
        ProtocolActivity screen = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        // The first back press shows the dialog; the second closes it and sets the field to null,
        // and the screen stays open.
        screen.onBackPressed();
        assertTrue(screen.confirmDialog.isShowing());
        screen.onBackPressed();
        assertNull(screen.confirmDialog);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theLinkOfTheTermsBoxOpensTheTerms() throws Exception {
        host = new GameHost(true);
        LoginActivity screen = loginScreen();
        ProtocolWidget widget = screen.protocolWidget;
        // The terms text is a Spanned with a ProtocolSpan on the link; calling its onClick
        // directly triggers the link as a tap would.
        android.text.Spanned text = (android.text.Spanned) widget.protocolText.getText();
        text.getSpans(0, text.length(), ProtocolWidget.ProtocolSpan.class)[0].onClick(widget.protocolText);
        Intent intent = started(screen);
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing extra fail; the box opens the terms in style 0, not the
        // button style 1.
        assertEquals(0, intent.getIntExtra("protocol_style", -1));
    }

    // ---- links into the game

    @Test
    public void aResumeLinkLaunchesTheGameAndOtherLinksJustClose() throws Exception {
        host = new GameHost(true);
        // Registers a launcher activity in the app's own package, so the scheme screen has a game
        // activity to resolve and start.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ComponentName game = new ComponentName(pkg, "com.example.game.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);

        // The link uses the package name as both scheme and host; only action=resume is expected
        // to start the game.
        Intent resume = new Intent(Intent.ACTION_VIEW, Uri.parse(pkg + "://" + pkg + "?action=resume"));
        AbroadSchemeActivity screen = Robolectric.buildActivity(AbroadSchemeActivity.class, resume).setup().get();
        assertEquals(game, started(screen).getComponent());
        assertTrue(screen.isFinishing());

        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse(pkg + "://" + pkg + "?action=open"));
        AbroadSchemeActivity closed = Robolectric.buildActivity(AbroadSchemeActivity.class, other).setup().get();
        // Any other action starts nothing, yet the screen still finishes.
        assertNull(started(closed));
        assertTrue(closed.isFinishing());
    }

    // ---- the server's error texts

    @Test
    public void serverErrorTextsComeFromTheCdnOverTheDefaults() throws Exception {
        host = new GameHost(true);
        // The test server gets an English text for code 113, which should replace the built-in
        // one.
        host.server.putI18nText("en", "113", "Account or password not right");
        // Service 7 answers switchLanguage and getMessageForMsg; after a switch, the new locale's
        // texts arrive asynchronously, hence the wait.
        SDKRuntime.getInstance().getService(7).invoke("switchLanguage", RuntimeEnvironment.getApplication(), Locale.ENGLISH);
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Account or password not right".equals(SDKRuntime.getInstance().getService(7).invoke("getMessageForMsg", "113"));
            }
        });
        // Code 903 has no server text, so the built-in default text comes back.
        assertEquals("No such account", SDKRuntime.getInstance().getService(7).invoke("getMessageForMsg", "903"));
    }

    @Test
    public void aLanguageSwitchedToShowsNoTextOfTheFormerLanguage() throws Exception {
        host = new GameHost(true);
        // French has a text only for 113 and German only for 903, so each code shows which
        // language's texts are in use.
        host.server.putI18nText("fr", "113", "Compte ou mot de passe incorrect");
        host.server.putI18nText("de", "903", "Kein solches Konto");
        final ServiceInvoker texts = SDKRuntime.getInstance().getService(7);
        texts.invoke("switchLanguage", RuntimeEnvironment.getApplication(), Locale.FRENCH);
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Compte ou mot de passe incorrect".equals(texts.invoke("getMessageForMsg", "113"));
            }
        });
        // The second switch is waited on through the German-only code 903.
        texts.invoke("switchLanguage", RuntimeEnvironment.getApplication(), Locale.GERMAN);
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Kein solches Konto".equals(texts.invoke("getMessageForMsg", "903"));
            }
        });
        // After the switch, 113 returns the code itself and not the earlier French text.
        assertEquals("113", texts.invoke("getMessageForMsg", "113"));
    }
}
