/*
 * Builds the chat page that a bundle names and wires that page's selection listener, so that the
 * player's choice becomes the hosting activity's result. navigate reads "page" from the bundle and
 * builds one of four pages from that same bundle's extras. It then attaches a listener that calls
 * setResult on the host's PageActivity with RESULT_OK and an Intent of extras, and returns the
 * page for the caller to show. A null bundle, a missing or unknown page name, or a "members"
 * string that is not a JSON array ends in IllegalArgumentException. listOf turns the optional uid
 * arrays of the contact picker into lists.
 */
package sh.lilith.lilithchat.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.neevek.android.lib.paginize.Page;
import net.neevek.android.lib.paginize.PageActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.base.page.PageHost;
import sh.lilith.lilithchat.command.CommandManager.ChatCommand;
import sh.lilith.lilithchat.command.CommandManager.CommandItem;
import sh.lilith.lilithchat.pages.command.AtGroupMemberPage;
import sh.lilith.lilithchat.pages.command.ChatSelectCommandPage;
import sh.lilith.lilithchat.pages.group.SelectContactListPage;
import sh.lilith.lilithchat.pages.group.SelectGroupMemberListPage;
import sh.lilith.lilithchat.pojo.ContactItem;
import sh.lilith.lilithchat.pojo.GroupMemberItem;

/**
 * Turns the bundle a game gives MainActivity (extra "nav_to_lilith_chat_ui_bundle") into the chat
 * page it names under "page", with that page's arguments. What the player chooses there comes back
 * as the activity's result (RESULT_OK and the extras below); the activity closes with its page.
 * <ul>
 * <li>"at_group_member": long "group_id", int "msg_type" → long "uid" and "nickname", or boolean "at_all"</li>
 * <li>"select_command": "command", int "selection_start" → "command" (its title), "item" (the item's title), int "selection_start"</li>
 * <li>"select_contacts": boolean "with_header", int "max_select_count", long[] "excluded_uids", long[] "locked_uids" → long[] "uids"</li>
 * <li>"select_group_members": "members" (a JSON array of {uid, role}) → long[] "uids"</li>
 * </ul>
 */
public class ChatUiNavigator {

    /**
     * The page is only built and returned here, not shown. setResult only records a result, so the
     * activity hands back whatever the last selection set before it finishes.
     */
    public static Page navigate(PageHost host, Bundle bundle) {
        final PageActivity activity = host.getPageActivity();
        // A null bundle gives a null page name. That name matches no branch and reaches the throw
        // at the end, so each branch below can read the bundle without a null check.
        String page = bundle == null ? null : bundle.getString("page");
        if ("at_group_member".equals(page)) {
            // Bundle getters give 0 for a missing group_id or msg_type, so a bundle without them
            // still builds a page.
            AtGroupMemberPage at = AtGroupMemberPage.newInstance(activity, bundle.getLong("group_id"), bundle.getInt("msg_type"));
            at.setItemSelectListener(new AtGroupMemberPage.ItemSelectListener() {
                @Override
                public void onSelectGroupMember(GroupMemberItem member, int position) {
                    // A member result carries uid and nickname but no at_all extra. A reader can
                    // tell the two choices apart because only this one has no at_all extra.
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("uid", member.uid).putExtra("nickname", member.nickname));
                }

                @Override
                public void onSelectAtAll() {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("at_all", true));
                }
            });
            return at;
        } else if ("select_command".equals(page)) {
            // A missing "command" reaches the page as null, and a missing selection_start as 0.
            ChatSelectCommandPage select = ChatSelectCommandPage.newInstance(activity, bundle.getString("command"), bundle.getInt("selection_start"));
            select.setItemSelectListener(new ChatSelectCommandPage.ItemSelectListener() {
                @Override
                public void onSelect(ChatCommand command, CommandItem item, int selectionStart) {
                    // Only the titles of the command and the item go back, together with the
                    // selection start the page reports, which need not equal the one passed in.
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("command", command.title)
                            .putExtra("item", item.title).putExtra("selection_start", selectionStart));
                }
            });
            return select;
        } else if ("select_contacts".equals(page)) {
            // with_header defaults to false and max_select_count to 1 when absent. A missing uid
            // array becomes a null list through listOf, not an empty one.
            SelectContactListPage select = new SelectContactListPage(activity, bundle.getBoolean("with_header"),
                    bundle.getInt("max_select_count", 1), listOf(bundle.getLongArray("excluded_uids")), listOf(bundle.getLongArray("locked_uids")));
            select.setOnConfirmClickedListener(new SelectContactListPage.OnSelectContactConfirmClickedListener() {
                @Override
                public void onConfirmClicked(List<ContactItem> selectedUsers) {
                    // The uids keep the order in which the page lists the selected contacts. An
                    // empty selection still yields RESULT_OK with a zero-length array.
                    long[] uids = new long[selectedUsers.size()];
                    for (int i = 0; i < uids.length; i++) {
                        uids[i] = selectedUsers.get(i).uid;
                    }
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("uids", uids));
                }
            });
            return select;
        } else if ("select_group_members".equals(page)) {
            SelectGroupMemberListPage select;
            try {
                // A parse failure is rethrown as IllegalArgumentException with the JSONException
                // as its cause, the same exception type the caller gets for an unknown page.
                select = new SelectGroupMemberListPage(activity, new JSONArray(bundle.getString("members")));
            } catch (JSONException e) {
                throw new IllegalArgumentException("members is no JSON array", e);
            }
            select.setConfirmListener(new SelectGroupMemberListPage.OnSelectGroupMemberConfirmClickedListener() {
                @Override
                public void onSelectGroupMembers(List<Long> selectedUids) {
                    // Each Long is unboxed into the primitive array in list order. For example,
                    // [7, 9] becomes long[]{7, 9}.
                    long[] uids = new long[selectedUids.size()];
                    for (int i = 0; i < uids.length; i++) {
                        uids[i] = selectedUids.get(i);
                    }
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("uids", uids));
                }
            });
            return select;
        }
        throw new IllegalArgumentException("no chat page named " + page);
    }

    /**
     * Boxes each uid into a new list, keeping order and duplicates. A null array maps to null
     * rather than to an empty list.
     */
    private static List<Long> listOf(long[] uids) {
        if (uids == null) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();
        for (long uid : uids) {
            list.add(uid);
        }
        return list;
    }
}
