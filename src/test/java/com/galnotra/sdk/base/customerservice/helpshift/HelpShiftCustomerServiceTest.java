/*
 * Drives a started GameHost through LilithSDK's customer-service calls and checks what the
 * recorders in HelpShiftCore and HelpShiftApi captured. setUp clears HelpShiftCore before each
 * test, and each test assigns host, which tearDown stops. The first test checks the installation
 * settings and the locale-to-language mapping. It also checks the metadata and tags on the
 * conversation and FAQ screens after a paid purchase, and the notification counts a listener
 * receives. The second test feeds every rate-alert answer back and checks the actions the game
 * hears, and the third starts without Helpshift settings and expects nothing installed, shown or
 * heard.
 */
package com.galnotra.sdk.base.customerservice.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.HelpShiftApi;
import com.galnotra.sdk.HelpShiftCore;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.abroad.activity.PayActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.pay.GoogleBillingService;
import com.galnotra.sdk.withoutui.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/** The Helpshift customer service the started SDK installs, reached through LilithSDK. */
@RunWith(RobolectricTestRunner.class)
public class HelpShiftCustomerServiceTest {
    /**
     * LilithSDK is a singleton, so this field is the same instance in every test of this class.
     */
    private final LilithSDK sdk = LilithSDK.getInstance();
    /**
     * Assigned in each test, either through startWithHelpshift or directly, and stopped in
     * tearDown.
     */
    private GameHost host;

    @Before
    public void setUp() {
        // Clears what HelpShiftCore recorded, so installation() reflects only this test's start.
        HelpShiftCore.reset();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void startWithHelpshift() throws Exception {
        // After the boolean, GameHost takes config as alternating key and value strings; these
        // three pairs supply the api key, domain and app id that the first test reads back from
        // installation().
        host = new GameHost(true, "lilith_sdk_helpshift_api_key", "key-1", "lilith_sdk_helpshift_domain",
                "game.helpshift.example", "lilith_sdk_helpshift_app_id", "app-1");
    }

    /**
     * Records every callback in arrival order, so tests can compare whole sequences of counts and
     * rate actions.
     */
    private static class Heard implements CustomerServiceInterface.CustomerServiceListener,
            CustomerServiceInterface.RateActionListener {
        final List<Integer> counts = new ArrayList<>();
        final List<Integer> actions = new ArrayList<>();

        @Override
        public void onNotificationCount(int count) {
            counts.add(count);
        }

        @Override
        public void onRateAction(int action) {
            actions.add(action);
        }

        /**
         * Builds a poll condition for GameHost.await that turns true once at least size counts
         * have arrived; the >= keeps it true if more arrive before the poll.
         */
        Callable<Boolean> counted(final int size) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return counts.size() >= size;
                }
            };
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> metadata(HelpShiftApi.Shown shown) {
        // The unchecked cast relies on the shown screen's options holding the metadata map under
        // the hs-custom-metadata key.
        return (Map<String, Object>) shown.options.get("hs-custom-metadata");
    }

