/*
 * Lets the user pick a group member to mention, or "everyone". onShow picks a loader from the
 * bundle's message type: type 5 reads members with roles through ContactRepository and offers the
 * at-all row when the current user has role 1. Other types post the group.members request together
 * with the atall.config request, which offers the row when a config names the current user. Both
 * loaders skip the current user, give each member an 'A'–'Z' or '#' letter, rebuild the side bar,
 * sort by letter and refresh MemberAdapter. Member row clicks report to ItemSelectListener and
 * finish the page.
 */
package sh.lilith.lilithchat.pages.command;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectViewByName;
import net.neevek.android.lib.paginize.annotation.InsertPageLayoutByName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.core.image.ImageLoader;
import sh.lilith.lilithchat.core.net.ApiClient;
import sh.lilith.lilithchat.core.net.ContactRepository;
import sh.lilith.lilithchat.core.net.ResponseCallback;
import sh.lilith.lilithchat.common.db.UserInfoDb;
import sh.lilith.lilithchat.common.page.ToolbarPage;
import sh.lilith.lilithchat.data.remote.api.ApiCallback;
import sh.lilith.lilithchat.session.SessionManager;
import sh.lilith.lilithchat.lib.ui.OverScrollListView;
import sh.lilith.lilithchat.lib.ui.SideBar;
import sh.lilith.lilithchat.lib.util.PinyinHelper;
import sh.lilith.lilithchat.pojo.GroupMemberItem;
import sh.lilith.lilithchat.pojo.UserBasicInfo;

@InsertPageLayoutByName(parent = "lilithchat_sdk_layout_content_container", value = "lilithchat_sdk_page_at_group_member_list")
public class AtGroupMemberPage extends ToolbarPage {

    /**
     * Bundle keys are prefixed with the class name so they do not collide with other entries in
     * the page bundle.
     */
    private static final String GROUP_ID_KEY = AtGroupMemberPage.class.getName() + "_group_id";
    private static final String MSG_TYPE_KEY = AtGroupMemberPage.class.getName() + "_msg_type";

    @InjectViewByName("lilithchat_sdk_tv_title")
    private TextView titleText;

    @InjectViewByName("lilithchat_sdk_title_layout")
    private LinearLayout titleLayout;

    @InjectViewByName("lilithchat_sdk_alphabetical_index_bar")
    private SideBar sideBar;

    @InjectViewByName("lilithchat_sdk_tv_zoomed_in_letter_float_layer")
    private TextView floatLetterView;

    @InjectViewByName("lilithchat_sdk_lv_group_member_list")
    private OverScrollListView listView;

    private MemberAdapter adapter;

    private List<GroupMemberItem> members = new ArrayList<GroupMemberItem>();

    private ItemSelectListener itemSelectListener;

    /**
     * Set by whichever loader adds the at-all header. loadMembersWithRoles checks it so the header
     * is added only once. timesPerDay and timesUsed are copied from the matching config entry.
     */
    private boolean atAllAvailable;
    private int timesPerDay;
    private int timesUsed;

    /**
     * Private, so pages come from newInstance, which fills the bundle that onShow reads. Listeners
     * and the adapter are bound here before any data arrives.
     */
    private AtGroupMemberPage(PageActivity activity) {
        super(activity);

        bindItemClick();
        bindSideBar();
        bindScroll();
        initAdapter();
    }

    @Override
    public void onShow() {
        super.onShow();
        showLoading();
        // Message type 5 takes the role-aware loader. Every other type makes two independent
        // requests whose callbacks may arrive in either order.
        if (getBundle().getInt(MSG_TYPE_KEY) == 5) {
            loadMembersWithRoles();
        } else {
            loadMembers();
            loadAtAllConfig();
        }
    }

    // 获取可用字母列表
    private List<String> buildLetterIndex() {
        // Collects each distinct letter in upper case, then sorts with '#' last. For member
        // letters B, A, #, B the result is [A, B, #].
        if (members == null) {
            return null;
        }
        // 过滤冲突的字母
        Set<String> letters = new HashSet<String>();
        for (GroupMemberItem u : members) {
            if (u != null) {
                letters.add(String.valueOf(u.letter).toUpperCase());
            }
        }

        // 所有索引的集合
        List<String> indexArray = new ArrayList<String>(letters);
        // 给索引表排序
        Collections.sort(indexArray, new Comparator<String>() {
            public int compare(String leftLetter, String rightLetter) {
                // Empty or null strings sort before everything else.
                if (leftLetter == null || leftLetter.length() == 0) {
                    return -1;
                }
                if (rightLetter == null || rightLetter.length() == 0) {
                    return 1;
                }
                char left = leftLetter.charAt(0);
                char right = rightLetter.charAt(0);

                // 判断排序规则
                if (right == '#') { // 在最后显示
                    // '#' goes after every other letter.
                    return -1;
                } else if (left == '#') {
                    return 1;
                } else {
                    // Letters other than '#' use plain char order.
                    return left >= right ? (left == right ? 0 : 1) : -1;
                }
            }
        });
        return indexArray;
    }

