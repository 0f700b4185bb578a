/*
 * Shows the items of one chat command, lets the user filter them by typing, and hands the tapped
 * item back to a listener before closing the page. newInstance puts the command string and caret
 * position into the page bundle, and onShow reads them back. onShow then looks the command up in
 * CommandManager and fills both item lists. afterTextChanged rebuilds filteredCommands, and both
 * the adapter and onItemClick index into that same list. The adapter is attached in the
 * constructor, so it exists before onShow or any typing calls notifyDataSetChanged on it.
 */
package sh.lilith.lilithchat.pages.command;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.paginize.PageActivity;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.command.CommandManager;
import sh.lilith.lilithchat.command.CommandManager.ChatCommand;
import sh.lilith.lilithchat.command.CommandManager.CommandItem;
import sh.lilith.lilithchat.common.page.BasePage;
import sh.lilith.lilithchat.common.ui.DrawableEditText;
import sh.lilith.lilithchat.lib.util.KeyboardUtils;
import sh.lilith.lilithchat.core.image.ImageLoader;

public class ChatSelectCommandPage extends BasePage implements TextWatcher, DrawableEditText.DrawableClickListener {
    private CommandAdapter adapter;
    private DrawableEditText searchBox;

    /**
     * allCommands keeps every item of the command, while filteredCommands is the subset on screen.
     * List positions always refer to filteredCommands.
     */
    private final List<CommandItem> allCommands = new ArrayList<CommandItem>();
    private final List<CommandItem> filteredCommands = new ArrayList<CommandItem>();

    private ChatCommand command;
    private ItemSelectListener itemSelectListener;

    /**
     * Caret position taken from the bundle and passed back unchanged to the listener.
     */
    private int selectionStart;

    public interface ItemSelectListener {
        void onSelect(ChatCommand command, CommandItem item, int selectionStart);
    }

    /**
     * Private so that callers go through newInstance, which fills the bundle that onShow depends
     * on.
     */
    private ChatSelectCommandPage(PageActivity activity) {
        super(activity);

        initAdapter();
    }

    private void initAdapter() {
        adapter = new CommandAdapter();
        getContentList().setAdapter(adapter);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rebuilds the visible list from scratch on each edit. Matching is a case-insensitive
        // substring test on the title: typing "ro" keeps "Roll" and "Error" but drops "Dice".
        // Empty text restores every item, including null ones, which the matching branch skips.
        filteredCommands.clear();
        if (s.length() == 0) {
            filteredCommands.addAll(allCommands);
        } else {
            final String filterStr = s.toString().toLowerCase();
            for (CommandItem commandItem : allCommands) {
                if (commandItem == null || commandItem.title == null) continue;

                String displayTitle = commandItem.title.toLowerCase();
                if (displayTitle.contains(filterStr)) {
                    filteredCommands.add(commandItem);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onInflateSearchBox(ViewStub searchBoxStub) {
        if (searchBoxStub == null) return;

        searchBoxStub.setLayoutResource(R.layout.lilithchat_sdk_contact_search_box);
        searchBoxStub.inflate();

        searchBox = (DrawableEditText) findViewById(R.id.lilithchat_sdk_et_search);
        // direction 2 is the drawable that clears the search text
        searchBox.setDirectionEnable(2);
        searchBox.setDrawableClickListener(this);
        searchBox.addTextChangedListener(this);
        searchBox.setHint(null);
    }

    @Override
    public boolean onDrawableClick(View view, int direction, Drawable drawable) {
        if (direction == 2) {
            searchBox.setText("");
            return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hide the keyboard before the page closes.
        KeyboardUtils.hideSoftInput(searchBox);

        if (itemSelectListener != null) {
            // The position is looked up in filteredCommands because that is what the adapter
            // shows.
            itemSelectListener.onSelect(command, filteredCommands.get(position), selectionStart);
        }

        finishPage();
    }

    public static ChatSelectCommandPage newInstance(PageActivity activity, String commandString, int selectionStart) {
        ChatSelectCommandPage chatSelectCommandPage = new ChatSelectCommandPage(activity);
        Bundle arg = chatSelectCommandPage.getBundle();
        // These keys must match the ones read in onShow.
        arg.putString("command_str", commandString);
        arg.putInt("selection_start", selectionStart);
        return chatSelectCommandPage;
    }

    @Override
    public void onShow() {
        super.onShow();

        Bundle bundle = getBundle();
        String commandString = bundle.getString("command_str");
        // Bundle.getInt yields 0 when the key is missing.
        this.selectionStart  = bundle.getInt("selection_start");
        if (commandString != null) {
            command = CommandManager.getInstance().getCommand(commandString);
        }

        if (command != null) {
            if (command.title != null) {
                setPageTitle(command.title);
            }

            if (command.items != null) {
                // Clearing both lists first keeps repeated onShow calls from duplicating items.
                // The shown list becomes the full list whatever text is in the search box.
                allCommands.clear();
                filteredCommands.clear();
                allCommands.addAll(command.items);
                filteredCommands.addAll(allCommands);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads filteredCommands live, so changing that list and calling notifyDataSetChanged is
     * enough to redraw.
     */
    private class CommandAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filteredCommands.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredCommands.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommandViewHolder holder;

            // The row layout and its inner stub are inflated only once per row. The holder is kept
            // in the view tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                holder = new CommandViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lilithchat_sdk_common_list_item, parent, false);
                ViewStub contentViewStub = (ViewStub) convertView.findViewById(R.id.lilithchat_sdk_vs_content);
                contentViewStub.inflate();

                holder.icon = (ImageView) convertView.findViewById(R.id.lilithchat_sdk_iv_avatar);
                holder.title = (TextView) convertView.findViewById(R.id.lilithchat_sdk_tv_title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.lilithchat_sdk_tv_subtitle);
                holder.action = (Button) convertView.findViewById(R.id.lilithchat_sdk_btn_action);
                // Hidden once at creation; recycled rows keep it hidden.
                holder.action.setVisibility(View.GONE);

                convertView.setTag(holder);
            } else {
                holder = (CommandViewHolder) convertView.getTag();
            }

            CommandItem item = filteredCommands.get(position);
            if (item != null) {
                if (item.icon != null) {
                    ImageLoader.loadImage(holder.icon, item.icon);
                } else {
                    // Clears both the tag and the image so a recycled row does not keep the
                    // previous item's icon.
                    holder.icon.setTag(null);
                    holder.icon.setImageDrawable(null);
                }

                if (item.title != null) {
                    holder.title.setText(item.title);
                } else {
                    // Null texts are set explicitly so a recycled row drops the earlier item's
                    // title and description.
                    holder.title.setText(null);
                }

                if (item.description != null) {
                    holder.subtitle.setText(item.description);
                } else {
                    holder.subtitle.setText(null);
                }
            }

            return convertView;
        }

        private class CommandViewHolder {
            private ImageView icon;
            private TextView title;
            private TextView subtitle;
            private Button action;
        }
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

}
