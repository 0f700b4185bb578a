/*
 * Robolectric tests of the overseas SDK: binding and unbinding third-party accounts, paying
 * through GoogleBillingService, and the remote service a game binds. Each test starts a GameHost,
 * where true means an overseas game and false a domestic one. It then drives the SDK activities or
 * the bound SDKRemoteService. Each waits for the outcome either as a broadcast read through
 * awaitBroadcast or as a callback collected in Answer and polled by GameHost.await. tearDown stops
 * the host after every test, so each test sets host before doing anything else.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteBase;
import com.galnotra.sdk.abroad.activity.BindActivity;
import com.galnotra.sdk.abroad.activity.PayActivity;
import com.galnotra.sdk.abroad.activity.UnBindActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.GameRequestResponse;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.service.SDKRemoteNull;
import com.galnotra.sdk.base.service.SDKRemoteService;
import com.galnotra.sdk.base.strategy.login.FacebookService;
import com.galnotra.sdk.base.strategy.pay.GoogleBillingService;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AbroadBindPayServiceTest {
    /**
     * Assigned at the start of every test; tearDown stops it.
     */
    private GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Clears the application's recorded broadcasts after taking one, so a later wait in the same
     * test starts from an empty record.
     */
    private static Intent awaitBroadcast(int type) throws Exception {
        Intent intent = GameHost.awaitBroadcast(type);
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return intent;
    }

    /**
     * Logs in or registers through LLHAccount and blocks until the Login callback is done, then
     * returns the user it received.
     */
    private User login(IAccountParams params) throws Exception {
        GameHost.Login login = new GameHost.Login();
        LLHAccount.getInstance().loginOrRegister(host.activity, params, login);
        GameHost.await(login);
        return login.user;
    }

    /**
     * Starts BindActivity for the given login type and returns the broadcast of type 4 that
     * follows, which carries the "success" and "uid" extras.
     */
    private static Intent bind(LoginType type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindActivity.class).putExtra("bind_type", type);
        Robolectric.buildActivity(BindActivity.class, intent).setup();
        return awaitBroadcast(4);
    }

    /** what a game's ResultCallback heard */
    private static final class Answer implements ResultCallback, Callable<Boolean> {
        /**
         * Null until onResult runs. call() reports whether it has run, which is how GameHost.await
         * polls an Answer.
         */
        Boolean success;
        int code;
        Bundle extra;

        @Override
        public void onResult(boolean success, int code, Bundle extra) {
            this.code = code;
            this.extra = extra;
            this.success = success;
        }

        @Override
        public Boolean call() {
            return success != null;
        }
    }

    /**
     * Creates SDKRemoteService and calls onBind directly, casting the binder to SDKRemoteBase.
     * Which subclass comes back depends on the overseas flag given to GameHost, as the last tests
     * check.
     */
    private SDKRemoteBase bindService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDKRemoteService.class);
        return (SDKRemoteBase) Robolectric.buildService(SDKRemoteService.class, intent).create().get().onBind(intent);
    }

    // ---- binding

    @Test
    public void bindFacebookBroadcastsTheBoundAccount() throws Exception {
        host = new GameHost(true);
        // An email account is created first, so the Facebook bind attaches to that user.
        User user = login(new EmailLoginParams("bind@example.com", null, "secret1", false));
        Intent result = bind(LoginType.TYPE_FACEBOOK_LOGIN);
        // The default of false makes a missing "success" extra fail the test.
        assertTrue(result.getBooleanExtra("success", false));
        // The broadcast names the logged-in user's uid, not a new one.
        assertEquals(user.getAppUid(), result.getLongExtra("uid", 0));
        // the Facebook account now opens the same account
        assertEquals(user.getAppUid(), login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).getAppUid());
    }

    @Test
    public void anotherAccountOfABoundTypeIsRefusedWith12006() throws Exception {
        host = new GameHost(true);
        login(new EmailLoginParams("twice@example.com", null, "secret1", false));
        // The first Google bind on this account succeeds.
        assertTrue(bind(LoginType.TYPE_GOOGLE_LOGIN).getBooleanExtra("success", false));
        // another Google account on the device
        RuntimeEnvironment.getApplication().getSharedPreferences("third_party_sign_in", Context.MODE_PRIVATE).edit().clear().commit();
        // The default of true here means only an explicit false passes. After clearing the
        // device's sign-in preferences, a second Google account is refused and the reason is shown
        // as a toast.
        assertFalse(bind(LoginType.TYPE_GOOGLE_LOGIN).getBooleanExtra("success", true));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This account is already bound to another GOOGLE account"));
    }

    @Test
    public void unbindFacebookFreesTheFacebookAccount() throws Exception {
        host = new GameHost(true);
        User user = login(new EmailLoginParams("unbind@example.com", null, "secret1", false));
        bind(LoginType.TYPE_FACEBOOK_LOGIN);
        // The unbind screen is built before the observer is added, and its Facebook button is
        // clicked only after the observer is in place.
        UnBindActivity screen = Robolectric.buildActivity(UnBindActivity.class).setup().get();
        final boolean[] unbound = {false};
        SDKRuntime.getInstance().addObserver(new SDKObserver() {
            @Override
            protected void onUpdate(int mask, Object[] arg) {
                // Records whether any MASK_UNBIND update reported true. The |= keeps it true once
                // set, even if later updates report false.
                unbound[0] |= mask == MASK_UNBIND && (Boolean) arg[0];
            }
        });
        screen.facebookButton.performClick();
        // Blocks until the observer has seen a successful unbind.
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unbound[0];
            }
        });
        // Once unbound, a Facebook login opens a different account from the email user's.
        assertNotEquals(user.getAppUid(), login(new ThirdAbroadParams(LoginType.TYPE_FACEBOOK_LOGIN)).getAppUid());
    }

    // ---- paying

    @Test
    public void payIsAnsweredUnpaidUnlessTheStoreIsToldOtherwise() throws Exception {
        host = new GameHost(true);
        // The product gem100 is registered with a price of 100 before the pay screen is launched.
        GoogleBillingService.addProduct("gem100", "100 gems", 100);
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("pay_item_id", "gem100").putExtra("pay_value", 100).putExtra("pay_name", "100 gems");

        Robolectric.buildActivity(PayActivity.class, pay).setup();
        // Without answerNextPurchasePaid the purchase comes back unpaid, and pay_type is still
        // reported as Google.
        Intent unpaid = awaitBroadcast(5);
        assertFalse(unpaid.getBooleanExtra("success", true));
        assertEquals(PayType.TYPE_GOOGLE, unpaid.getSerializableExtra("pay_type"));

        // Marks the following purchase as paid, and the same pay intent is launched a second time.
        GoogleBillingService.answerNextPurchasePaid();
        Robolectric.buildActivity(PayActivity.class, pay).setup();
        Intent paid = awaitBroadcast(5);
        assertTrue(paid.getBooleanExtra("success", false));
        assertEquals(100, paid.getIntExtra("price", 0));
        assertEquals("gem100", paid.getStringExtra("item_id"));
        // One unit of the 100-priced item is reported, and the store then lists it as owned.
        assertEquals(1, paid.getIntExtra("quantity", 0));
        assertTrue(GoogleBillingService.owns("gem100"));

        // the game consumes it through the service
        bindService().consumePurchased(new String[]{"gem100"}, new String[]{""});
        // Consuming through the bound service removes ownership of gem100.
        assertFalse(GoogleBillingService.owns("gem100"));
    }

    // ---- the service a game binds

    @Test
    public void theForeignServiceLogsInWithFacebookOnlyAndQueriesTheStore() throws Exception {
        // The extra key-value pair sets the Facebook permissions config to "public_profile,email",
        // which hasFacebookPermission("email") checks below.
        host = new GameHost(true, "lilith_sdk_facebook_permissions", "public_profile,email");
        SDKRemoteBase remote = bindService();
        // An overseas host yields SDKRemoteAbroad.
        assertTrue(remote instanceof SDKRemoteAbroad);

        Answer facebook = new Answer();
        Bundle info = new Bundle();
        info.putSerializable("LoginType", LoginType.TYPE_FACEBOOK_LOGIN);
        remote.loginWithType(info, facebook);
        // Checked without waiting, so these login answers arrive before loginWithType returns. The
        // player_id starts with the lower-cased login type name.
        assertTrue(facebook.success);
        assertTrue(facebook.extra.getString("player_id").startsWith("type_facebook_login_"));

        Answer unknown = new Answer();
        info.putSerializable("LoginType", LoginType.TYPE_TWITTER_LOGIN);
        remote.loginWithType(info, unknown);
        assertFalse(unknown.success);
        // A Twitter login on this service fails with code 3.
        assertEquals(3, unknown.code);

        assertTrue(remote.hasFacebookPermission("email"));
        FacebookService.addFriend("fb_friend_1");
        Answer friends = new Answer();
        remote.queryFriends(friends);
        // The friend added to FacebookService is the first entry of the "friends" list.
        assertEquals("fb_friend_1", friends.extra.getStringArrayList("friends").get(0));

        GoogleBillingService.addProduct("gem500", "500 gems", 450);
        Answer items = new Answer();
        // Only gem500 is known to the store, so the unknown id is left out. One item comes back,
        // priced 450.
        remote.queryItems("inapp", new String[]{"gem500", "unknown"}, items);
        // The item query answers later, so the test waits here.
        GameHost.await(items);
        ArrayList<Bundle> found = items.extra.getParcelableArrayList("items");
        assertEquals(1, found.size());
        assertEquals(450, found.get(0).getInt("price"));
    }

    @Test
    public void friendRequestsNeedALoggedInUser() throws Exception {
        host = new GameHost(true);
        SDKRemoteBase remote = bindService();
        Answer noUser = new Answer();
        // Asked before any login, the query answers with code 4.
        remote.queryFriendRequests("req1", 1, noUser);
        GameHost.await(noUser);
        assertEquals(4, noUser.code);

        User user = login(new EmailLoginParams("friends@example.com", null, "secret1", false));
        // Registers request req1 for the logged-in user on the test server, with data "a gift".
        host.server.addGameRequest(user.getAppUid(), "req1", 100042, "a gift");
        Answer requests = new Answer();
        remote.queryFriendRequests("req1", 1, requests);
        GameHost.await(requests);
        assertTrue(requests.success);
        GameRequestResponse response = (GameRequestResponse) requests.extra.getSerializable("GameRequestResponse");
        // The response arrives as a serialized GameRequestResponse whose first request holds that
        // data.
        assertEquals("a gift", response.requests.get(0).get("data"));
    }

    @Test
    public void aDomesticGameGetsTheNullService() throws Exception {
        // False makes a domestic game, which gets SDKRemoteNull.
        host = new GameHost(false);
        SDKRemoteBase remote = bindService();
        assertTrue(remote instanceof SDKRemoteNull);
        Answer answer = new Answer();
        remote.loginWithType(new Bundle(), answer);
        // Its loginWithType answers failure, and does so at once, since no await is used.
        assertFalse(answer.success);
    }
}