    @Test
    public void helpshiftIsInstalledAndShowsTheConversationAndFaqsWithThePlayersMetadata() throws Exception {
        startWithHelpshift();
        Map<String, Object> installed = HelpShiftCore.installation();
        assertEquals("key-1", installed.get("apiKey"));
        assertEquals("game.helpshift.example", installed.get("domainName"));
        assertEquals("app-1", installed.get("appId"));
        assertEquals(true, installed.get("enableInAppNotification"));
        // The SDK's locale becomes a Helpshift language code: traditional Chinese gives language
        // and country joined by an underscore, zh_TW.
        sdk.setLocale(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh_TW", HelpShiftApi.language());

        // Kept for the lilith ID metadata check below.
        long uid = host.loginByPhone("13800138000").getAppUid();
        // what earlier tests left unconsumed is consumed: the purchase below is the only unhandled one
        String[] unhandled = sdk.getUnHandledTransactions().toArray(new String[0]);
        // The second array has one null entry per unhandled transaction, matching the first array
        // in length.
        SDKRuntime.getInstance().getService(1).invoke("consumePurchased", unhandled, new String[unhandled.length]);
        // The paid gem100 purchase through PayActivity is what adds the transaction tag and the
        // transaction id gem100 to the metadata checked below.
        GoogleBillingService.addProduct("gem100", "100 gems", 100);
        GoogleBillingService.answerNextPurchasePaid();
        Robolectric.buildActivity(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("pay_item_id", "gem100").putExtra("pay_value", 100)).setup();
        // Of these extras, tags are merged into hs-tags, server passes through as metadata, and
        // level is dropped, as the asserts below show.
        Bundle extras = new Bundle();
        extras.putStringArrayList("tags", new ArrayList<>(Arrays.asList("vip")));
        extras.putString("server", "s1");
        extras.putInt("level", 7);
        sdk.showConversation(host.activity, extras);
        // Null extras still give metadata: the FAQ screen carries the transaction tag alone.
        sdk.showFAQs(host.activity, null);

        // shown() lists screens in the order they were opened, so index 0 is the conversation and
        // 1 the FAQs.
        List<HelpShiftApi.Shown> shown = HelpShiftApi.shown();
        assertEquals("conversation", shown.get(0).what);
        Map<String, Object> conversation = metadata(shown.get(0));
        assertEquals(uid, conversation.get("lilith ID"));
        assertEquals("s1", conversation.get("server"));
        assertTrue(conversation.containsKey("android id"));
        assertTrue(conversation.containsKey("system time"));
        assertTrue(!conversation.containsKey("level"));
        // The game's tags come first, then the transaction tag the SDK appends.
        assertArrayEquals(new String[]{"vip", "transaction"}, (String[]) conversation.get("hs-tags"));
        assertEquals("gem100", conversation.get("transaction id"));
        assertEquals("faqs", shown.get(1).what);
        assertArrayEquals(new String[]{"transaction"}, (String[]) metadata(shown.get(1)).get("hs-tags"));

        Heard heard = new Heard();
        // Setting the listener delivers a first count of 0; after two replies arrive a count of 2
        // follows, so the list ends as [0, 2].
        sdk.setCustomerServiceListener(heard);
        GameHost.await(heard.counted(1));
        HelpShiftApi.receiveReplies(2);
        GameHost.await(heard.counted(2));
        assertEquals(Arrays.asList(0, 2), heard.counts);
    }

    @Test
    public void theRateAlertsAnswerReachesTheGame() throws Exception {
        startWithHelpshift();
        Heard heard = new Heard();
        sdk.showRate(host.activity, "", heard);
        // Each RateAlert answer is queued before the next showRate, and the listener hears the
        // matching actions in enum order.
        for (HelpShiftApi.RateAlert answer : HelpShiftApi.RateAlert.values()) {
            HelpShiftApi.answerRateAlert(answer);
            sdk.showRate(host.activity, "rate-1", heard);
        }
        // With a null listener the rate screen is still shown, as the fifth entry, but no action
        // is reported.
        sdk.showRate(host.activity, "rate-2", null);
        assertEquals(Arrays.asList(CustomerServiceInterface.RateActionListener.ACTION_SUCCESS,
                CustomerServiceInterface.RateActionListener.ACTION_FEEDBACK,
                CustomerServiceInterface.RateActionListener.ACTION_CLOSE,
                CustomerServiceInterface.RateActionListener.ACTION_FAIL), heard.actions);
        assertEquals(5, HelpShiftApi.shown().size());
        assertEquals("rate rate-2", HelpShiftApi.shown().get(4).what);
    }

    @Test
    public void withoutItsSettingsHelpshiftIsNotInstalledAndShowsNothing() throws Exception {
        // Started with no config keys, so Helpshift is not installed, the show calls below record
        // nothing and no listener is called.
        host = new GameHost(true);
        Heard heard = new Heard();
        sdk.showConversation(host.activity, null);
        sdk.showRate(host.activity, "rate-1", heard);
        assertNull(HelpShiftCore.installation());
        assertTrue(HelpShiftApi.shown().isEmpty());
        assertTrue(heard.actions.isEmpty());
    }
}
