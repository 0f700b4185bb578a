/*
 * Shows the chat layout under a toolbar titled with the chat string.
 */
package com.teldevo.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.resources.values.Layouts;
import app.resources.values.Strings;

/** The conversation that a sent ticket opens. */
public class ChatActivity extends BaseActivity {

    public static void open(Activity context) {
        context.startActivity(new Intent(context, ChatActivity.class));
    }

    @Override
    protected boolean isChatEnabled() {
        // Returning false makes the inherited startNewChat do nothing from this screen.
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.dk__activity_chat);
        setTitle(Strings.dk__title_chat);
        // Runs after setTitle so the toolbar picks up the chat title; back is enabled, so the
        // arrow finishes the screen, and no submit button is added because this is not the ticket
        // form.
        setupToolbar();
    }
}
