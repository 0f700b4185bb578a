/*
 * Shows the non-role-1 members of a group as a checkable list and hands the chosen uids to a
 * listener when the toolbar menu is tapped. The constructor keeps only members whose role is not
 * 1. The list adapter reads names and avatars from UserInfoDb. Row taps and checkbox taps both go
 * through toggleMember, which edits selectedUids, enables the confirm item only while something is
 * selected, and redraws the list. Rows get their checked state from selectedUids, so a reused row
 * never shows a stale tick.
 */
package sh.lilith.lilithchat.pages.group;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectViewByName;
import net.neevek.android.lib.paginize.annotation.InsertPageLayoutByName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.common.db.UserInfoDb;
import sh.lilith.lilithchat.common.page.ToolbarPage;
import sh.lilith.lilithchat.lib.ui.OverScrollListView;
import sh.lilith.lilithchat.lib.util.AvatarLoader;
import sh.lilith.lilithchat.pojo.UserBasicInfo;

@InsertPageLayoutByName(parent = "lilithchat_sdk_layout_content_container", value = "lilithchat_sdk_page_select_group_member_list")
public class SelectGroupMemberListPage extends ToolbarPage {

    /**
     * Receives the page's selectedUids list itself, not a copy, once the page has been hidden.
     */
    public interface OnSelectGroupMemberConfirmClickedListener {
        void onSelectGroupMembers(List<Long> selectedUids);
    }

    @InjectViewByName("lilithchat_sdk_lv_group_list")
    private OverScrollListView   groupListView;
    /**
     * Built in initAdapter. It reads the members field, so that field must be filled first.
     */
    private GroupMemberAdapter adapter;

    private OnSelectGroupMemberConfirmClickedListener confirmListener;
    /**
     * Holds boxed uids, so contains and remove compare with Long.equals.
     */
    private List<Long>                         selectedUids = new ArrayList<Long>();

    /**
     * Only the filtered members are kept here. List positions and adapter positions index this
     * array, not the constructor argument.
     */
    private JSONArray members = new JSONArray();

    public SelectGroupMemberListPage(PageActivity activity, JSONArray members) {
        super(activity);

        // An entry that is not an object, or has no integer role, throws JSONException. It is
        // logged and skipped, so it never shows in the list.
        for (int i = 0; i < members.length(); ++i) {
            try {
                JSONObject member = members.getJSONObject(i);
                if (member.getInt("role") != 1) {
                    this.members.put(member);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        inflateMenu(R.menu.lilithchat_sdk_menu_confirm);

        setupItemClick();
        initAdapter();

        // The confirm item starts disabled, because nothing is selected yet.
        getToolbar().getMenu().getItem(0).setEnabled(false);
    }

    @Override
    public void onUncover(Object arg) {
        // Redraws the rows when the page is back on top, so names and avatars are read from
        // UserInfoDb again.
        adapter.notifyDataSetChanged();
        super.onUncover(arg);
    }

    public void setConfirmListener(OnSelectGroupMemberConfirmClickedListener listener) {
        confirmListener = listener;
    }

    private void initAdapter() {
        adapter = new GroupMemberAdapter();
        groupListView.setAdapter(adapter);
    }

    private void setupItemClick() {
        groupListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    toggleMember(position);
                }
            }
        );
    }

    private void toggleMember(int position) {
        try {
            JSONObject member = members.getJSONObject(position);
            // Boxing to Long matters here. remove(uid) then calls List.remove(Object) and drops
            // the uid itself. A primitive long would not compile as an index, and an int would be
            // taken as a position.
            Long uid = member.getLong("uid");
            if (selectedUids.contains(uid)) {
                selectedUids.remove(uid);
            } else {
                selectedUids.add(uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, selecting one uid and then deselecting it brings the size back to 0, and
        // the confirm item is disabled again.
        getToolbar().getMenu().getItem(0).setEnabled(selectedUids.size() > 0);
        // The checkbox state comes only from selectedUids in getView, so the whole list is redrawn
        // after each toggle.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean onMenuItemSelected(MenuItem item) {
        // Any menu item confirms. The page hides first, then reports the selection. With no
        // listener set, the selection is simply dropped.
        hide(true);

        if (confirmListener != null) {
            confirmListener.onSelectGroupMembers(selectedUids);
        }

        return true;
    }

    private class GroupMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return members.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext())
                                            .inflate(R.layout.lilithchat_sdk_page_select_contact_list_item,
                                                     parent, false);
                holder.headerView = (TextView) convertView.findViewById(
                    R.id.lilithchat_sdk_tv_contact_item_header
                );
                holder.nameView = (TextView) convertView.findViewById(R.id.lilithchat_sdk_tv_contact_name);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.lilithchat_sdk_iv_contact_avatar);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.lilithchat_sdk_cb_select_contact);
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is set to the current position on every getView call. This
                        // single listener, created once per inflated row, therefore toggles the
                        // member the row shows now, not the one it was built for.
                        int position = (Integer) v.getTag();
                        toggleMember(position);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject member = members.optJSONObject(position);
            if (member != null) {
                // optLong gives 0 when uid is missing, so the lookup and the selection check use
                // uid 0.
                long uid = member.optLong("uid");
                UserBasicInfo userInfo = UserInfoDb.getInstance().getUserInfo(uid);

                holder.checkBox.setTag(position);
                holder.headerView.setVisibility(View.GONE);
                if (userInfo != null) {
                    holder.nameView.setText(userInfo.nickname);
                    AvatarLoader.loadAvatar(holder.avatarView, userInfo.avatarUrl, R.drawable.lilithchat_sdk_user_default_avatar);
                } else { // not the previous member's of a reused row
                    holder.nameView.setText(null);
                    AvatarLoader.loadAvatar(holder.avatarView, null, R.drawable.lilithchat_sdk_user_default_avatar);
                }

                if (member.optInt("role") == 1) {
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.checkBox.setEnabled(true);

                    if (selectedUids.contains(uid)) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            }

            return convertView;
        }

        public class ViewHolder {
            private TextView  headerView;
            private TextView  nameView;
            private ImageView avatarView;
            private CheckBox  checkBox;
        }
    }
}