    private void loadAtAllConfig() {
        // The body is built by concatenating the numeric group id, for example {"group_id": 42}.
        ApiClient.post("/whmp/atall.config", "{\"group_id\": " + getBundle().getLong(GROUP_ID_KEY) + "}", new ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errCode, String errMsg) {
                // A non-zero errCode leaves the page without an at-all row; no error state is
                // shown for this request.
                if (errCode == 0) {
                    JSONArray list = jsonObject.optJSONArray("configs");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            // Only the first config entry matching the current uid is used,
                            // because the loop breaks after it.
                            if (item.optLong("uid") == SessionManager.getInstance().getCurrentUser().uid) { // 仅处理自己相关的
                                atAllAvailable = true;
                                timesPerDay = item.optInt("timesPerDay");
                                timesUsed = item.optInt("used");
                                // Adding a header shifts list positions by one. bindSideBar
                                // compensates with getHeaderViewsCount.
                                View atAllItem = lazyInitializeLayout(R.layout.lilithchat_sdk_page_at_group_member_list_header);
                                atAllItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The page finishes only when a listener is set.
                                        if (itemSelectListener != null) {
                                            itemSelectListener.onSelectAtAll();
                                            finishPage();
                                        }
                                    }
                                });
                                listView.addHeaderView(atAllItem);
                                // Scrolls back to the top so the newly added header is visible.
                                listView.setSelection(0);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void loadMembersWithRoles() {
        ContactRepository.getGroupMembers(getBundle().getLong(GROUP_ID_KEY), false, new ApiCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject result, boolean isFromCache, int retry, int errCode, String errMsg) {
                // On error the page shows its error state and leaves members unchanged.
                if (errCode != 0) {
                    showError();
                } else {
                    showContent();

                    JSONArray list = result.optJSONArray("members");
                    if (list != null) {
                        // The list is cleared only when the response has a "members" array;
                        // otherwise the old rows stay.
                        members.clear();
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                // A malformed entry throws JSONException and is skipped by the
                                // empty catch, and the loop continues.
                                JSONObject item = list.getJSONObject(i);
                                long uid = item.optLong("uid");
                                int role = item.optInt("role");
                                if (SessionManager.getInstance().getCurrentUser().uid != uid) { // 自己不在候选项中
                                    // Nickname and avatar come from the local UserInfoDb, and a
                                    // uid with no stored entry is left out of the list.
                                    UserBasicInfo basicInfo = UserInfoDb.getInstance().getUserInfo(uid);
                                    if (basicInfo != null) {
                                        GroupMemberItem member = new GroupMemberItem();
                                        String name = basicInfo.nickname;
                                        member.nickname = name;
                                        member.avatarUrl = basicInfo.avatarUrl;
                                        member.uid = uid;
                                        // An empty nickname passes '#'. Whatever getFirstLetter
                                        // returns, only 'A'..'Z' is kept and anything else,
                                        // lowercase included, becomes '#'.
                                        char letter = PinyinHelper.getFirstLetter(name.isEmpty() ? '#' : name.charAt(0));

                                        if (isLetter(letter)) {
                                            member.letter = letter;
                                        } else {
                                            member.letter = '#';
                                        }

                                        members.add(member);
                                    }
                                }
                                // atAllAvailable limits this to one header even if the loop meets
                                // the current user's entry again.
                                if (role == 1 && uid == SessionManager.getInstance().getCurrentUser().uid && !atAllAvailable) { // 有@全体成员权限，显示功能
                                    atAllAvailable = true;
                                    View atAllItem = lazyInitializeLayout(R.layout.lilithchat_sdk_page_at_group_member_list_header);
                                    atAllItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (itemSelectListener != null) {
                                                itemSelectListener.onSelectAtAll();
                                                finishPage();
                                            }
                                        }
                                    });
                                    listView.addHeaderView(atAllItem);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // The index can be built before sorting because buildLetterIndex sorts its
                        // own list.
                        sideBar.setAlphaArray(buildLetterIndex());
                        // Collections.sort is stable, so members sharing a letter keep server
                        // order. Grouping by letter is what lets getPositionForSection's
                        // first-match scan find the start of a section.
                        Collections.sort(members, new LetterComparator());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void loadMembers() {
        ApiClient.post("/whmp/group.members", "{\"group_id\": " + getBundle().getLong(GROUP_ID_KEY) + "}", new ResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject, int errCode, String errMsg) {
                if (errCode != 0) {
                    showError();
                } else {
                    showContent();

                    JSONArray list = jsonObject.optJSONArray("list");
                    if (list != null) {
                        members.clear();
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                // getLong and getString throw on missing keys, so an entry lacking
                                // uid, nickname or avatar_url is skipped by the catch.
                                JSONObject item = list.getJSONObject(i);
                                if (SessionManager.getInstance().getCurrentUser().uid != item.getLong("uid")) { // 自己不在候选项中
                                    GroupMemberItem member = new GroupMemberItem();
                                    member.nickname = item.getString("nickname");
                                    member.avatarUrl = item.getString("avatar_url");
                                    member.uid = item.getLong("uid");
                                    char letter = PinyinHelper.getFirstLetter(member.nickname.isEmpty() ? '#' : member.nickname.charAt(0));

                                    if (isLetter(letter)) {
                                        member.letter = letter;
                                    } else {
                                        member.letter = '#';
                                    }

                                    members.add(member);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        sideBar.setAlphaArray(buildLetterIndex());
                        Collections.sort(members, new LetterComparator());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initAdapter() {
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
    }

    private void bindSideBar() {
        sideBar.setTextView(floatLetterView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The section is the char code of the touched letter. -1 means no member has that
                // letter, so nothing happens.
                if (position != -1) {
                    if (position == -2) { // 上箭头，触摸跳到页头
                        listView.setSelection(0);
                        // Jumping to the top hides the floating title, since the first rows carry
                        // their own header.
                        titleLayout.setVisibility(View.GONE);
                    } else if (position == -3) {
                        // 星号，触摸什么都不用做
                    } else {
                        // Adapter positions exclude headers. With one header and a section
                        // starting at adapter row 3, the list selects row 4.
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                }
            }
        });
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                if (itemSelectListener != null) {
                    // The list's own adapter is asked rather than MemberAdapter, so pos is
                    // resolved with header rows counted.
                    GroupMemberItem member = (GroupMemberItem) adapterView
                            .getAdapter().getItem(pos);
                    itemSelectListener.onSelectGroupMember(member, 0);
                }
                // The page finishes even when no listener is set.
                finishPage();
            }
        });
    }

    private void bindScroll() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a finger starts scrolling, whatever view has focus in the activity loses
                // it.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View currentFocus = getContext().getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Keeps a floating section title pinned over the list, pushed up by the next
                // section header.
                View item0 = view.getChildAt(0);
                if (item0 != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = item0.getBottom();
                    int top = item0.getTop();

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();

                    // If the first child's bottom is above the title, the title is shifted up by
                    // the difference. With titleHeight 40 and bottom 25, topMargin becomes -15.
                    if (bottom < titleHeight) {
                        // 位于底部的边界牌 滚动效果实现
                        View item1 = view.getChildAt(1);
                        // item1 is cast to LinearLayout, so rows need a LinearLayout root. If its
                        // first child, the section header, is hidden, the next row starts no new
                        // section and the title is left as is.
                        if (item1 != null) {
                            LinearLayout linearLayout = (LinearLayout) item1;
                            if (linearLayout.getChildCount() > 0) {
                                View child = linearLayout.getChildAt(0);
                                if (View.VISIBLE != child
                                        .getVisibility()) {
                                    return; // 底部不完整显示，位置需要调整
                                }
                            }
                        }
                        params.topMargin = bottom - titleHeight;
                        titleLayout.setLayoutParams(params);

                        titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        // The margin is reset only when it differs, which avoids a layout pass on
                        // every scroll event.
                        if (params.topMargin != 0) {
                            params.topMargin = 0;
                            titleLayout.setLayoutParams(params);
                        }
                        // At the very top with the first row fully shown, that row's own header is
                        // visible, so the floating title hides.
                        if (firstVisibleItem == 0) {
                            if (top >= 0) {
                                titleLayout.setVisibility(View.GONE);
                                return;
                            } else {
                                titleLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Header rows added with addHeaderView(View) carry null data, so the title
                    // hides while a header is first.
                    if (view.getItemAtPosition(firstVisibleItem) != null) {
                        titleLayout.setVisibility(View.VISIBLE);
                        GroupMemberItem member = (GroupMemberItem) view.getItemAtPosition(firstVisibleItem);
                        char letter = member.letter;
                        titleText.setText(letter + "");
                    } else {
                        titleLayout.setVisibility(View.GONE);
                    }
                } else {
                    // No visible child, such as an empty list, still leaves the title shown.
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class LetterComparator implements java.util.Comparator<GroupMemberItem> {

        /**
         * Equal letters compare as 0 and '#' sorts after all other letters. Any other pair falls
         * back to char order, so A < B < ... < Z < #.
         */
        public int compare(GroupMemberItem left, GroupMemberItem right) {
            char leftLetter = left.letter;
            char rightLetter = right.letter;
            if (leftLetter == rightLetter) {
                return 0;
            }
            // 判断排序规则
            if (rightLetter == '#') { // 在最后显示
                return -1;
            } else if (leftLetter == '#') {
                return 1;
            } else {
                return leftLetter >= rightLetter ? (leftLetter == rightLetter ? 0 : 1) : -1;
            }
        }
    }

    /**
     * Sections are the letters' char codes, and getSections returns null. Section lookups scan
     * members directly, so the list must already be sorted by letter.
     */
    private class MemberAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int location) {
            return members.get(location);
        }

        @Override
        public long getItemId(int location) {
            // The uid serves as the row id.
            return members.get(location).uid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new MemberViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.lilithchat_sdk_page_select_contact_list_item, parent, false);
                viewHolder.headerView = (TextView) convertView
                        .findViewById(R.id.lilithchat_sdk_tv_contact_item_header);
                viewHolder.avatarView = (ImageView) convertView
                        .findViewById(R.id.lilithchat_sdk_iv_contact_avatar);
                viewHolder.nameView = (TextView) convertView
                        .findViewById(R.id.lilithchat_sdk_tv_contact_name);
                viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.lilithchat_sdk_cb_select_contact);
                // The item layout is shared with contact selection, and its checkbox is hidden
                // here.
                viewHolder.checkBox.setVisibility(View.GONE);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MemberViewHolder) convertView.getTag();
            }
            GroupMemberItem member = (GroupMemberItem) getItem(position);
            if (member != null) {
                if (member.avatarUrl != null) {
                    ImageLoader.loadImage(viewHolder.avatarView, member.avatarUrl);
                }
                if (member.nickname != null) {
                    viewHolder.nameView.setText(member.nickname);
                }

                // A row shows its header only when it is the first member with its letter. For
                // letters [A, A, B], rows 0 and 2 show headers.
                if (position == getPositionForSection(getSectionForPosition(position))) {
                    viewHolder.headerView.setVisibility(View.VISIBLE);
                    viewHolder.headerView.setText(String.valueOf(member.letter));
                } else {
                    viewHolder.headerView.setVisibility(View.GONE);
                }
                viewHolder.headerView.setTag(member.letter);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            // A linear scan, run once per getView call and once per side-bar touch, that returns
            // the first index whose letter equals the section.
            for (int i = 0; i < getCount(); i++) {
                GroupMemberItem item = members.get(i);
                char firstLetter = item.letter;
                if (firstLetter == section) {
                    return i;
                }
            }

            if (8593 == section) { // 上箭头
                return -2;
            }
            if (9734 == section) { // 五角星
                return -3;
            }
            // -1 covers a letter with no members, and callers ignore it.
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The member's letter is returned widened to its char code.
            GroupMemberItem member = members.get(position);
            return member.letter;
        }
    }

    private class MemberViewHolder {
        private TextView headerView;
        private ImageView avatarView;
        private TextView nameView;
        private CheckBox checkBox;
    }

    /**
     * The bundle is filled after construction, which is fine because onShow, not the constructor,
     * reads it.
     */
    public static AtGroupMemberPage newInstance(PageActivity activity, long groupId, int msgType) {
        AtGroupMemberPage page = new AtGroupMemberPage(activity);
        Bundle bundle = page.getBundle();
        bundle.putLong(GROUP_ID_KEY, groupId);
        bundle.putInt(MSG_TYPE_KEY, msgType);
        return page;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public interface ItemSelectListener {
        public void onSelectGroupMember(GroupMemberItem member, int position);

        public void onSelectAtAll();
    }

    /**
     * Only uppercase ASCII counts, so loaders turn lowercase and other characters into '#'.
     */
    private boolean isLetter(char c) {
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        return false;
    }
}
