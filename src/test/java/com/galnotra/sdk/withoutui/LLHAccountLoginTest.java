/*
 * Runs each without-UI login flow of the LLHAccount singleton as a game would, passing a
 * GameHost.Login callback and blocking in GameHost.await until it reports either a user or an
 * error code. The helpers login, resetLogin and mailedCode wrap that start-then-wait pattern, and
 * mailedCode reads the issued code back from host.server instead of an inbox. Each test builds its
 * own GameHost, with true for the email and foreign third-party cases and false for the phone and
 * domestic ones, and tearDown stops it. Later calls in a test depend on earlier ones, because
 * registrations, cached users and wrong-password counts carry over within one host.
 */
package com.galnotra.sdk.withoutui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadResetAccountParams;
import com.galnotra.sdk.withoutui.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.withoutui.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.withoutui.abroad.handler.LoginAccountHandler;
import com.galnotra.sdk.withoutui.domestic.params.DomesticAutoLoginParams;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The without-UI login jobs, called as a game calls LLHAccount, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LLHAccountLoginTest {
    private static final String EMAIL = "player@example.com";
    private GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Starts loginOrRegister with a fresh callback and waits for it, so the returned Login holds
     * the outcome: a user on success or a numeric code on failure, as the assertions read them.
     */
    private GameHost.Login login(IAccountParams params) throws Exception {
        GameHost.Login login = new GameHost.Login();
        LLHAccount.getInstance().loginOrRegister(host.activity, params, login);
        GameHost.await(login);
        return login;
    }

    /**
     * The same start-then-wait pattern as login, but through resetLogin, which in these tests
     * keeps the user's uid and hands back a new token.
     */
    private GameHost.Login resetLogin(IAccountParams params) throws Exception {
        GameHost.Login login = new GameHost.Login();
        LLHAccount.getInstance().resetLogin(host.activity, params, login);
        GameHost.await(login);
        return login;
    }

    /**
     * Each call asks for a new mailed code, fails the test at once if sending was refused, and
     * returns the code the server recorded last for that address, so a code fetched earlier is no
     * longer the latest one.
     */
    private String mailedCode(String email) throws Exception {
        GameHost.Done sent = new GameHost.Done();
        LLHAccount.getInstance().sendEmailCode(email, sent);
        GameHost.await(sent);
        assertTrue(sent.success);
        return host.server.lastCode(email);
    }

    @Test
    public void emailWithPasswordRegistersThenLogsIn() throws Exception {
        host = new GameHost(true);
        // No account exists for the address yet, so the first password login registers it and the
        // second signs into that same account.
        User registered = login(new EmailLoginParams(EMAIL, null, "secret1", false)).user;
        User again = login(new EmailLoginParams(EMAIL, null, "secret1", false)).user;

        assertTrue(registered.getAppUid() > 0);
        assertEquals(registered.getAppUid(), again.getAppUid());
        // A fresh token is issued on each login even though the uid stays the same.
        assertNotEquals(registered.getAppToken(), again.getAppToken());
        assertEquals(LoginType.TYPE_EMAIL_LOGIN, again.getLoginType());
        // A wrong password for the now registered address ends with error code 113 rather than a
        // new registration.
        assertEquals(113, (int) login(new EmailLoginParams(EMAIL, null, "wrong12", false)).code);
    }

    @Test
    public void emailWithMailedCodeRegistersThenLogsIn() throws Exception {
        host = new GameHost(true);
        // Each login asks for its own mailed code, fetched just before its params are built.
        User registered = login(new EmailLoginParams(EMAIL, mailedCode(EMAIL), null, true)).user;
        User again = login(new EmailLoginParams(EMAIL, mailedCode(EMAIL), null, true)).user;

        assertNotNull(registered.getAppToken());
        assertEquals(registered.getAppUid(), again.getAppUid());
        // A new code is requested so that one is outstanding, and the login that follows with the
        // fixed code 000000 is still refused with 113.
        mailedCode(EMAIL);
        assertEquals(113, (int) login(new EmailLoginParams(EMAIL, "000000", null, true)).code);
    }

    @Test
    public void emptyEmailFieldsAreRefusedBeforeAnyRequest() throws Exception {
        host = new GameHost(true);
        // An empty address, and separately a login with both code and password empty, each end
        // with their own error code.
        assertEquals(40000006, (int) login(new EmailLoginParams("", null, "secret1", false)).code);
        assertEquals(10021002, (int) login(new EmailLoginParams(EMAIL, "", "", false)).code);
    }

    @Test
    public void foreignThirdPartiesLogIn() throws Exception {
        host = new GameHost(true);
        // The six foreign third-party types are tried in turn on the same host.
        LoginType[] types = {LoginType.TYPE_FACEBOOK_LOGIN, LoginType.TYPE_GOOGLE_LOGIN, LoginType.TYPE_TWITTER_LOGIN,
                LoginType.TYPE_LINE_LOGIN, LoginType.TYPE_TIKTOK_LOGIN, LoginType.TYPE_STEAM_LOGIN};
        for (LoginType type : types) {
            User user = login(new ThirdAbroadParams(type)).user;
            assertEquals(type, user.getLoginType());
            // Logging in twice with the same type must land on the same uid, so the first call
            // registers and the second finds that account.
            assertEquals(user.getAppUid(), login(new ThirdAbroadParams(type)).user.getAppUid());
        }
    }

    @Test
    public void aFailedThirdPartySignInFailsTheLogin() throws Exception {
        host = new GameHost(true);
        GameHost.Login login = new GameHost.Login();
        // The handler is driven directly, not through loginOrRegister, so the test can feed a
        // result into its login strategy.
        LoginAccountHandler handler = new LoginAccountHandler(host.activity, LoginType.TYPE_GOOGLE_LOGIN);
        handler.setCallback(login);
        // Reports a failed sign-in with code 12501 and no extra data; the check right after, with
        // no await, relies on the callback being reached before notifyResult returns and on the
        // code being passed through unchanged.
        handler.getLoginStrategy().notifyResult(false, 12501, new HashMap<String, String>());
        assertEquals(12501, (int) login.code);
    }

    @Test
    public void abroadAutoLoginIsAGuestFirstThenTheCachedUser() throws Exception {
        host = new GameHost(true);
        // No user is cached yet, so auto login falls back to a quick login.
        User guest = login(new AbroadAutoLoginParams()).user;
        assertEquals(LoginType.TYPE_QUICK_LOGIN, guest.getLoginType());

        User email = login(new EmailLoginParams(EMAIL, null, "secret1", false)).user;
        // After the email login, auto login returns that email user instead of the earlier guest,
        // so the cache follows the most recent login.
        User cached = login(new AbroadAutoLoginParams()).user;
        assertEquals(email.getAppUid(), cached.getAppUid());
        assertEquals(LoginType.TYPE_EMAIL_LOGIN, cached.getLoginType());
        assertNotEquals(guest.getAppUid(), cached.getAppUid());
    }

    @Test
    public void phoneLoginWithTextedCode() throws Exception {
        host = new GameHost(false);
        // loginByPhone returns the logged-in user; calling it again for the same number must give
        // the same uid.
        User user = host.loginByPhone("13800138000");
        assertEquals(LoginType.TYPE_MOBILE_LOGIN, user.getLoginType());
        assertEquals(user.getAppUid(), host.loginByPhone("13800138000").getAppUid());

        // A five-digit number ends with 40000003, while a well-formed number with a wrong code
        // ends with 113.
        assertEquals(40000003, (int) login(new PhoneParams("12345", "123456")).code);
        assertEquals(113, (int) login(new PhoneParams("13800138000", "000000")).code);
    }

    @Test
    public void domesticThirdPartiesLogIn() throws Exception {
        host = new GameHost(false);
        // Called once before the loop, ahead of the three domestic third-party logins.
        LLHAccount.getInstance().initWeibo(host.activity);
        for (LoginType type : new LoginType[]{LoginType.TYPE_QQ_LOGIN, LoginType.TYPE_WECHAT_LOGIN, LoginType.TYPE_WEIBO_LOGIN}) {
            assertEquals(type, login(new DomesticThirdPartyParams(type)).user.getLoginType());
        }
    }

    @Test
    public void domesticAutoLoginNeedsACachedUser() throws Exception {
        host = new GameHost(false);
        // A fresh host has no cached user, so domestic auto login ends with 40000005, unlike the
        // abroad variant, which falls back to a guest.
        assertEquals(40000005, (int) login(new DomesticAutoLoginParams()).code);

        User phone = host.loginByPhone("13800138000");
        User cached = login(new DomesticAutoLoginParams()).user;
        assertEquals(phone.getAppUid(), cached.getAppUid());
        assertEquals(LoginType.TYPE_MOBILE_LOGIN, cached.getLoginType());
    }

    @Test
    public void resetLoginRenewsTheTokenOfTheCurrentUser() throws Exception {
        host = new GameHost(true);
        // Logs in with a freshly mailed code; the token is kept for comparison after the reset.
        User user = login(new EmailLoginParams(EMAIL, mailedCode(EMAIL), null, false)).user;
        String oldToken = user.getAppToken();

        // The reset uses a second mailed code and must keep the uid while replacing the token.
        User reset = resetLogin(new AbroadResetAccountParams(EMAIL, mailedCode(EMAIL))).user;
        assertEquals(user.getAppUid(), reset.getAppUid());
        assertNotEquals(oldToken, reset.getAppToken());
        assertEquals(113, (int) resetLogin(new AbroadResetAccountParams(EMAIL, "000000")).code);
        // An empty code gives 40000008, a different code from the wrong-code case.
        assertEquals(40000008, (int) resetLogin(new AbroadResetAccountParams(EMAIL, "")).code);
    }

    @Test
    public void domesticResetLoginByPhoneAndByThirdParty() throws Exception {
        host = new GameHost(false);
        User phone = host.loginByPhone("13800138000");
        String phoneToken = phone.getAppToken();
        GameHost.Done sent = new GameHost.Done();
        // Requests a texted code so the server records one, which is then read back for the reset
        // params.
        LLHAccount.getInstance().sendPhoneCode("13800138000", sent);
        GameHost.await(sent);
        User reset = resetLogin(new PhoneParams("13800138000", host.server.lastCode("13800138000"))).user;
        assertEquals(phone.getAppUid(), reset.getAppUid());
        assertNotEquals(phoneToken, reset.getAppToken());

        User qq = login(new DomesticThirdPartyParams(LoginType.TYPE_QQ_LOGIN)).user;
        String qqToken = qq.getAppToken();
        // A reset through the same third-party type keeps that account's uid and issues a new
        // token, like the phone reset above.
        User qqReset = resetLogin(new DomesticThirdPartyParams(LoginType.TYPE_QQ_LOGIN)).user;
        assertEquals(qq.getAppUid(), qqReset.getAppUid());
        assertNotEquals(qqToken, qqReset.getAppToken());
    }

    @Test
    public void repeatedWrongPasswordsAskForACaptchaThatTheGameHandsBack() throws Exception {
        host = new GameHost(true);
        // Registers the address so the wrong passwords that follow count against an existing
        // account.
        login(new EmailLoginParams(EMAIL, null, "secret1", false));
        // Three wrong passwords in a row, each refused with 113, are what make the next login ask
        // for a captcha.
        for (int i = 0; i < 3; i++) {
            assertEquals(113, (int) login(new EmailLoginParams(EMAIL, null, "wrong12", false)).code);
        }
        GameHost.Login login = new GameHost.Login();
        LLHAccount.getInstance().loginOrRegister(host.activity, new EmailLoginParams(EMAIL, null, "secret1", false), login);
        // The login is started before the captcha is passed and awaited only afterwards, so the
        // pending login can finish once the captcha is handed back.
        host.passCaptcha();
        GameHost.await(login);
        // A null code together with a user shows that the captcha step ended in a normal login.
        assertNull(login.code);
        assertNotNull(login.user);
    }

    @Test
    public void aHandlerThatLoggedInAsksForTheCaptchaOfItsNextLogin() throws Exception {
        host = new GameHost(true);
        // Built with the no-argument constructor and used through emailLogin directly.
        LoginAccountHandler handler = new LoginAccountHandler();
        GameHost.Login first = new GameHost.Login();
        handler.emailLogin(host.activity, EMAIL, null, "secret1", false, first);
        GameHost.await(first);
        for (int i = 0; i < 3; i++) {
            // These wrong passwords go through loginOrRegister, not the handler, yet they still
            // count for the address.
            login(new EmailLoginParams(EMAIL, null, "wrong12", false));
        }
        GameHost.Login second = new GameHost.Login();
        // The same handler's second login now needs the captcha, which is passed before awaiting,
        // as in the previous test.
        handler.emailLogin(host.activity, EMAIL, null, "secret1", false, second);
        host.passCaptcha();
        GameHost.await(second);
        assertNotNull(second.user);
    }
}
