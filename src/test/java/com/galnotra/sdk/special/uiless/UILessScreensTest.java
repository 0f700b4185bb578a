/*
 * Opens each screen of the SDK's UI-less account flow with Robolectric against a started GameHost.
 * The tests type into the views, tap them, and check the activities each screen starts, the
 * dialogs and toasts it shows, and the broadcasts the SDK sends, each carrying a type extra and
 * usually a success flag. Logins through LLHAccount or the quick-login strategy put a user in
 * place first, and the host's server supplies the codes the forms need. Taps go through helpers
 * that first advance the main looper a second, and later answers are waited for with
 * GameHost.await. Each test builds its own host, some with extra setting pairs, and tearDown stops
 * it.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.captcha.CaptchaActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.GameHost;
import com.galnotra.sdk.withoutui.LLHAccount;
import com.galnotra.sdk.withoutui.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.withoutui.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UILessScreensTest {
    /**
     * The Robolectric application: intents get their class against it, and its recorded broadcasts
     * are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned inside each test, since the settings differ; tearDown stops whichever host was
     * built.
     */
    private GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    // ---- helpers

    private static User user() {
        // Manager 0 is cast to UserManager; guest() checks this for null before using it.
        return ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
    }

    /**
     * The same Login object is both the callback handed to loginOrRegister and what await waits
     * on; its user field holds the logged-in user afterwards.
     */
    private User login(IAccountParams params) throws Exception {
        GameHost.Login login = new GameHost.Login();
        LLHAccount.getInstance().loginOrRegister(host.activity, params, login);
        GameHost.await(login);
        return login.user;
    }

    private User email(String email, String password) throws Exception {
        // The way most tests create or log in an email account and read its uid.
        return login(new EmailLoginParams(email, null, password, false));
    }

    private User guest() throws Exception {
        // Starts a quick login straight through its strategy, then waits until the current user is
        // a guest.
        LoginStrategyFactory.getInstance().createStrategy(host.activity, LoginType.TYPE_QUICK_LOGIN, null).startLogin();
        GameHost.await(() -> user() != null && user().isGuest());
        return user();
    }

    /** a tap that comes long enough after the last one */
    private static void tap(View view) {
        // Advancing the clock a second also runs whatever was posted to the main looper in the
        // meantime.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        view.performClick();
    }

    private static void tapRow(ListView list, int position) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Builds the row's view from the adapter and passes the position as both position and id,
        // as the list does for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass fills in the component, so callers can pass a bare Intent or one a screen
        // started; setup takes the activity to resumed.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    private UILessLoginActivity loginScreen(int actionType) {
        // ACTION_TYPE sets the screen's mode; these tests use 0, 1, 6 and 8.
        return open(UILessLoginActivity.class, new Intent().putExtra("ACTION_TYPE", actionType));
    }

    private static Intent started(Activity screen, Class<?> target) {
        // getNextStartedActivity takes the intent off the queue, so two calls in a row see two
        // different starts.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int broadcasts(int type) {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only broadcasts on the SDK's required action count. A missing type extra reads as
            // -1, which matches none of the types asked for.
            if (Constants.BroadcastConstants.getRequiredAction(RuntimeEnvironment.getApplication()).equals(intent.getAction())
                    && intent.getIntExtra("type", -1) == type) {
                count++;
            }
        }
        return count;
    }

    private static Intent awaitBroadcasts(int type, int count) throws Exception {
        GameHost.await(() -> broadcasts(type) >= count);
        // Waiting on a count rather than on presence lets a loop see each new broadcast of a type
        // that was already sent.
        return GameHost.broadcast(type);
    }

    private static AlertDialog awaitDialog() throws Exception {
        // The latest dialog may be an older one, so it must also be showing.
        GameHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** a dialog's button, whose click the dialog hands on through the main looper */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** the captcha page the screen opened answers it, as the game's onActivityResult would */
    private static void passCaptcha(Activity screen) throws Exception {
        // The screen may start the captcha only after a request answers, so this waits for the
        // start.
        GameHost.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Built from the very intent the screen started; whatever code and data the page set
        // during setup are handed back to the screen.
        Activity page = Robolectric.buildActivity(CaptchaActivity.class, started.intent).setup().get();
        shadowOf(screen).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    private static void awaitToast(int stringId) throws Exception {
        // Compares with the latest toast only, so an earlier matching toast that was followed by
        // another does not count.
        GameHost.await(() -> RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** the email typed and checked, the account known: the switch is confirmed and the password asked for */
    private static void toPasswordLogin(UILessLoginActivity screen, String email) throws Exception {
        screen.accountInput.setText(email);
        tap(screen.nextButton);
        AlertDialog dialog = awaitDialog();
        // A known email leads to the switch-account question rather than straight to the password.
        assertEquals(screen.getString(R.string.lilith_sdk_sp_uiless_switch_account_msg), message(dialog));
        confirm(dialog);
        assertEquals(View.VISIBLE, screen.passwordsLayout.getVisibility());
    }

    // ---- the UI-less login screen

    @Test
    public void nextRegistersANewEmailWithTheMailedCodeAndAsksToSwitchToAKnownOne() throws Exception {
        host = new GameHost(true);
        // Creates the account that the end of the test switches to.
        email("known@example.com", "secret1");
        ActivityController<UILessLoginActivity> controller = Robolectric.buildActivity(UILessLoginActivity.class,
                new Intent(app, UILessLoginActivity.class).putExtra("ACTION_TYPE", 6)).setup();
        UILessLoginActivity screen = controller.get();
        screen.accountInput.setText("new@example.com");
        tap(screen.nextButton);
        // The new address is first checked on the server, so the register screen starts later and
        // is waited for.
        GameHost.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent register = started(screen, UILessRegisterActivity.class);
        // The email is carried in the phone extra with a leading underscore, and ACTION_TYPE 6 is
        // passed on.
        assertEquals("_new@example.com", register.getStringExtra("phone"));
        assertEquals(6, register.getIntExtra("ACTION_TYPE", 0));
        // Paused while the register form is in front, then resumed before the switch check at the
        // end.
        controller.pause();

        UILessRegisterActivity form = open(UILessRegisterActivity.class, register);
        assertEquals(View.VISIBLE, form.receiveNewsBox.getVisibility());
        // The server keeps the last code mailed to each address; the form takes it here.
        form.codeInput.setText(host.server.lastCode("new@example.com"));
        form.passwordInput.setText("secret2");
        tap(form.submitButton);
        // Registration ends with a successful type 3 broadcast.
        Intent loggedIn = GameHost.awaitBroadcast(3);
        assertTrue(loggedIn.getBooleanExtra("success", false));
        // Logging in with the new password gives the uid the broadcast carried, which shows
        // registration set that password.
        assertEquals(email("new@example.com", "secret2").getAppUid(), loggedIn.getLongExtra("uid", 0));

        controller.resume();
        toPasswordLogin(screen, "known@example.com");
    }

    @Test
    public void emailPasswordLoginIsHashedAndRetriedAfterTheCaptcha() throws Exception {
        host = new GameHost(true);
        long uid = email("pass@example.com", "secret1").getAppUid();
        UILessLoginActivity screen = loginScreen(6);
        toPasswordLogin(screen, "pass@example.com");
        // Three wrong passwords, each awaited by count, so every attempt yields a new failed type
        // 6 broadcast with email as the login type.
        for (int i = 1; i <= 3; i++) {
            screen.passwordInput.setText("wrong12");
            tap(screen.nextButton);
            assertFalse(awaitBroadcasts(6, i).getBooleanExtra("success", true));
            assertEquals(LoginType.TYPE_EMAIL_LOGIN, GameHost.broadcast(6).getSerializableExtra("login_type"));
        }
        // the server now wants a captcha: a closed one ends the login as failed, and no other opens
        screen.passwordInput.setText("secret1");
        tap(screen.nextButton);
        GameHost.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // A cancel with no data stands for the player closing the captcha page.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // That closed captcha is counted as the fourth failed login.
        assertFalse(awaitBroadcasts(6, 4).getBooleanExtra("success", true));
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
        // once passed, the login goes again
        tap(screen.nextButton);
        // The password still holds secret1 from before.
        passCaptcha(screen);
        GameHost.await(() -> GameHost.broadcast(6).getBooleanExtra("success", false));
        // The login after the captcha gets the uid created at the start.
        assertEquals(uid, GameHost.broadcast(6).getLongExtra("uid", 0));
    }

    @Test
    public void aRowOfTheListBindsThatAccountThenShowsTheUserInfo() throws Exception {
        host = new GameHost(true);
        // A guest is needed so that the chosen third-party account can be bound to it.
        long uid = guest().getAppUid();
        UILessLoginActivity screen = loginScreen(0);
        ListView list = screen.findViewById(R.id.lv_abroad_login);
        // In mode 0 with this host's settings, the list shows two login types.
        assertEquals(2, list.getCount());
        // Row 0 is the Facebook row, as the bound view checked below shows.
        tapRow(list, 0);
        Intent bound = GameHost.awaitBroadcast(4);
        assertTrue(bound.getBooleanExtra("success", false));
        // Opened from the very intent the login screen started after the bind.
        UILessUserInfoActivity info = open(UILessUserInfoActivity.class, started(screen, UILessUserInfoActivity.class));
        assertTrue(info.boundView.getText().toString().contains("FACEBOOK (type_facebook_login_"));
        // Logging in with Facebook afterwards lands on the guest's uid, so the bind took.
        assertEquals(uid, login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).getAppUid());
    }

    @Test
    public void aBindConflict12006AsksToSwitchToThatAccount() throws Exception {
        host = new GameHost(true);
        long guestUid = guest().getAppUid();
        // Row 1 binds Google to the guest.
        tapRow(loginScreen(0).findViewById(R.id.lv_abroad_login), 1);
        assertTrue(GameHost.awaitBroadcast(4).getBooleanExtra("success", false));
        // another Google account on the device
        app.getSharedPreferences("third_party_sign_in", Context.MODE_PRIVATE).edit().clear().commit();
        UILessLoginActivity screen = loginScreen(0);
        tapRow(screen.findViewById(R.id.lv_abroad_login), 1);
        AlertDialog dialog = awaitDialog();
        assertEquals(screen.getString(R.string.lilith_sdk_sp_uiless_switch_account_msg), message(dialog));
        // Only the first bind's type 4 broadcast exists; the conflict sends none.
        assertEquals(1, broadcasts(4));
        confirm(dialog);
        Intent switched = GameHost.awaitBroadcast(6);
        // Defaulting to guestUid makes a missing uid fail too; the switch must land on another
        // account.
        assertNotEquals(guestUid, switched.getLongExtra("uid", guestUid));
        assertEquals(LoginType.TYPE_GOOGLE_LOGIN, switched.getSerializableExtra("login_type"));
    }

    @Test
    public void theLinksShowThePasswordAndOpenCodeLoginForgotPasswordAndDiagnosis() throws Exception {
        // Extra pairs are host settings; this one turns on the diagnosis link.
        host = new GameHost(true, "lilith_sdk_show_diagnose", "true");
        UILessLoginActivity screen = loginScreen(6);
        screen.accountInput.setText("links@example.com");
        // The first tap shows the password as plain text, and the second masks it again.
        tap(screen.passwordsLoginLayout);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, screen.passwordInput.getInputType());
        tap(screen.passwordsLoginLayout);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, screen.passwordInput.getInputType());
        tap(screen.codeLoginView);
        Intent codeLogin = started(screen, UILessRegisterActivity.class);
        // FROM_TYPE 1 opens the register screen as code login; 2 opens the forget-password screen,
        // as below.
        assertEquals(1, codeLogin.getIntExtra("FROM_TYPE", 0));
        // The typed email is carried over as the underscored phone extra.
        assertEquals("_links@example.com", codeLogin.getStringExtra("phone"));
        tap(screen.forgetPassView);
        assertEquals(2, started(screen, UILessForgetPassActivity.class).getIntExtra("FROM_TYPE", 0));
        assertEquals(View.VISIBLE, screen.networkDiagnoseView.getVisibility());
        tap(screen.networkDiagnoseView);
        started(screen, NetworkDiagnoseActivity.class);
    }

    @Test
    public void codeLoginLogsTheEmailInWithTheMailedCode() throws Exception {
        host = new GameHost(true);
        long uid = email("code@example.com", "secret1").getAppUid();
        // A code is mailed first, so the form can be filled without sending its own.
        LLHAccount.getInstance().sendEmailCode("code@example.com", new GameHost.Done());
        GameHost.await(() -> host.server.lastCode("code@example.com") != null);
        UILessRegisterActivity form = open(UILessRegisterActivity.class,
                new Intent().putExtra("FROM_TYPE", 1).putExtra("phone", "_code@example.com"));
        // Code login hides the password field.
        assertEquals(View.GONE, form.passwordInput.getVisibility());
        form.codeInput.setText(host.server.lastCode("code@example.com"));
        tap(form.submitButton);
        assertEquals(uid, GameHost.awaitBroadcast(3).getLongExtra("uid", 0));
    }

    @Test
    public void anAccountAlreadyBoundOpensItsUserInfo() throws Exception {
        host = new GameHost(true);
        User user = email("info@example.com", "secret1");
        UILessLoginActivity screen = loginScreen(0);
        // With an email already bound, mode 0 finishes at once and starts user info instead.
        assertTrue(screen.isFinishing());
        UILessUserInfoActivity info = open(UILessUserInfoActivity.class, started(screen, UILessUserInfoActivity.class));
        assertEquals(info.getString(R.string.lilith_sdk_sp_uiless_user_uid, user.getAppUid()), info.accountView.getText().toString());
        // The bound view shows the type in capitals and the email in brackets.
        assertEquals("EMAIL (info@example.com)", info.boundView.getText().toString());
    }

    @Test
    public void actionType6Or8CannotBeClosed() throws Exception {
        host = new GameHost(true);
        for (int actionType : new int[]{6, 8}) {
            UILessLoginActivity screen = loginScreen(actionType);
            assertEquals(View.GONE, screen.closeAccountLayout.getVisibility());
            // Neither the system back nor the close action ends the screen in these modes.
            screen.onBackPressed();
            screen.onBackAction(screen.closeAccountLayout);
            assertFalse(screen.isFinishing());
        }
        // Mode 1 shows the close row, and back does finish it.
        UILessLoginActivity closable = loginScreen(1);
        assertEquals(View.VISIBLE, closable.closeAccountLayout.getVisibility());
        closable.onBackPressed();
        assertTrue(closable.isFinishing());
    }

    @Test
    public void aBadEmailOrPasswordIsRefusedBeforeAnyRequest() throws Exception {
        host = new GameHost(true);
        email("rules@example.com", "secret1");
        UILessLoginActivity screen = loginScreen(6);
        screen.accountInput.setText("not-an-email");
        tap(screen.nextButton);
        // The malformed email is refused on the device with a toast.
        awaitToast(R.string.lilith_sdk_input_email_number_error);
        toPasswordLogin(screen, "rules@example.com");
        screen.passwordInput.setText("abc");
        tap(screen.nextButton);
        awaitToast(R.string.lilith_sdk_password_format_error);
        // After a second more on the clock there is still no type 6 broadcast, so no login result
        // was sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(GameHost.broadcast(6));
    }

    // ---- more logins, account info, real name

    @Test
    public void moreLoginListsMoreThanThreeTypesAndBindsTheChosenOne() throws Exception {
        // Enables Line and Twitter, and the list below is expected to show four types.
        host = new GameHost(true, "lilith_sdk_enable_type_line_login", "true", "lilith_sdk_enable_type_twitter_login", "true");
        // Gives the Facebook account a game account of its own, then a guest becomes the current
        // user.
        login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN));
        guest();
        UILessMoreLoginActivity screen = open(UILessMoreLoginActivity.class);
        ListView list = screen.findViewById(R.id.rl_abroad_more_login_list);
        assertEquals(4, list.getCount());
        // Row 1 binds to the guest.
        tapRow(list, 1);
        assertTrue(GameHost.awaitBroadcast(4).getBooleanExtra("success", false));
        // the Facebook account has its own game account: the refusal is shown
        tapRow(list, 0);
        // Row 0's bind is refused because that account is already in use; the dialog text is
        // expected to contain 114.
        assertTrue(message(awaitDialog()).contains("114"));
        // The refused bind adds no type 4 broadcast.
        assertEquals(1, broadcasts(4));
    }

    @Test
    public void bindInfoShowsTheEmailAndOpensPasswordAndRealNameScreens() throws Exception {
        host = new GameHost(true, "lilith_sdk_is_vietnam", "true");
        email("bound@example.com", "secret1");
        UILessBindInfoActivity screen = open(UILessBindInfoActivity.class);
        assertEquals("bound@example.com", ((TextView) screen.findViewById(R.id.tv_abroad_account_email)).getText().toString());
        // With a password set, the password row reads as change.
        assertEquals(screen.getString(R.string.lilith_sdk_new_change_pass), ((TextView) screen.findViewById(R.id.tv_abroad_account_pass)).getText().toString());
        tap(screen.changePassLayout);
        // The change-password screen gets the bound email as its account extra.
        assertEquals("bound@example.com", started(screen, UILessChangePassActivity.class).getStringExtra("account"));
        tap(screen.realNameLayout);
        ShadowActivity.IntentForResult realName = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UILessRealNameActivity.class.getName(), realName.intent.getComponent().getClassName());
        // Started for a result with the bind screen's own request code, which the real-name test
        // answers later.
        assertEquals(UILessBindInfoActivity.REAL_NAME_REQUEST_CODE, realName.requestCode);
        tap(screen.backIcon);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindInfoOfAGuestBindsAnEmailWithAMailedCode() throws Exception {
        host = new GameHost(true);
        long uid = guest().getAppUid();
        UILessBindInfoActivity screen = open(UILessBindInfoActivity.class);
        assertEquals(View.GONE, screen.changePassLayout.getVisibility());
        tap(screen.emailLayout);
        // The email row opens the forget-password screen, used here to bind.
        UILessForgetPassActivity form = open(UILessForgetPassActivity.class, started(screen, UILessForgetPassActivity.class));
        form.accountInput.setText("guest@example.com");
        tap(form.sendCodeButton);
        awaitToast(R.string.lilith_sdk_sp_uiless_code_sent);
        form.codeInput.setText(host.server.lastCode("guest@example.com"));
        form.passwordInput.setText("secret1");
        tap(form.submitButton);
        // The bind succeeds as type 4, and the email with its password then logs into the guest's
        // uid.
        assertTrue(GameHost.awaitBroadcast(4).getBooleanExtra("success", false));
        assertEquals(uid, email("guest@example.com", "secret1").getAppUid());
    }

    @Test
    public void realNameFormSendsTheVietnameseFieldsAndTheBindInfoShowsTheStatus() throws Exception {
        // With the second Vietnam setting the set-email row shows; the next test, without it,
        // finds that row gone.
        host = new GameHost(true, "lilith_sdk_is_vietnam", "true", "lilith_sdk_is_vietnam_pb", "true");
        email("vn@example.com", "secret1");
        UILessBindInfoActivity info = open(UILessBindInfoActivity.class);
        tap(info.realNameLayout);
        // peek leaves the intent queued; it opens the form and is later handed back as the result
        // intent.
        Intent form = shadowOf(info).peekNextStartedActivityForResult().intent;
        UILessRealNameActivity screen = open(UILessRealNameActivity.class, form);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_abroad_set_email).getVisibility());
        screen.realNameInput.setText("Nguyen Van A");
        screen.idNumberInput.setText("123456789");
        screen.idPlaceInput.setText("Ha Noi");
        screen.emailInput.setText("vn@example.com");
        screen.phoneInput.setText("0912345678");
        for (TextView date : new TextView[]{screen.birthDateView, screen.idDateView}) {
            tap(date);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 0 is January, so the view reads 31-01-2000 in day-month-year order.
            picker.updateDate(2000, 0, 31);
            confirm(picker);
            assertEquals("31-01-2000", date.getText().toString());
        }
        tap(screen.nextButton);
        // The form finishes once its submit has gone through.
        GameHost.await(screen::isFinishing);
        // Even a cancelled result leaves the bind screen showing the identified status text.
        shadowOf(info).receiveResult(form, Activity.RESULT_CANCELED, null);
        assertEquals(info.getString(R.string.lilith_sdk_new_real_name_status), info.realNameText.getText().toString());
    }

    @Test
    public void anInvalidVietnameseIdIsRefused() throws Exception {
        host = new GameHost(true, "lilith_sdk_is_vietnam", "true");
        email("badid@example.com", "secret1");
        UILessRealNameActivity screen = open(UILessRealNameActivity.class);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_abroad_set_email).getVisibility());
        screen.realNameInput.setText("Nguyen Van B");
        // Ten digits, where the accepted form above used nine.
        screen.idNumberInput.setText("1234567890");
        // Dates are set on the views directly, in the day-month-year form the picker writes.
        screen.birthDateView.setText("01-01-2000");
        screen.idDateView.setText("01-01-2020");
        tap(screen.nextButton);
        // The refusal shows in the notice view.
        assertEquals(View.VISIBLE, screen.noticeView.getVisibility());
        // After a second on the clock the screen is still open and the user is not marked
        // identified.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        assertFalse(user().userInfo.isIdentified());
    }

    @Test
    public void passwordsAreResetWithAMailedCodeAndChangedWithTheCurrentOne() throws Exception {
        host = new GameHost(true);
        long uid = email("reset@example.com", "secret1").getAppUid();
        // FROM_TYPE 2 with the account prefilled through the underscored phone extra.
        UILessForgetPassActivity forget = open(UILessForgetPassActivity.class,
                new Intent().putExtra("FROM_TYPE", 2).putExtra("phone", "_reset@example.com"));
        tap(forget.sendCodeButton);
        awaitToast(R.string.lilith_sdk_sp_uiless_code_sent);
        forget.codeInput.setText(host.server.lastCode("reset@example.com"));
        forget.passwordInput.setText("secret2");
        tap(forget.submitButton);
        GameHost.await(forget::isFinishing);
        // The reset password logs into the same uid.
        assertEquals(uid, email("reset@example.com", "secret2").getAppUid());

        // Changing needs the current password; the account comes from the extra.
        UILessChangePassActivity change = open(UILessChangePassActivity.class, new Intent().putExtra("account", "reset@example.com"));
        change.oldPasswordInput.setText("secret2");
        change.newPasswordInput.setText("secret3");
        tap(change.submitButton);
        GameHost.await(change::isFinishing);
        assertEquals(uid, email("reset@example.com", "secret3").getAppUid());
    }

    // ---- switching and linking

    /** what a game's observer of the switches heard */
    private static final class SwitchObserver extends UILessSDKObserver {
        /**
         * The uid of the last finished switch; it stays 0 until one arrives.
         */
        long uid;
        /**
         * Boxed, so null means no failure was heard; otherwise it holds the rsp of the last
         * failure.
         */
        Integer failure;

        @Override
        protected void onSwitchAccountFinish(long uid, String sid, LoginType loginType) {
            this.uid = uid;
        }

        @Override
        protected void onSwitchAccountFailed(LoginType loginType, int rsp) {
            failure = rsp;
        }
    }

    @Test
    public void switchLoginLogsInWithTheTypeAndTheGamesObserverHearsIt() throws Exception {
        host = new GameHost(true);
        guest();
        SwitchObserver observer = new SwitchObserver();
        // Added after the guest login, so only the switches below reach it.
        SDKRuntime.getInstance().addObserver(observer);
        Bundle info = new Bundle();
        info.putString("user_name", "player");
        // Opening the screen alone starts the switch, with no tap; login_info carries a bundle
        // with a user name.
        open(UILessSwitchLoginActivity.class, new Intent().putExtra("login_type", LoginType.TYPE_FACEBOOK_LOGIN).putExtra("login_info", info));
        Intent switched = GameHost.awaitBroadcast(6);
        assertEquals(user().getAppUid(), switched.getLongExtra("uid", 0));
        assertEquals(LoginType.TYPE_FACEBOOK_LOGIN, user().getLoginType());
        assertEquals(user().getAppUid(), observer.uid);
        // a type this game does not offer
        open(UILessSwitchLoginActivity.class, new Intent().putExtra("login_type", LoginType.TYPE_LINE_LOGIN));
        assertFalse(GameHost.broadcast(6).getBooleanExtra("success", true));
        // The observer hears -1 as the failure code.
        assertEquals(-1, (int) observer.failure);
    }

    @Test
    public void switchLoginScreenSwitchesWithFacebook() throws Exception {
        host = new GameHost(true);
        guest();
        SwitchLoginActivity screen = open(SwitchLoginActivity.class);
        // Two login buttons with this host's settings; the first switches with Facebook.
        assertEquals(2, screen.buttonGroup.getChildCount());
        tap(screen.buttonGroup.getChildAt(0));
        Intent switched = GameHost.awaitBroadcast(6);
        assertEquals(LoginType.TYPE_FACEBOOK_LOGIN, switched.getSerializableExtra("login_type"));
        assertEquals(user().getAppUid(), switched.getLongExtra("uid", 0));
    }

    private UILessSwitchOrLinkActivity switchOrLink(int actionType) {
        // params_action_type 0 means link and 1 means switch, as the account menus below start it.
        return open(UILessSwitchOrLinkActivity.class, new Intent().putExtra("params_action_type", actionType));
    }

    @Test
    public void linkBindsFacebookToTheGuest() throws Exception {
        host = new GameHost(true);
        long uid = guest().getAppUid();
        UILessSwitchOrLinkActivity screen = switchOrLink(0);
        // A guest sees the first-bind text.
        assertEquals(screen.getString(R.string.lilith_sdk_sp_uiless_first_bind_content), screen.contentView.getText().toString());
        tap(screen.facebookChannelView.switchRootLayout);
        Intent linked = GameHost.awaitBroadcast(4);
        assertTrue(linked.getBooleanExtra("success", false));
        // A type 1001 broadcast follows the successful bind.
        assertTrue(GameHost.awaitBroadcast(1001).getBooleanExtra("success", false));
        assertEquals(uid, login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).getAppUid());
    }

    @Test
    public void linkingAnAccountOfAnotherPlayerAsksToSwitchToIt() throws Exception {
        host = new GameHost(true);
        // The Facebook account gets its own uid first, then a guest becomes current.
        long facebookUid = login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).getAppUid();
        guest();
        UILessSwitchOrLinkActivity screen = switchOrLink(0);
        tap(screen.facebookChannelView.switchRootLayout);
        AlertDialog dialog = awaitDialog();
        // The message is formatted with the channel's name.
        assertEquals(screen.getString(R.string.lilith_sdk_sp_uiless_switch_or_link_third_switch_msg, "Facebook"), message(dialog));
        confirm(dialog);
        assertEquals(facebookUid, GameHost.awaitBroadcast(6).getLongExtra("uid", 0));
    }

    @Test
    public void switchFindsTheAccountOfTheThirdPartyAccountOrSaysThereIsNone() throws Exception {
        host = new GameHost(true);
        long facebookUid = login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).getAppUid();
        guest();
        UILessSwitchOrLinkActivity screen = switchOrLink(1);
        tap(screen.googleChannelView.switchRootLayout);
        // Google has no game account here, so the dialog says so and nothing switches.
        assertEquals(screen.getString(R.string.lilith_sdk_sp_uiless_switch_or_link_third_no_account_err, "Google"), message(awaitDialog()));
        tap(screen.facebookChannelView.switchRootLayout);
        Intent switched = GameHost.awaitBroadcast(6);
        assertEquals(facebookUid, switched.getLongExtra("uid", 0));
        // Tapping Facebook switches to its account, and the current user becomes that account.
        assertEquals(facebookUid, user().getAppUid());
    }

    @Test
    public void aClosedLoginScreenHearsNoLaterLogin() throws Exception {
        host = new GameHost(true);
        Robolectric.buildActivity(UILessSwitchOrLinkActivity.class,
                new Intent(app, UILessSwitchOrLinkActivity.class).putExtra("params_action_type", 2)).setup().destroy();
        login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN));
        ShadowLooper.idleMainLooper();
        // No type 3 broadcast follows the later login, so the destroyed screen no longer reacts to
        // it.
        assertEquals(0, broadcasts(3));
    }

    @Test
    public void channelsShowWhatIsLinkedAndTheBannerComesAndGoes() throws Exception {
        host = new GameHost(true, "lilith_sdk_enable_type_line_login", "true");
        login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN));
        UILessSwitchOrLinkActivity screen = switchOrLink(0);
        // The channel already linked shows its label, and its row is disabled.
        assertEquals(View.VISIBLE, screen.facebookChannelView.linkedLabel.getVisibility());
        assertFalse(screen.facebookChannelView.switchRootLayout.isEnabled());
        // The label starts with the login type's name in brackets.
        assertTrue(screen.facebookChannelView.linkedLabel.getText().toString().startsWith("(type_fac"));
        assertEquals(View.GONE, screen.googleChannelView.linkedLabel.getVisibility());
        // Line, enabled by a host setting, is shown; Twitter, not enabled, stays hidden.
        assertEquals(View.VISIBLE, screen.lineChannelView.getVisibility());
        assertEquals(View.GONE, screen.twitterChannelView.getVisibility());
        assertNull(screen.contentView.getDrawableLeft());

        screen.showMessage("offline", 500);
        assertEquals(View.VISIBLE, screen.errorMsgView.getVisibility());
        assertEquals("offline", screen.errorMsgView.getText().toString());
        // Two seconds on the clock is enough for the banner set up with 500 to be hidden again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, screen.errorMsgView.getVisibility());
    }

    @Test
    public void accountActionScreensOpenLinkAndSwitch() throws Exception {
        host = new GameHost(true);
        // Two menu screens, one with layout rows and one with buttons, each start the same screen
        // with 0 for link and 1 for switch.
        UILessAccoutActionActivity menu = open(UILessAccoutActionActivity.class);
        tap(menu.linkLayout);
        assertEquals(0, started(menu, UILessSwitchOrLinkActivity.class).getIntExtra("params_action_type", -1));
        tap(menu.switchLayout);
        assertEquals(1, started(menu, UILessSwitchOrLinkActivity.class).getIntExtra("params_action_type", -1));

        UILessAccoutnActionActivity buttons = open(UILessAccoutnActionActivity.class);
        tap(buttons.findViewById(R.id.btn_link));
        assertEquals(0, started(buttons, UILessSwitchOrLinkActivity.class).getIntExtra("params_action_type", -1));
        tap(buttons.findViewById(R.id.btn_switch));
        assertEquals(1, started(buttons, UILessSwitchOrLinkActivity.class).getIntExtra("params_action_type", -1));
        tap(buttons.findViewById(R.id.btn_back));
        assertTrue(buttons.isFinishing());
    }

    // ---- phone codes, email codes

    @Test
    public void selectPhoneCodeReturnsTheCodeAndCountry() throws Exception {
        host = new GameHost(true);
        SelectPhoneCodeActivity screen = open(SelectPhoneCodeActivity.class);
        // A row tap sets RESULT_OK with that row's code and country, then finishes.
        tapRow(screen.listView, 0);
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.phoneCodes.get(0).code, result.getIntExtra(SelectPhoneCodeActivity.ATTR_RESULT_PHONE_CODE, 0));
        assertEquals(screen.phoneCodes.get(0).country, result.getStringExtra(SelectPhoneCodeActivity.ATTR_RESULT_PHONE_COUNTRY));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendEmailCodeMailsACodeAndBindsTheEmailWithItsPasswordOnce() throws Exception {
        host = new GameHost(true);
        long uid = guest().getAppUid();
        // ACTION_TYPE 7 mails a code; the server holding a code for the address shows the mail
        // went out.
        open(SendEmailCodeActivity.class, new Intent().putExtra("ACTION_TYPE", 7).putExtra("email", "code@example.com"));
        assertTrue(GameHost.awaitBroadcast(7).getBooleanExtra("success", false));
        assertNotNull(host.server.lastCode("code@example.com"));

        // ACTION_TYPE 2 binds the email with its password to the guest.
        open(SendEmailCodeActivity.class, new Intent().putExtra("ACTION_TYPE", 2).putExtra("email", "sec@example.com").putExtra("password", "secret1"));
        assertTrue(GameHost.awaitBroadcast(4).getBooleanExtra("success", false));
        // an email is bound already
        SendEmailCodeActivity again = open(SendEmailCodeActivity.class,
                new Intent().putExtra("ACTION_TYPE", 2).putExtra("email", "other@example.com").putExtra("password", "secret1"));
        // A second email bind is refused; the error code is read from an extra with an empty name.
        assertEquals(10020203, GameHost.broadcast(4).getIntExtra("", 0));
        assertTrue(again.isFinishing());
        // The first bound email still logs into the guest's uid.
        assertEquals(uid, email("sec@example.com", "secret1").getAppUid());
    }
}
