/*
 * Opens the chat screens through MainActivity, whose intent carries a Bundle naming the page and
 * its options, and checks the rows shown and the result handed back. Most tests log in by phone
 * and start the chat SDK through startChat, then add contacts, group members or command items to
 * host.server before opening a page. rows waits for the list to reach an expected count and reads
 * the name or header text of the rows in sight; clickRow, confirm and result then pick rows, press
 * the toolbar's confirm item and read the finished activity's result intent. setUp makes a new
 * host for each test and tearDown stops it.
 */
package sh.lilith.lilithchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.withoutui.GameHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import sh.lilith.lilithchat.activities.MainActivity;
import sh.lilith.lilithchat.command.CommandManager;
import sh.lilith.lilithchat.common.db.UserInfoDb;
import sh.lilith.lilithchat.core.net.ContactRepository;
import sh.lilith.lilithchat.data.remote.api.ApiCallback;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.open.LilithChat;

/** The chat screens as a game opens them, in the started SDK, against the stand-in chat server. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    private GameHost host;
    /**
     * The uid of the player logged in by startChat; the server helpers take it as the owner of
     * contacts and as a group member.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        host = new GameHost(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The phone login comes before the chat SDK starts, because a page opened without a logged-in
     * player closes at once, as a later test shows.
     */
    private void startChat() throws Exception {
        me = host.loginByPhone("13800138000").getAppUid();
        LilithChat.init(host.activity);
    }

    /**
     * The page Bundle goes under the extra key that MainActivity reads, and setup takes the
     * activity through create, start and resume.
     */
    private static ActivityController<MainActivity> open(Bundle page) {
        Intent intent = new Intent().putExtra("nav_to_lilith_chat_ui_bundle", page);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Bundle page(String name) {
        Bundle page = new Bundle();
        page.putString("page", name);
        return page;
    }

    /** the texts of the rows in sight (header rows show as null), once the list holds count rows */
    private static List<String> rows(final Activity activity, int listId, final int nameId, final int count) throws Exception {
        final ListView list = (ListView) activity.findViewById(listId);
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Runs the main looper for 20 ms on each poll so that background results and
                // pending layouts are delivered while waiting.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                // Requires both the expected adapter count and a finished layout, so the child
                // views read below exist and are current.
                return list.getCount() == count && !list.isLayoutRequested();
            }
        });
        List<String> texts = new ArrayList<String>();
        // Only the children in sight are read, so the returned list can be shorter than count when
        // rows lie out of view.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(nameId);
            // A row without the requested view, such as a header or the at-all row, gives null.
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    private static void clickRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Turns the adapter position into a child index by subtracting the first visible position,
        // so the row must be in sight.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private static boolean confirm(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.lilithchat_sdk_toolbar);
        // Returns false when the screen does not accept the confirm, as the tests see before any
        // row is chosen.
        boolean done = toolbar.getMenu().performIdentifierAction(R.id.lilithchat_sdk_menu_item_confirm, 0);
        ShadowLooper.idleMainLooper();
        return done;
    }

    private static Intent result(Activity activity) {
        // Fails the test unless the activity is finishing with RESULT_OK, then returns its result
        // intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        return Shadows.shadowOf(activity).getResultIntent();
    }

    @Test
    public void mainActivityShowsTheNamedPageInTheChatLanguageAndRunsTheChatSdkWhileOpen() throws Exception {
        startChat();
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("lilith_sdk_account_host", "http://127.0.0.1:" + host.server.getPort());
        settings.put("lilithchat_sdk_host", "http://127.0.0.1:" + host.server.getPort());
        settings.put("lilithchat_sdk_language", "ja");
        // Points the account and chat hosts at the local server and sets the chat language to
        // Japanese; the chat SDK is started again after this, so it runs with these settings in
        // place.
        LilithSDK.getInstance().init(host.activity, settings);
        LilithChat.init(host.activity);
        host.server.addContact(me, 2, "Bob");

        ActivityController<MainActivity> controller = open(page("select_contacts"));
        MainActivity activity = controller.get();
        // The screen's resources use the configured language rather than the device's.
        assertEquals("ja", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("[Bob]", rows(activity, R.id.lilithchat_sdk_lv_contact_list, R.id.lilithchat_sdk_tv_contact_name, 1).toString());
        // The chat SDK counts as active while the page is open.
        assertTrue(LilithChatInternal.isActive());

        ChatMessageBroker broker = ChatMessageBroker.getInstance();
        activity.finish();
        controller.pause().stop().destroy();
        // Destroying the page replaces the broker singleton and leaves the chat SDK inactive.
        assertNotSame(broker, ChatMessageBroker.getInstance());
        assertFalse(LilithChatInternal.isActive());
    }

    @Test
    public void mainActivityClosesAtOnceWhenTheChatSdkIsNotStarted() {
        LilithChat.init(host.activity); // no player is logged in
        MainActivity activity = open(page("select_contacts")).get();
        // The activity finishes during setup and never sets its content, so the toolbar is absent.
        assertTrue(activity.isFinishing());
        assertEquals(null, activity.findViewById(R.id.lilithchat_sdk_toolbar));
    }

    @Test
    public void atGroupMemberPageListsTheOthersByLetterWithSideBarAndStickyTitle() throws Exception {
        startChat();
        host.server.addGroupMember(7, "Guild", me, "Me", 0);
        // Thirteen members besides the player, whose own entry is left out of the list.
        String[] names = {"Zoe", "alice", "张三", "Bob", "123", "Carl", "Dan", "Eve", "Fay", "Gus", "Hal", "Ivy", "Jo"};
        for (int i = 0; i < names.length; i++) {
            host.server.addGroupMember(7, "Guild", 100 + i, names[i], 0);
        }
        MainActivity activity = open(at(7, 0)).get();
        List<String> rows = rows(activity, R.id.lilithchat_sdk_lv_group_member_list, R.id.lilithchat_sdk_tv_contact_name, 13);
        // Only the first five rows are in sight, sorted by letter without regard to case.
        assertEquals("[alice, Bob, Carl, Dan, Eve]", rows.toString());

        // the side bar: touching "H" brings Hal's row to the top, under the sticky title "H"
        View sideBar = activity.findViewById(R.id.lilithchat_sdk_alphabetical_index_bar);
        // Worked example: with twelve letters, H is the eighth slot, and 7.5 of 12 slots puts y in
        // the middle of that slot.
        float y = sideBar.getHeight() * 7.5f / 12; // A B C D E F G H I J Z #
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The touched letter is shown in the zoomed float layer.
        assertEquals("H", ((TextView) activity.findViewById(R.id.lilithchat_sdk_tv_zoomed_in_letter_float_layer)).getText().toString());
        List<String> after = rows(activity, R.id.lilithchat_sdk_lv_group_member_list, R.id.lilithchat_sdk_tv_contact_name, 13);
        assertEquals("Hal", after.get(0));
        // The sticky title follows the section now at the top of the list.
        assertEquals("H", ((TextView) activity.findViewById(R.id.lilithchat_sdk_tv_title)).getText().toString());

        ListView list = (ListView) activity.findViewById(R.id.lilithchat_sdk_lv_group_member_list);
        // Clicks the row now at the top, which is Hal's.
        clickRow(activity, R.id.lilithchat_sdk_lv_group_member_list, list.getFirstVisiblePosition());
        // Hal is at index 10 of names, so its uid is 100 + 10 = 110.
        assertEquals(110, result(activity).getLongExtra("uid", 0));
        assertEquals("Hal", result(activity).getStringExtra("nickname"));
    }

    private static Bundle at(long groupId, int msgType) {
        Bundle at = page("at_group_member");
        at.putLong("group_id", groupId);
        at.putInt("msg_type", msgType);
        return at;
    }

    @Test
    public void atAllRowIsOfferedAsTheConfigOrTheOwnRoleAllows() throws Exception {
        startChat();
        host.server.addGroupMember(7, "Guild", me, "Me", 0);
        host.server.addGroupMember(7, "Guild", 2, "Bob", 1);
        host.server.addGroupMember(8, "Club", me, "Me", 1);
        host.server.addGroupMember(8, "Club", 2, "Bob", 0);
        int list = R.id.lilithchat_sdk_lv_group_member_list;
        int name = R.id.lilithchat_sdk_tv_contact_name;
        // message type 5: the row is there for the group's owner, not because someone else owns it
        assertEquals("[Bob]", rows(open(at(7, 5)).get(), list, name, 1).toString());
        // In group 8 the player's role is 1, and the at-all row, read as null, comes before the
        // member.
        assertEquals("[null, Bob]", rows(open(at(8, 5)).get(), list, name, 2).toString());

        // With this server setting, group 7 offers the at-all row even at message type 0 and with
        // the player's role 0.
        host.server.allowAtAll(7, me, 3, 0);
        MainActivity activity = open(at(7, 0)).get();
        assertEquals("[null, Bob]", rows(activity, list, name, 2).toString());
        ((ListView) activity.findViewById(list)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(result(activity).getBooleanExtra("at_all", false));
    }

    @Test
    public void aMemberWithAnEmptyNicknameIsListedUnderHash() throws Exception {
        startChat();
        host.server.addGroupMember(7, "Guild", me, "Me", 0);
        // A member with an empty nickname, placed after the lettered name under the # header.
        host.server.addGroupMember(7, "Guild", 2, "", 0);
        host.server.addGroupMember(7, "Guild", 3, "Bob", 0);
        for (int msgType : new int[]{0, 5}) { // the members with and without their roles
            // The header view is read here; for both message types the empty name sits under #
            // after B.
            List<String> headers = rows(open(at(7, msgType)).get(), R.id.lilithchat_sdk_lv_group_member_list, R.id.lilithchat_sdk_tv_contact_item_header, 2);
            assertEquals("[B, #]", headers.toString());
        }
    }

    /**
     * Adds three items to the /gift command, calls init again and waits until CommandManager holds
     * the command before opening the page with a selection start of 3.
     */
    private MainActivity openGiftCommand() throws Exception {
        startChat();
        host.server.addCommandItem("/gift", "Gifts", "Sword", "Sharp");
        host.server.addCommandItem("/gift", "Gifts", "Shield", "Round");
        host.server.addCommandItem("/gift", "Gifts", "Potion", "Heals");
        LilithChat.init(host.activity);
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommandManager.getInstance().getCommand("/gift") != null;
            }
        });
        Bundle select = page("select_command");
        select.putString("command", "/gift");
        select.putInt("selection_start", 3);
        return open(select).get();
    }

    @Test
    public void chatSelectCommandPageFiltersTheItemsAndHandsBackTheChosenOne() throws Exception {
        MainActivity activity = openGiftCommand();
        // The toolbar shows the command's display name, not its key.
        assertEquals("Gifts", ((Toolbar) activity.findViewById(R.id.lilithchat_sdk_toolbar)).getTitle().toString());
        ((EditText) activity.findViewById(R.id.lilithchat_sdk_et_search)).setText("SH");
        // Search ignores case, so "SH" keeps Shield alone.
        assertEquals("[Shield]", rows(activity, R.id.lilithchat_sdk_lv_content, R.id.lilithchat_sdk_tv_title, 1).toString());
        clickRow(activity, R.id.lilithchat_sdk_lv_content, 0);
        Intent chosen = result(activity);
        // The result carries the display name as command, the chosen item, and the selection start
        // passed in unchanged.
        assertEquals("Gifts", chosen.getStringExtra("command"));
        assertEquals("Shield", chosen.getStringExtra("item"));
        assertEquals(3, chosen.getIntExtra("selection_start", 0));
    }

    @Test
    public void aSearchMatchingNothingShowsNoItemAndTheClearIconEmptiesTheSearchToShowThemAll() throws Exception {
        MainActivity activity = openGiftCommand();
        EditText search = (EditText) activity.findViewById(R.id.lilithchat_sdk_et_search);
        search.setText("axe");
        assertEquals("[]", rows(activity, R.id.lilithchat_sdk_lv_content, R.id.lilithchat_sdk_tv_title, 0).toString());
        long now = SystemClock.uptimeMillis();
        // A touch 5 px inside the right edge at mid-height hits the clear icon, which empties the
        // search.
        float x = search.getWidth() - 5;
        float y = search.getHeight() / 2f;
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("", search.getText().toString());
        // With the search empty, all three items come back in the order they were added.
        assertEquals("[Sword, Shield, Potion]", rows(activity, R.id.lilithchat_sdk_lv_content, R.id.lilithchat_sdk_tv_title, 3).toString());
    }

    @Test
    public void selectContactListPageListsTheContactsByLetterAndHandsBackTheChosenOnes() throws Exception {
        startChat();
        host.server.addContact(me, 2, "Bob");
        host.server.addContact(me, 3, "amy");
        host.server.addContact(me, 4, "陈");
        host.server.addGroupMember(9, "Guild", me, "Me", 0);
        Bundle select = page("select_contacts");
        select.putBoolean("with_header", true);
        MainActivity activity = open(select).get();
        int list = R.id.lilithchat_sdk_lv_contact_list;
        int name = R.id.lilithchat_sdk_tv_contact_name;
        // The with_header option adds a first row without a name; the contacts sort by letter,
        // with the Chinese name under C.
        assertEquals("[null, amy, Bob, 陈]", rows(activity, list, name, 4).toString());
        assertEquals("[null, A, B, C]", rows(activity, list, R.id.lilithchat_sdk_tv_contact_item_header, 4).toString());

        // the header opens the player's groups; back comes to the contacts again
        activity.findViewById(R.id.lilithchat_sdk_select_contact_select_group).performClick();
        assertEquals("[Guild]", rows(activity, R.id.lilithchat_sdk_lv_content, android.R.id.text1, 1).toString());
        activity.onBackPressed();
        assertEquals("[null, amy, Bob, 陈]", rows(activity, list, name, 4).toString());

        // Nothing is chosen yet, so confirm is refused.
        assertFalse(confirm(activity));
        // Position 2 is Bob, after the header and amy, so uid 2 is handed back.
        clickRow(activity, list, 2);
        assertTrue(confirm(activity));
        assertArrayEquals(new long[]{2}, result(activity).getLongArrayExtra("uids"));
    }

    @Test
    public void excludedContactsCannotBeChosenAndLockedOnesAreAlwaysHandedBack() throws Exception {
        startChat();
        host.server.addContact(me, 2, "Bob");
        host.server.addContact(me, 3, "Amy");
        host.server.addContact(me, 4, "Carl");
        host.server.addContact(me, 5, "Dan");
        Bundle select = page("select_contacts");
        // Uid 4 is excluded and uid 5 is locked; both rows get disabled check boxes.
        select.putLongArray("excluded_uids", new long[]{4});
        select.putLongArray("locked_uids", new long[]{5});
        MainActivity activity = open(select).get();
        int list = R.id.lilithchat_sdk_lv_contact_list;
        assertEquals("[Amy, Bob, Carl, Dan]", rows(activity, list, R.id.lilithchat_sdk_tv_contact_name, 4).toString());
        ListView rows = (ListView) activity.findViewById(list);
        assertTrue(rows.getChildAt(0).findViewById(R.id.lilithchat_sdk_cb_select_contact).isEnabled());
        assertFalse(rows.getChildAt(2).findViewById(R.id.lilithchat_sdk_cb_select_contact).isEnabled());
        assertFalse(rows.getChildAt(3).findViewById(R.id.lilithchat_sdk_cb_select_contact).isEnabled());

        // Clicking the excluded row chooses nothing, so confirm is still refused.
        clickRow(activity, list, 2);
        assertFalse(confirm(activity));
        clickRow(activity, list, 0);
        assertTrue(confirm(activity));
        // The chosen Amy, uid 3, is followed by the locked uid 5, which is handed back without
        // being clicked.
        assertArrayEquals(new long[]{3, 5}, result(activity).getLongArrayExtra("uids"));
    }

    @Test
    public void oneContactMayBeChosenOfAMaximumOfTwoButNotAThird() throws Exception {
        startChat();
        host.server.addContact(me, 2, "Bob");
        host.server.addContact(me, 3, "Amy");
        host.server.addContact(me, 4, "Carl");
        Bundle select = page("select_contacts");
        select.putInt("max_select_count", 2);
        MainActivity activity = open(select).get();
        int list = R.id.lilithchat_sdk_lv_contact_list;
        rows(activity, list, R.id.lilithchat_sdk_tv_contact_name, 3);
        // Rows sort as Amy, Bob, Carl; a single choice already enables confirm.
        clickRow(activity, list, 0);
        assertTrue(((Toolbar) activity.findViewById(R.id.lilithchat_sdk_toolbar)).getMenu().findItem(R.id.lilithchat_sdk_menu_item_confirm).isEnabled());
        clickRow(activity, list, 1);
        // A third click, on Carl, is over the maximum of two and is ignored.
        clickRow(activity, list, 2);
        assertTrue(confirm(activity));
        // Uids come back in click order: Amy's 3, then Bob's 2.
        assertArrayEquals(new long[]{3, 2}, result(activity).getLongArrayExtra("uids"));
    }

    @Test
    public void selectGroupMemberListPageHandsBackTheChosenMembersUids() throws Exception {
        startChat();
        host.server.addGroupMember(9, "Guild", 2, "Bob", 1);
        host.server.addGroupMember(9, "Guild", 3, "Amy", 0);
        host.server.addGroupMember(9, "Guild", 4, "Cid", 0);
        final JSONObject[] group = new JSONObject[1];
        // Fetches the group through ContactRepository so the members JSON array passed to the page
        // has the repository's own format.
        ContactRepository.getGroupMembers(9, false, new ApiCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result, boolean fromCache, int retry, int errCode, String msg) {
                group[0] = result;
            }
        });
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group[0] != null;
            }
        });
        Bundle select = page("select_group_members");
        select.putString("members", group[0].getJSONArray("members").toString());
        MainActivity activity = open(select).get();
        int list = R.id.lilithchat_sdk_lv_group_list;
        // Bob, with role 1, is not listed; only the two role-0 members show.
        assertEquals("[Amy, Cid]", rows(activity, list, R.id.lilithchat_sdk_tv_contact_name, 2).toString());
        assertFalse(confirm(activity));
        // Position 1 is Cid, uid 4.
        clickRow(activity, list, 1);
        assertTrue(confirm(activity));
        assertArrayEquals(new long[]{4}, result(activity).getLongArrayExtra("uids"));
    }

    @Test
    public void aMemberNotKnownYetShowsNoOtherMembersNameInAReusedRow() throws Exception {
        startChat();
        // Only uid 3 has a stored name; uid 99 has none.
        UserInfoDb.getInstance().save(3, "Amy", null);
        Bundle select = page("select_group_members");
        select.putString("members", "[{\"uid\": 3, \"role\": 0}, {\"uid\": 99, \"role\": 0}]");
        MainActivity activity = open(select).get();
        // The unknown member's row shows an empty name.
        assertEquals("[Amy, ]", rows(activity, R.id.lilithchat_sdk_lv_group_list, R.id.lilithchat_sdk_tv_contact_name, 2).toString());
        ListView list = (ListView) activity.findViewById(R.id.lilithchat_sdk_lv_group_list);
        // Asks for row 1 with Amy's row as the view to reuse, so the adapter must clear the old
        // name rather than leave it in place.
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.lilithchat_sdk_tv_contact_name)).getText().toString());
    }
}
