/*
 * Binds a list of login entries to plain one-line text rows, showing each entry's name and storing
 * its type's code as the row's tag, so a click handler can read the chosen login back from the
 * view.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** A list of logins, each row named and tagged with its login type's code. */
public class LoginTypeAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<LoginEntry> entries;

    public LoginTypeAdapter(Activity activity, List<LoginEntry> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public LoginEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast holds because simple_list_item_1 inflates a
        // single TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).name);
        row.setTag(getItem(position).type.getLoginType());
        return row;
    }
}
