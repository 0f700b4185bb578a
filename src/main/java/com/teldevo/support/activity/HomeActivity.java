/*
 * Shows the help screen's FAQ list with a live search box, switching between a loading view, a
 * refresh view and the list according to FaqManager's load result. Load results arrive two ways:
 * onResume reads the last stored result directly, and while the screen is resumed faqObserver
 * receives new ones and passes them to the main thread. Typing in the search box filters the
 * adapter on a TaskExecutor thread, then shows either the list or the no-result view on the UI
 * thread. The chat button's visibility and the chat entry point follow the enable_conversation
 * preference and the configured locale.
 */
package com.teldevo.support.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.values.Ids;
import app.resources.values.Layouts;
import app.resources.values.SdkInfo;
import app.resources.values.Strings;

import support.core.adapter.FaqAdapter;
import support.core.config.Config;
import support.core.event.EventTracker;
import support.core.faq.FaqManager;
import support.core.input.InputKeyListener;
import support.core.storage.Preferences;
import support.core.util.KeyboardHelper;
import support.core.util.TaskExecutor;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    /**
     * Runs the adapter filtering off the UI thread; it is assigned in onCreate after initViews,
     * which works because the search watcher reaches it only for non-empty text.
     */
    private TaskExecutor taskExecutor;
    private View faqContainer;
    private View loadingContainer;
    private View refreshContainer;
    private View noResultContainer;
    private RecyclerView faqList;
    private FaqAdapter faqAdapter;
    private TextView poweredText;
    private EditText searchInput;
    private View searchClearButton;
    private View chatWithUsButton;

    /**
     * Registered in onResume and removed in onPause, so results arrive only while the screen is in
     * front; update may run on whichever thread notifies, so each LoadResult is posted to the main
     * looper before any view is touched, and other data types are ignored.
     */
    private final Observer faqObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data instanceof FaqManager.LoadResult) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleFaqLoadResult((FaqManager.LoadResult) data);
                    }
                });
            }
        }
    };

    /**
     * A successful load clears the start_with_reloading flag and shows the list. A failed load
     * still shows the list when a FAQ version is stored, and shows the refresh view only when none
     * is: a failure with stored_faq_version 0 shows refresh, while a failure with version 3 shows
     * the stored list.
     */
    private void handleFaqLoadResult(FaqManager.LoadResult status) {
        Preferences prefs = Preferences.getInstance();
        // hide any refresh button or loading, if it has finished loading
        if (status.success) {
            prefs.putBoolean("start_with_reloading", false);
        } else {
            if (prefs.getInt("stored_faq_version") <= 0) {
                showRefreshContainer();
                return;
            }
        }
        showFaqContent();
    }

    private void initViews() {

        faqContainer = findViewById(Ids.dk__home_faq_container);
        loadingContainer = findViewById(Ids.dk__home_loading_container);
        refreshContainer = findViewById(Ids.dk__home_refresh_container);

        // Search bar
        searchInput = (EditText) findViewById(Ids.dk__home_search_input);
        searchClearButton = findViewById(Ids.dk__home_search_clear);
        noResultContainer = findViewById(Ids.dk__home_search_no_result_container);
        // Called before the adapter is built, which works because the listeners only touch
        // faqAdapter when the text changes.
        initSearch();

        // Faq list
        faqList = (RecyclerView) findViewById(Ids.dk__home_faq_list);
        faqAdapter = new FaqAdapter(this);
        faqList.setAdapter(faqAdapter);
        faqList.setLayoutManager(new LinearLayoutManager(this));
        // Any touch on the list hides the keyboard; returning false leaves the event to the list,
        // so scrolling and taps still work.
        faqList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardHelper.hide(HomeActivity.this);
                return false;
            }
        });

        // Chat with us button
        chatWithUsButton = findViewById(Ids.dk__home_chat_with_us);

        // Powered text
        poweredText = (TextView) findViewById(Ids.dk__bottom_powered_text);
        // Appends a space and the SDK version to the label text set by the layout.
        poweredText.setText(String.format(Locale.ENGLISH, "%s %s", poweredText.getText(), SdkInfo.getVersion()));
    }

    private void initSearch() {
        searchInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear button and starts a background filter on a
                // snapshot of the text taken here, so later typing does not change this run's
                // query.
                if (searchInput.getText().length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    final String query = searchInput.getText().toString();
                    taskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Filtering runs on the executor thread; only the UI-thread block
                            // below changes view visibility.
                            faqAdapter.filter(query);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchInput.getText().length() == 0) {
                                        // the box was cleared while this search ran: the whole list stays
                                        faqAdapter.resetFilter();
                                        return;
                                    }
                                    // When there are matches the list is shown; when there are
                                    // none, the no-result view replaces it.
                                    faqAdapter.notifyDataSetChanged();
                                    if (faqAdapter.getItemCount() > 0) {
                                        faqList.setVisibility(View.VISIBLE);
                                        noResultContainer.setVisibility(View.GONE);
                                    } else {
                                        faqList.setVisibility(View.GONE);
                                        noResultContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Empty text restores the full list at once without the executor, and hides
                    // the clear button and the no-result view.
                    faqAdapter.resetFilter();
                    faqList.setVisibility(View.VISIBLE);
                    searchClearButton.setVisibility(View.GONE);
                    noResultContainer.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is tracked, and losing focus sends nothing; a JSONException
                // from building the event is printed and dropped.
                if (hasFocus) {
                    try {
                        EventTracker.getInstance().track(new JSONObject().put("name", "user.clicked.search"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search or done key, only hides the
                // keyboard; returning true marks the action as handled.
                KeyboardHelper.hideFrom(HomeActivity.this, searchInput);
                return true;
            }
        });

        searchInput.setOnKeyListener(new InputKeyListener(this));
    }

    @Override
    protected boolean isChatEnabled() {
        // The preference is read on each call rather than cached in a field.
        Preferences prefs = Preferences.getInstance();
        return prefs.getBoolean("enable_conversation");
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.dk__activity_home);
        setTitle(Strings.dk__title_home);
        setupToolbar();
        initViews();
        taskExecutor = new TaskExecutor();
        // Setting empty text runs the search watcher's empty branch, which resets the filter and
        // sets the starting visibility of the list, the clear button and the no-result view.
        searchInput.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        FaqManager.getInstance().deleteObserver(faqObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is added before the last result is read, so a result notified after this
        // point reaches faqObserver; with no result yet, the loading view stays until one arrives.
        FaqManager.getInstance().addObserver(faqObserver);
        FaqManager.LoadResult status = FaqManager.getInstance().getLastResult();
        if (status != null) {
            handleFaqLoadResult(status);
        } else {
            showLoading();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Chat with us button
        boolean isChatEnabled = false;
        try {
            isChatEnabled = Preferences.getInstance().getBoolean("enable_conversation");
        } catch (Exception e) {
            e.printStackTrace();
        }
        chatWithUsButton.setVisibility(isChatEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void onClearClicked(View v) {
        // Clearing the text already runs the watcher's empty branch; the keyboard is then hidden
        // and focus dropped so the box returns to its idle state.
        searchInput.setText("");
        KeyboardHelper.hideFrom(this, searchInput);
        searchInput.clearFocus();
        faqAdapter.resetFilter();
    }

    private void showFaqContent() {
        faqContainer.setVisibility(View.VISIBLE);
        // Resetting the filter here shows the whole list each time content is shown after a load.
        faqAdapter.resetFilter();
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showLoading() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        refreshContainer.setVisibility(View.GONE);
    }

    private void showRefreshContainer() {
        faqContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
    }

    public void onRefreshClicked(View v) {
        // The loading view stays until the reload's result reaches faqObserver, which happens only
        // while the screen is resumed.
        showLoading();
        FaqManager.getInstance().reload();
    }

    public void startChatActivity(View v) {
        Locale locale = Config.getInstance().locale;
        // Only a Japanese-language locale with localized support switched on takes the localized
        // route; every other case records the current search words and starts a new chat.
        if (Locale.JAPAN.getLanguage().equals(locale.getLanguage()) && Config.localizedSupportEnabled) {
            openLocalizedSupport();
        } else {
            startNewChatWithoutResults();
        }
    }

    private void startNewChatWithoutResults() {
        try {
            // The event carries whatever is in the search box, possibly empty; a JSON error is
            // printed and the chat still starts.
            EventTracker.getInstance().track(new JSONObject()
                    .put("name", "user.clicked.start_new_chat_with_no_search_result")
                    .put("words", searchInput.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startNewChat();
    }
}
