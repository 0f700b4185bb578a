/*
 * Runs the account API through LLHAccount against a GameHost, which each test creates in foreign
 * or domestic mode and tearDown stops. Helpers pass a callback to LLHAccount and block in
 * GameHost.await until it reports completion. Results are checked through callback fields, through
 * the current user held by the SDK's user manager, and through the numeric codes returned by the
 * server or by local checks. Several assertions read a code without awaiting, so they expect the
 * call to fail synchronously, before any request.
 */
package com.galnotra.sdk.withoutui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadIdentifyParams;
import com.galnotra.sdk.withoutui.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.withoutui.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.withoutui.abroad.handler.BindAccountHandler;
import com.galnotra.sdk.withoutui.domestic.params.DomesticIdentifyParams;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.abuse.WithoutUIAbuseManager;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;
import com.galnotra.sdk.withoutui.interfaces.callback.CheckAccountCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.ForgetPwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.HeartBeatCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.constants.HeartBeatType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.concurrent.Callable;

/** The rest of the without-UI account API, called as a game calls LLHAccount, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LLHAccountAccountTest {
    private static final String EMAIL = "player@example.com";
    private static final String ADULT_ID = "110105198001010016";
    private GameHost host;
    private final LLHAccount account = LLHAccount.getInstance();

    /**
     * Each test assigns host itself, and this method dereferences it unconditionally, so host must
     * be set before anything in a test can fail.
     */
    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns the whole callback, not just the user, so tests can assert on a failure code or its
     * extra map.
     */
    private GameHost.Login login(IAccountParams params) throws Exception {
        GameHost.Login login = new GameHost.Login();
        account.loginOrRegister(host.activity, params, login);
        GameHost.await(login);
        return login;
    }

    private GameHost.Done bind(IAccountParams params) throws Exception {
        GameHost.Done done = new GameHost.Done();
        account.bind(host.activity, params, done);
        GameHost.await(done);
        return done;
    }

    /**
     * Waits only for the send to finish, without checking success, then reads the server's latest
     * code for that address; each call sends a fresh code.
     */
    private String mailedCode(String email) throws Exception {
        GameHost.Done sent = new GameHost.Done();
        account.sendEmailCode(email, sent);
        GameHost.await(sent);
        return host.server.lastCode(email);
    }

    private Identified identify(IIdentifyParams params) throws Exception {
        Identified identified = new Identified();
        account.identify(host.activity, params, identified);
        GameHost.await(identified);
        return identified;
    }

    /**
     * Manager index 0 is cast to UserManager. The tests read the signed-in user's token and bound
     * login types from it.
     */
    private static User currentUser() {
        return ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
    }

    @Test
    public void guestBindsAnEmailAndAForeignThirdParty() throws Exception {
        host = new GameHost(true);
        User guest = login(new AbroadAutoLoginParams()).user;

        assertTrue(bind(new EmailLoginParams(EMAIL, null, "secret1", false)).success);
        assertTrue(bind(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).success);
        assertTrue(currentUser().userInfo.boundLoginTypes.contains(LoginType.TYPE_EMAIL_LOGIN));
        assertTrue(currentUser().userInfo.boundLoginTypes.contains(LoginType.TYPE_FACEBOOK_LOGIN));

        assertEquals(guest.getAppUid(), login(new EmailLoginParams(EMAIL, null, "secret1", false)).user.getAppUid());
        assertEquals(guest.getAppUid(), login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).user.getAppUid());
    }

    @Test
    public void anEmailOfAnotherAccountIsNotBound() throws Exception {
        host = new GameHost(true);
        login(new EmailLoginParams(EMAIL, null, "secret1", false));
        login(new ThirdAbroadParams(LoginType.TYPE_GOOGLE_LOGIN));
        assertEquals(114, (int) bind(new EmailLoginParams(EMAIL, null, "secret2", false)).code);
        assertEquals(40000008, (int) bind(new EmailLoginParams(EMAIL, null, "", false)).code);
    }

    @Test
    public void aFailedThirdPartySignInFailsTheBind() throws Exception {
        host = new GameHost(true);
        GameHost.Done done = new GameHost.Done();
        // Feeds a failed result straight into the handler's login strategy, with no real sign-in.
        // The test expects 12501 to reach the bind callback unchanged and set synchronously, so
        // there is no await.
        BindAccountHandler handler = new BindAccountHandler(host.activity, LoginType.TYPE_FACEBOOK_LOGIN);
        handler.setCallback(done);
        handler.getLoginStrategy().notifyResult(false, 12501, new HashMap<String, String>());
        assertEquals(12501, (int) done.code);
    }

    @Test
    public void domesticUserBindsAPhoneAndQq() throws Exception {
        host = new GameHost(false);
        User wechat = login(new DomesticThirdPartyParams(LoginType.TYPE_WECHAT_LOGIN)).user;
        GameHost.Done sent = new GameHost.Done();
        // A code is sent first so the server has one to check for the phone bind. The final bind
        // with the code "x" is expected to fail with 40000004.
        account.sendPhoneCode("13800138000", sent);
        GameHost.await(sent);

        assertTrue(bind(new PhoneParams("13800138000", host.server.lastCode("13800138000"))).success);
        assertTrue(bind(new DomesticThirdPartyParams(LoginType.TYPE_QQ_LOGIN)).success);
        assertEquals(wechat.getAppUid(), host.loginByPhone("13800138000").getAppUid());
        assertEquals(wechat.getAppUid(), login(new DomesticThirdPartyParams(LoginType.TYPE_QQ_LOGIN)).user.getAppUid());
        assertEquals(40000004, (int) bind(new PhoneParams("13800138000", "x")).code);
    }

    @Test
    public void checkAccountTellsRegisteredAndPassword() throws Exception {
        host = new GameHost(true);
        login(new EmailLoginParams(EMAIL, null, "secret1", false));
        Checked known = new Checked();
        account.checkAccount(EMAIL, known);
        GameHost.await(known);
        Checked unknown = new Checked();
        account.checkAccount("nobody@example.com", unknown);
        GameHost.await(unknown);

        assertTrue(known.registered && known.hasPassword);
        assertFalse(unknown.registered || unknown.hasPassword);
        assertTrue(unknown.done);
    }

    @Test
    public void codesAreRefusedForAnInvalidEmailOrPhone() throws Exception {
        host = new GameHost(true);
        GameHost.Done email = new GameHost.Done();
        account.sendEmailCode("not-an-email", email);
        GameHost.Done phone = new GameHost.Done();
        account.sendPhoneCode("12", phone);
        assertEquals(40000006, (int) email.code);
        assertEquals(40000003, (int) phone.code);
    }

    @Test
    public void changedPasswordReplacesTheOldOneAndTheToken() throws Exception {
        host = new GameHost(true);
        String oldToken = login(new EmailLoginParams(EMAIL, null, "secret1", false)).user.getAppToken();
        GameHost.Done changed = new GameHost.Done();
        account.changePwd(EMAIL, "secret1", "secret2", changed);
        GameHost.await(changed);

        assertTrue(changed.success);
        assertNotEquals(oldToken, currentUser().getAppToken());
        assertEquals(113, (int) login(new EmailLoginParams(EMAIL, null, "secret1", false)).code);
        assertNotNull(login(new EmailLoginParams(EMAIL, null, "secret2", false)).user);

        GameHost.Done same = new GameHost.Done();
        account.changePwd(EMAIL, "secret2", "secret2", same);
        // Reusing the current password is expected to fail synchronously with 40000007, while a
        // wrong old password needs the server and is awaited.
        assertEquals(40000007, (int) same.code);
        GameHost.Done wrong = new GameHost.Done();
        account.changePwd(EMAIL, "badpass", "secret3", wrong);
        GameHost.await(wrong);
        assertEquals(113, (int) wrong.code);
    }

    @Test
    public void forgottenPasswordIsSetWithAMailedCode() throws Exception {
        host = new GameHost(true);
        long uid = login(new EmailLoginParams(EMAIL, null, "secret1", false)).user.getAppUid();
        Forgot forgot = new Forgot();
        account.forgetPwd(EMAIL, mailedCode(EMAIL), "secret2", forgot);
        GameHost.await(forgot);

        assertEquals(uid, forgot.uid);
        assertEquals(forgot.token, currentUser().getAppToken());
        assertNotNull(login(new EmailLoginParams(EMAIL, null, "secret2", false)).user);

        Forgot wrongCode = new Forgot();
        account.forgetPwd(EMAIL, "000000", "secret3", wrongCode);
        GameHost.await(wrongCode);
        Forgot unknown = new Forgot();
        account.forgetPwd("nobody@example.com", "000000", "secret3", unknown);
        GameHost.await(unknown);
        // The wrong code (116) and the unknown address (903) both come back from the server, which
        // is why both calls above were awaited.
        assertEquals(116, (int) wrongCode.code);
        assertEquals(903, (int) unknown.code);
    }

    @Test
    public void anAccountWithoutPasswordSetsOneWithACheckedCode() throws Exception {
        host = new GameHost(true);
        login(new EmailLoginParams(EMAIL, mailedCode(EMAIL), null, false));
        GameHost.Done set = new GameHost.Done();
        account.setPwd(EMAIL, mailedCode(EMAIL), "secret1", set);
        GameHost.await(set);

        assertTrue(set.success);
        assertNotNull(login(new EmailLoginParams(EMAIL, null, "secret1", false)).user);
        GameHost.Done wrong = new GameHost.Done();
        account.setPwd(EMAIL, "000000", "secret2", wrong);
        GameHost.await(wrong);
        assertEquals(116, (int) wrong.code);
    }

    @Test
    public void domesticRealNameIsCheckedThenIdentified() throws Exception {
        host = new GameHost(false);
        host.loginByPhone("13800138000");
        assertEquals(40000001, (int) identify(new DomesticIdentifyParams("A1", ADULT_ID)).code);
        assertEquals(40000002, (int) identify(new DomesticIdentifyParams("张三", "110105198001010017")).code);

        Identified identified = identify(new DomesticIdentifyParams("张三", ADULT_ID));
        assertNotNull(identified.user);
        assertTrue(login(new com.galnotra.sdk.withoutui.domestic.params.DomesticAutoLoginParams()).user.userInfo.isIdentified());
    }

    @Test
    public void vietnameseRealNameNeedsANineOrTwelveDigitId() throws Exception {
        host = new GameHost(true);
        login(new AbroadAutoLoginParams());
        assertEquals(10021002, (int) identify(new AbroadIdentifyParams("Nguyen Van A", "1990-01-01", "12345678",
                "M", "Ha Noi", "2010-01-01", EMAIL, "0912345678")).code);
        assertNotNull(identify(new AbroadIdentifyParams("Nguyen Van A", "1990-01-01", "123456789",
                "M", "Ha Noi", "2010-01-01", EMAIL, "0912345678")).user);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("123456789"));
        }
    }

    @Test
    public void cancelledAccountIsLockedUntilActivated() throws Exception {
        host = new GameHost(false);
        GameHost.Done noUser = new GameHost.Done();
        account.cancelAccount("张三", ADULT_ID, noUser);
        assertEquals(10020013, (int) noUser.code);
        host.loginByPhone("13800138000");
        identify(new DomesticIdentifyParams("张三", ADULT_ID));
        GameHost.Done wrongName = new GameHost.Done();
        account.cancelAccount("李四", ADULT_ID, wrongName);
        GameHost.await(wrongName);
        assertEquals(113, (int) wrongName.code);
        GameHost.Done cancelled = new GameHost.Done();
        account.cancelAccount("张三", ADULT_ID, cancelled);
        GameHost.await(cancelled);
        assertTrue(cancelled.success);

        GameHost.Done sent = new GameHost.Done();
        account.sendPhoneCode("13800138000", sent);
        GameHost.await(sent);
        GameHost.Login locked = login(new PhoneParams("13800138000", host.server.lastCode("13800138000")));
        // The login of the cancelled account fails with 11030 and carries an endTime extra.
        // activeAccount then has to restore phone login.
        assertEquals(11030, (int) locked.code);
        assertNotNull(locked.extra.get("endTime"));

        GameHost.Done activated = new GameHost.Done();
        account.activeAccount(activated);
        GameHost.await(activated);
        assertTrue(activated.success);
        assertNotNull(host.loginByPhone("13800138000"));
    }

    @Test
    public void heartbeatReportsTheOnlineLimitOfAnIdentifiedUser() throws Exception {
        host = new GameHost(false);
        final HeartBeatType[] reported = new HeartBeatType[1];
        account.setHeartBeatCallback(new HeartBeatCallback() {
            @Override
            public void onResult(HeartBeatType type) {
                reported[0] = type;
            }
        });
        Callable<Boolean> heard = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported[0] != null;
            }
        };
        host.loginByPhone("13800138000");
        GameHost.await(heard);
        assertEquals(HeartBeatType.TYPE_GUEST_TIMEOUT, reported[0]);
        // Cleared so the second await waits for a new report, which must be TYPE_CHILDREN_TIMEOUT
        // for the ID used.
        reported[0] = null;
        identify(new DomesticIdentifyParams("张三", "110105201501010017"));
        GameHost.await(heard);
        assertEquals(HeartBeatType.TYPE_CHILDREN_TIMEOUT, reported[0]);
    }

    @Test
    public void heartbeatFailuresBetweenSuccessesAreNoGuestTimeout() throws Exception {
        host = new GameHost(false);
        final HeartBeatType[] reported = new HeartBeatType[1];
        WithoutUIAbuseManager manager = new WithoutUIAbuseManager(new HeartBeatCallback() {
            @Override
            public void onResult(HeartBeatType type) {
                reported[0] = type;
            }
        });
        // The user from a real phone login gives the observer a current user to check.
        manager.currentUser = host.loginByPhone("13800138000");
        for (int i = 0; i < 9; i++) {
            manager.mHeartBeatObserver.onRequestCallback(false, 0, null, null);
        }
        manager.mHeartBeatObserver.onRequestCallback(true, 0, null, new JSONObject());
        manager.mHeartBeatObserver.onRequestCallback(false, 0, null, null);
        assertNull(reported[0]);
    }

    /**
     * Completes on either callback; a success carrying a null user would not end the wait.
     */
    static class Identified implements IdentifyCallback, Callable<Boolean> {
        User user;
        Integer code;

        @Override
        public void onSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onFail(int code, String msg) {
            this.code = code;
        }

        @Override
        public Boolean call() {
            return user != null || code != null;
        }
    }

    static class Checked implements CheckAccountCallback, Callable<Boolean> {
        boolean registered;
        boolean hasPassword;
        /**
         * A Boolean, so null means no answer yet; onFail sets it false, which still ends the wait.
         */
        Boolean done;

        @Override
        public void onSuccess(boolean isReg, boolean hasPwd) {
            registered = isReg;
            hasPassword = hasPwd;
            done = true;
        }

        @Override
        public void onFail(int code, String msg) {
            done = false;
        }

        @Override
        public Boolean call() {
            return done != null;
        }
    }

    /**
     * Completion needs a non-null token or a code; uid stays 0 until a success arrives.
     */
    static class Forgot implements ForgetPwdCallback, Callable<Boolean> {
        long uid;
        String token;
        Integer code;

        @Override
        public void onSuccess(long appUid, String appToken) {
            uid = appUid;
            token = appToken;
        }

        @Override
        public void onFail(int code, String msg) {
            this.code = code;
        }

        @Override
        public Boolean call() {
            return token != null || code != null;
        }
    }
}
