/*
 * Lists the current user's contacts grouped by section letter, with an alphabet side bar and a
 * pinned section title, and lets the user check up to maxSelectCount of them. The constructor
 * wires the side bar, the optional header, click and scroll listeners and the adapter, then
 * disables the confirm menu item. onShown starts loadContacts. Its callback parses the JSON into
 * the shared contacts list, disables excluded and locked uids, builds the side bar letters and
 * sorts. toggleSelection moves contacts between NORMAL and SELECTED and keeps the confirm item
 * enabled only while something is selected. onMenuItemSelected hides the page and passes the
 * selected contacts plus the locked ones to the listener.
 */
package sh.lilith.lilithchat.pages.group;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import org.json.JSONObject;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.common.page.MenuPage;
import sh.lilith.lilithchat.data.remote.api.ApiCallback;
import sh.lilith.lilithchat.common.log.Logger;
import sh.lilith.lilithchat.core.net.ContactRepository;
import sh.lilith.lilithchat.session.SessionManager;
import sh.lilith.lilithchat.lib.ui.OverScrollListView;
import sh.lilith.lilithchat.lib.ui.SideBar;
import sh.lilith.lilithchat.lib.util.AvatarLoader;
import sh.lilith.lilithchat.lib.util.PinyinHelper;
import sh.lilith.lilithchat.pojo.ContactComparator;
import sh.lilith.lilithchat.pojo.ContactItem;
import sh.lilith.lilithchat.pojo.UserProfile;

@InsertPageLayoutByName(value = "lilithchat_sdk_page_select_contact_list",
        parent = "lilithchat_sdk_layout_content_container")
public class SelectContactListPage extends MenuPage {
    /**
     * Bundle key for the list view's scroll state. The state is saved here and applied once, after
     * the next successful load.
     */
    private static final String LIST_STATE_KEY = SelectContactListPage.class.getName() + "_listview_state";

    @InjectViewByName("lilithchat_sdk_lv_contact_list")
    private OverScrollListView listView;

    @InjectViewByName("lilithchat_sdk_alphabetical_index_bar")
    private SideBar sideBar;

    @InjectViewByName("lilithchat_sdk_tv_zoomed_in_letter_float_layer")
    private TextView zoomedLetterView;

    @InjectViewByName("lilithchat_sdk_title_layout")
    private LinearLayout titleLayout;

    @InjectViewByName("lilithchat_sdk_tv_title")
    private TextView titleView;

    /**
     * Single list shared by the adapter, the side bar lookup, the pinned title, selection counting
     * and confirm. parseContacts refills it in place.
     */
    private List<ContactItem> contacts = new ArrayList<ContactItem>();

    private ContactAdapter adapter;
    /**
     * loading and loaded guard onShown so the initial fetch runs at most once. loaded becomes true
     * after any reply, including an error.
     */
    private boolean loading;
    private boolean loaded;
    /**
     * Scroll state restored from the bundle, held until contacts arrive because it is only applied
     * after the list is filled, then cleared.
     */
    private Parcelable listViewState;

    /**
     * Cap on SELECTED contacts. Excluded and locked contacts are DISABLED, so they never count
     * against it.
     */
    private int maxSelectCount = 1;
    private List<Long> excludedUids;
    private List<Long> lockedUids;

    private static int headerCount = 2;
    private UserProfile currentUser;
    private OnSelectContactConfirmClickedListener confirmListener;

    public interface OnSelectContactConfirmClickedListener {
        void onConfirmClicked(List<ContactItem> selectedUsers);
    }
    /**
     * Both uid lists default to null, meaning nothing is excluded or locked.
     */
    public SelectContactListPage(PageActivity activity,
                                 boolean withHeader,
                                 int maxSelectCount) {
        this(activity, withHeader, maxSelectCount, null, null);
    }

    public SelectContactListPage(PageActivity activity,
                                 boolean withHeader,
                                 int maxSelectCount,
                                 List<Long> excludedUids) {
        this(activity, withHeader, maxSelectCount, excludedUids, null);
    }

