package com.teldevo.support.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.resources.values.Ids;
import app.resources.values.Layouts;

import support.core.config.SupportConfig;
import support.core.storage.Preferences;

/**
 * A support screen: a toolbar with the screen's title, a back arrow where the screen allows it,
 * and, on the ticket form, the submit button.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected MenuItem submitMenuItem;
    protected ImageView submitIcon;
    /** whether the form was filled in for the player */
    protected boolean formPrefilled;

    protected abstract boolean isChatEnabled();

    protected abstract boolean isBackEnabled();

    /**
     * Does nothing unless a subclass overrides it. The submit button calls it.
     */
    protected void submitTicket() {
    }

    /**
     * Call after setContentView, because the toolbar is found in the layout. Call after setTitle
     * too, because the title is read only once here.
     */
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(Ids.dk__toolbar);
        toolbar.setTitle(getTitle());
        if (isBackEnabled()) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Only the ticket form gets the submit button. On other screens submitMenuItem and
        // submitIcon stay null.
        if (this instanceof TicketActivity) {
            toolbar.inflateMenu(Layouts.dk__menu_submit);
            submitMenuItem = toolbar.getMenu().findItem(Ids.dk__menu_submit);
            // the action view is the button: its image, then its word
            View submitButton = submitMenuItem.getActionView();
            // The action view must be a ViewGroup whose child 0 is an ImageView, or these casts
            // throw.
            submitIcon = (ImageView) ((ViewGroup) submitButton).getChildAt(0);
            // Starts disabled. Clicks reach submitTicket only once the button is enabled.
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitTicket();
                }
            });
        }
    }

    /** a new conversation starts with the ticket form; an ongoing one opens again */
    protected void startNewChat() {
        // Screens without chat, such as ChatActivity, do nothing here.
        if (!isChatEnabled()) {
            return;
        }
        if (Preferences.getInstance().getBoolean("has_ongoing_ticket")) {
            ChatActivity.open(this);
        } else {
            TicketActivity.launch(this);
        }
    }

    protected void openLocalizedSupport() {
        String url = SupportConfig.getInstance().getString("localized_support_url");
        // With no URL configured nothing opens. With no app able to view the URL, startActivity
        // throws ActivityNotFoundException.
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