    public SelectContactListPage(PageActivity activity,
                                 boolean withHeader,
                                 int maxSelectCount,
                                 List<Long> excludedUids,
                                 List<Long> lockedUids) {
        super(activity);

        currentUser = SessionManager.getInstance().getCurrentUser();
        this.maxSelectCount = maxSelectCount;
        this.excludedUids = excludedUids;
        this.lockedUids = lockedUids;

        // The menu is inflated first because item 0 is read at the end of the constructor.
        // setupHeader runs before setupAdapter, so the header is in place when the adapter is
        // attached.
        inflateMenu(R.menu.lilithchat_sdk_menu_confirm);
        setupSideBar();
        if (withHeader) {
            setupHeader();
        }
        setupItemClick();
        setupScrollListener();

        setupAdapter();

        // Confirm starts disabled; toggleSelection enables it once at least one contact is
        // selected.
        MenuItem confirmMenuItem = getToolbar().getMenu().getItem(0);
        confirmMenuItem.setEnabled(false);
    }

    public void setOnConfirmClickedListener(OnSelectContactConfirmClickedListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected boolean onMenuItemSelected(MenuItem item) {
        // Hides the page for any menu item, then collects the SELECTED contacts plus the locked
        // ones. Locked contacts are DISABLED, but they are still returned as part of the
        // selection.
        this.hide(true);

        if (confirmListener != null) {
            List<ContactItem> selectedItems = new ArrayList<ContactItem>();
            for (ContactItem contactItem : contacts) {
                if (contactItem.state == ContactItem.ContactState.SELECTED ||
                    (lockedUids != null && lockedUids.contains(contactItem.uid))) {
                    selectedItems.add(contactItem);
                }
            }

            confirmListener.onConfirmClicked(selectedItems);
        }

        return true;
    }

    /**
     * Returns the distinct upper-cased section letters, sorted with '#' last. Example: letters B,
     * #, A, B form the set {A, B, #} and sort to [A, B, #]. Duplicates are impossible because of
     * the set, so the comparator never sees two '#' entries.
     */
    private List<String> buildSectionLetters() {
        if (contacts == null) return null;

        Set<String> sectionLetterSet = new HashSet<String>();
        for(ContactItem item : contacts) {
            if (item != null) {
                sectionLetterSet.add(String.valueOf(item.sectionLetter).toUpperCase());
            }
        }

        List<String> sectionLetterList = new ArrayList<String>(sectionLetterSet);
        Collections.sort(sectionLetterList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs == null || lhs.length() == 0) {
                    return -1;
                } else if (rhs == null || rhs.length() == 0) {
                    return 1;
                }

                char letterL = lhs.charAt(0);
                char letterR = rhs.charAt(0);

                // A '#' on the right sorts the left entry first, and a '#' on the left sorts it
                // last. This pushes '#' to the end.
                if (letterR == '#') {
                    return -1;
                } else if (letterL == '#') {
                    return 1;
                } else {
                    // Otherwise a plain char comparison, giving A to Z.
                    return letterL >= letterR ? (letterL == letterR ? 0 : 1) : -1;
                }
            }
        });

        return sectionLetterList;
    }

    /**
     * Linear scan over every contact; DISABLED contacts are never counted.
     */
    private int countSelected() {
        int count = 0;
        for (ContactItem contact : contacts) {
            if (contact.state == ContactItem.ContactState.SELECTED) {
                ++count;
            }
        }

        return count;
    }

    private void setupSideBar() {
        sideBar.setTextView(zoomedLetterView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter is mapped through the adapter. -1 means no contact has that
                // letter and is ignored. -2 is the '↑' entry: it scrolls to the top and hides the
                // pinned title. -3 is the '☆' entry and does nothing. Any other value is an index
                // into contacts, shifted by the header count. Example: with one header and the
                // first 'C' contact at index 4, the list selects row 5.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    if (position == -2) {
                        listView.setSelection(0);
                        titleLayout.setVisibility(View.GONE);
                    } else if (position != -3) {
                        listView.setSelection(position + listView.getHeaderViewsCount());
                    }
                }
            }
        });
    }

    private void setupHeader() {
        listView.setSelectionAfterHeaderView();

        View header = lazyInitializeLayout(R.layout.lilithchat_sdk_page_select_contact_list_header);
        ViewGroup groupSelect = (ViewGroup) header.findViewById(R.id.lilithchat_sdk_select_contact_select_group);
        groupSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectGroupPage selectGroupPage = new SelectGroupPage(getContext());
                selectGroupPage.show();
            }
        });

        // Added with null data and as not selectable, so tapping the header does not reach the
        // item click listener.
        listView.addHeaderView(header, null, false);
    }

    private void setupAdapter() {
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition on the parent accounts for header rows, so the raw position is
                // not used to index contacts directly.
                ContactItem contactItem = (ContactItem)parent.getItemAtPosition(position);
                toggleSelection(contactItem);
            }
        });
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Keeps a pinned title at the top showing the section letter of the first visible row.
            // When the first child's bottom rises above the title's height, the title is pushed up
            // by the difference. Example: titleHeight 40 and bottom 25 give topMargin -15, so the
            // title slides 15 pixels up.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstChild = view.getChildAt(0);
                if (firstChild != null) {
                    int titleHeight = titleLayout.getHeight();
                    int bottom = firstChild.getBottom();
                    int top = firstChild.getTop();
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    if (bottom < titleHeight) { //向上滚动，与下面一条数据替换
                        // Child 0 of the second visible row is treated as its section header. If
                        // that header is hidden, the next row is in the same section, so the title
                        // is not pushed and the method returns.
                        LinearLayout head = (LinearLayout) view.getChildAt(1);
                        if (head != null && head.getChildCount() > 0) {
                            View headerText = head.getChildAt(0);
                            if (headerText.getVisibility() != View.VISIBLE) {
                                return;
                            }
                        }
                        float pushedDistance = bottom - titleHeight;
                        lp.topMargin = (int) pushedDistance;
                        titleLayout.setLayoutParams(lp);
                        titleLayout.setVisibility(View.VISIBLE);
                    } else {    //自然状态
                        if (lp.topMargin != 0) {
                            lp.topMargin = 0;
                            titleLayout.setLayoutParams(lp);
                        }
                        // At the very top, with the first row fully shown, that row's own header
                        // is visible, so the pinned title is hidden.
                        if (firstVisibleItem == 0) {
                            if (top >= 0) {
                                titleLayout.setVisibility(View.GONE);
                                return;
                            } else {
                                titleLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The header row has null data, so the title is hidden while it is the first
                    // visible item.
                    if (view.getItemAtPosition(firstVisibleItem) != null) {
                        titleLayout.setVisibility(View.VISIBLE);
                        char title = ((ContactItem) view.getItemAtPosition(firstVisibleItem)).sectionLetter;
                        titleView.setText(String.valueOf(title));
                    } else {
                        titleLayout.setVisibility(View.GONE);
                    }
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once the user starts dragging the list, any focused view in the activity loses
                // focus.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View focusView = getContext().getCurrentFocus();
                    if (focusView != null) {
                        focusView.clearFocus();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; loadContacts applies it after the data arrives.
        listViewState = savedInstanceState.getParcelable(LIST_STATE_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(LIST_STATE_KEY, listView.onSaveInstanceState());
    }

    @Override
    public void onShown() {
        // Fetches only on the first show. Later shows keep the loaded list.
        if (!loading && !loaded) {
            showLoading();
            loadContacts(false);
        }
    }

    @Override
    public void onUncover(Object data) {
        // Redraws the rows when the page becomes visible again.
        adapter.notifyDataSetChanged();
        super.onUncover(data);
    }

    private void loadContacts(boolean force) {

        // Marks loading before the request so that onShown does not start a second one.
        loading = true;
        ContactRepository.fetchContacts(currentUser.uid, force, true, new ApiCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json, boolean fromCache, int statusCode, int errorCode, String msg) {
                loading = false;
                loaded = true;

                // On success with a "list" array, the contacts are replaced, the rows redrawn and
                // any saved scroll state applied once. A success without the array keeps the
                // current contacts. On failure, the error view appears only when nothing has been
                // loaded so far.
                if(errorCode == 0) {
                    JSONArray contactListJsonArray = json.optJSONArray("list");

                    if(contactListJsonArray != null) {
                        parseContacts(contactListJsonArray);
                        Logger.debug("contact list: %d", contactListJsonArray.length());
                        adapter.notifyDataSetChanged();
                        if(listViewState != null) {
                            listView.onRestoreInstanceState(listViewState);
                            listViewState = null;
                        }
                    }

                    showContent();
                } else if(contacts.size() == 0){
                    showError();
                } else {
                    showContent(); // the contacts loaded before stay
                }
            }
        });
    }

    @Override
    protected boolean handleBackOrRefresh() {
        // When the base class does not handle the action, the contacts are reloaded without
        // forcing. The method always reports the action as handled.
        if(!super.handleBackOrRefresh()) {
            showLoading();
            loadContacts(false);
        }
        return true;
    }

    private void parseContacts(JSONArray contactListJsonArray) {
        // Replaces the whole list with freshly built items, so any earlier selection states are
        // dropped on a reload.
        if(contacts != null) {
            contacts.clear();
        }

        if(contactListJsonArray != null) {
            int i, count;
            count = contactListJsonArray.length();
            for (i = 0; i < count; ++i) {
                JSONObject jsonObj = contactListJsonArray.optJSONObject(i);
                // Entries with an empty nickname are skipped; createContact also needs at least
                // one character to read nickname.charAt(0).
                if (!TextUtils.isEmpty(jsonObj.optString("nickname"))) {
                    ContactItem contact = createContact(jsonObj.optLong("uid"),
                            jsonObj.optInt("user_type"),
                            jsonObj.optString("nickname"),
                            jsonObj.optString("avatar_url"),
                            jsonObj.optString("signature"));

                    // Excluded and locked uids both end up DISABLED. Locked contacts differ only
                    // in being added to the result on confirm.
                    if (excludedUids != null) {
                        for (long uid : excludedUids) {
                            if (contact.uid == uid) {
                                contact.state = ContactItem.ContactState.DISABLED;
                                break;
                            }
                        }
                    }

                    if (lockedUids != null) {
                        for (long uid : lockedUids) {
                            if (contact.uid == uid) {
                                contact.state = ContactItem.ContactState.DISABLED;
                                break;
                            }
                        }
                    }

                    contacts.add(contact);
                }
            }

            // The side bar letters come from a set that is sorted separately, so building them
            // before the contact sort does not affect their order.
            sideBar.setAlphaArray(buildSectionLetters());
        }

        Collections.sort(contacts, new ContactComparator());
    }

    private ContactItem createContact(long uid, int userType, String nickname, String avatarUrl, String signature) {
        ContactItem contactItem = new ContactItem();

        contactItem.uid = uid;
        contactItem.nickname = nickname;
        contactItem.avatarUrl = avatarUrl;
        contactItem.signature = signature;
        // The section letter comes from the first character of the nickname. Anything PinyinHelper
        // returns outside 'A' to 'Z', such as '7', becomes '#'.
        char sectionLetter = PinyinHelper.getFirstLetter(nickname.charAt(0));
        if (isUpperAlpha(sectionLetter)) {
            contactItem.sectionLetter = sectionLetter;
        } else {
            contactItem.sectionLetter = '#';
        }

        return contactItem;
    }

    private boolean isUpperAlpha(char ch) {
        return ch >= 'A' && ch <= 'Z';
    }

    /**
     * Positions here index contacts directly and exclude list header rows. getSections returns
     * null; the side bar instead passes a letter's char code to getPositionForSection.
     */
    private class ContactAdapter extends BaseAdapter implements SectionIndexer {
        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Returns the index of the first contact in list order whose letter equals the given
            // char code. '↑' and '☆' map to -2 and -3 only when no contact carries that char; any
            // other miss gives -1.
            for (int i = 0; i < getCount(); i++) {
                if (contacts.get(i).sectionLetter == sectionIndex) {
                    return i;
                }
            }

            // the side bar's special entries without a matching contact
            if ('↑' == sectionIndex) {
                return -2;
            } else if('☆' == sectionIndex) {
                return -3;
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the section letter as its char code, the same key getPositionForSection
            // searches for.
            return contacts.get(position).sectionLetter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;

            if (convertView == null) {
                holder = new ContactViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lilithchat_sdk_page_select_contact_list_item, parent, false);
                holder.headerText = (TextView) convertView.findViewById(R.id.lilithchat_sdk_tv_contact_item_header);
                holder.nameText = (TextView) convertView.findViewById(R.id.lilithchat_sdk_tv_contact_name);
                holder.avatar = (ImageView) convertView.findViewById(R.id.lilithchat_sdk_iv_contact_avatar);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.lilithchat_sdk_cb_select_contact);
                // The listener is created once per row. It reads the position from the tag that
                // each bind overwrites, so a recycled row toggles the contact it currently shows.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer)view.getTag();
                        ContactItem item = contacts.get(position);
                        toggleSelection(item);
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ContactViewHolder) convertView.getTag();
            }

            ContactItem contactItem = contacts.get(position);
            holder.checkBox.setTag(position);
            int section = getSectionForPosition(position);
            // The header is shown only on the first contact of its section. Example: rows A1, A2,
            // B1 show headers at positions 0 and 2.
            if (position == getPositionForSection(section)) {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(String.valueOf(contactItem.sectionLetter));
            } else {
                holder.headerText.setVisibility(View.GONE);
            }

            holder.headerText.setTag(contactItem.sectionLetter);

            String nickname = contactItem.nickname;
            String avatarUrl = contactItem.avatarUrl;

            holder.nameText.setText(nickname);
            AvatarLoader.loadAvatar(holder.avatar, avatarUrl, R.drawable.lilithchat_sdk_user_default_avatar);

            // The checkbox mirrors the state. DISABLED rows, locked ones included, appear
            // unchecked and cannot be tapped.
            switch (contactItem.state) {
                case NORMAL:
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(true);
                    break;
                case SELECTED:
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setEnabled(true);
                    break;
                case DISABLED:
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(false);
                    break;
                default:
                    break;
            }

            return convertView;
        }

        public class ContactViewHolder {
            private TextView headerText;
            private TextView nameText;
            private ImageView avatar;
            private CheckBox checkBox;
        }
    }

    private void toggleSelection(ContactItem item) {
        // A NORMAL contact becomes SELECTED only while fewer than maxSelectCount are selected. A
        // SELECTED contact goes back to NORMAL, and a DISABLED one is left as is. Example: with a
        // cap of 3 and 3 already selected, tapping a fourth does nothing.
        if (item == null) {
            Logger.error("contact is null");
            return;
        }

        if (item.state == ContactItem.ContactState.NORMAL && countSelected() < maxSelectCount) {
            item.state = ContactItem.ContactState.SELECTED;
        } else if (item.state == ContactItem.ContactState.SELECTED) {
            item.state = ContactItem.ContactState.NORMAL;
        }

        MenuItem confirmMenuItem = getToolbar().getMenu().getItem(0);
        // Locked contacts alone do not enable confirm, because countSelected only counts SELECTED
        // ones.
        confirmMenuItem.setEnabled(countSelected() > 0);

        adapter.notifyDataSetChanged();
    }

}
