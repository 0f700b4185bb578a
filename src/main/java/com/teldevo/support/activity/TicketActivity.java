/*
 * Form for sending a support ticket with problem text, name, email and picked images, submitted in
 * the background through TicketRequest. onStart fills the form either from a propertiesString
 * extra describing a purchase problem or from the name and email saved in Preferences. The submit
 * button is enabled only while problem text and name are non-blank. A successful send marks an
 * ongoing ticket, opens the chat and closes the form, while a failure shows an error dialog; album
 * permission and picker results from AttachmentAdapter come back here.
 */
package com.teldevo.support.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.values.Drawables;
import app.resources.values.Ids;
import app.resources.values.Layouts;
import app.resources.values.Strings;

import support.core.adapter.AttachmentAdapter;
import support.core.dialog.ErrorDialogFragment;
import support.core.dialog.ProgressDialogFragment;
import support.core.event.EventTracker;
import support.core.input.InputKeyListener;
import support.core.request.TicketRequest;
import support.core.storage.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketActivity extends BaseActivity {
    private static final String TAG = TicketActivity.class.getSimpleName();

    private EditText problemInput;
    private EditText emailInput;
    private EditText nameInput;
    private RecyclerView attachmentRecyclerView;

    private String savedName;
    private String savedEmail;

    private AttachmentAdapter attachmentAdapter;

    /**
     * CLEAR_TOP with SINGLE_TOP brings back a form already in the task and closes the screens
     * above it, rather than stacking a second form.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, TicketActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        context.startActivity(intent);
    }

    private void bindViews() {
        problemInput = (EditText) findViewById(Ids.dk__ticket_problem_input);
        emailInput = (EditText) findViewById(Ids.dk__ticket_email_input);
        nameInput = (EditText) findViewById(Ids.dk__ticket_name_input);
        attachmentRecyclerView = (RecyclerView) findViewById(Ids.dk__ticket_recycler_view);

        // All three fields share the same key handling; only problem and name get watchers because
        // the submit check ignores email.
        problemInput.setOnKeyListener(new InputKeyListener(this));
        emailInput.setOnKeyListener(new InputKeyListener(this));
        nameInput.setOnKeyListener(new InputKeyListener(this));

        problemInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        });

        attachmentAdapter = new AttachmentAdapter(this);
        attachmentRecyclerView.setAdapter(attachmentAdapter);
        // Attachments are laid out three per row.
        attachmentRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    /**
     * Does nothing while the submit menu item or its icon is null. Both fields are trimmed first,
     * so a name of only spaces counts as empty and keeps the button disabled.
     */
    private void updateSubmitButton() {
        if (submitMenuItem != null && submitIcon != null) {
            String content = problemInput.getText().toString().trim();
            String name = nameInput.getText().toString().trim();
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(name)) {
                submitIcon.setImageResource(Drawables.dk__btn_commit_enabled);
                submitMenuItem.getActionView().setEnabled(true);
            } else {
                submitIcon.setImageResource(Drawables.dk__btn_commit_disabled);
                submitMenuItem.getActionView().setEnabled(false);
            }
        }
    }

    @Override
    protected boolean isChatEnabled() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void submitTicket() {
        // The three parameters are, in order, the trimmed name, email and problem text passed to
        // execute below.
        new AsyncTask<String, Void, Boolean>() {
            final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(null);

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work, so the progress dialog is up
                // before the request starts.
                progressDialog.show(getSupportFragmentManager(), TAG);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    EventTracker.getInstance().track(new JSONObject()
                            .put("name", "user.clicked.start_new_chat_after_form_completion"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty field falls back to the value read from Preferences in onStart; for
                // example, a blank email with a saved email sends the saved one. Those fields are
                // filled only when no propertiesString extra was given, and otherwise hold
                // whatever they last held.
                String name = params[0].length() > 0 ? params[0] : savedName;
                String email = params[1].length() > 0 ? params[1] : savedEmail;
                TicketRequest request = new TicketRequest(getApplicationContext(), name, email, params[2],
                        attachmentAdapter.getAttachments());
                try {
                    // Any exception from sending counts as a failure and is reported as false
                    // instead of escaping the background thread.
                    return request.send();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Runs on the UI thread with the send result.
                onTicketCreated(progressDialog, success);
            }
        }.execute(
                nameInput.getText().toString().trim(),
                emailInput.getText().toString().trim(),
                problemInput.getText().toString().trim()
        );
    }

    private void onTicketCreated(ProgressDialogFragment progressDialog, Boolean success) {
        // An exception from dismissing is printed, and the result is still handled either way.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            // Both flags are set before the chat opens, and the form finishes so that going back
            // does not return to a sent ticket.
            Preferences prefs = Preferences.getInstance();
            prefs.putBoolean("has_tickets", true);
            prefs.putBoolean("has_ongoing_ticket", true);
            ChatActivity.open(TicketActivity.this);
            finish();
        } else {
            // No error dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                ErrorDialogFragment.newInstance(null).show(getSupportFragmentManager(), TAG);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick carrying the adapter's album request code adds the returned image
        // URI.
        if (requestCode == AttachmentAdapter.REQUEST_ALBUM && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            attachmentAdapter.addAttachment(uri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.dk__activity_ticket);
        setTitle(Strings.dk__title_submit_ticket);
        setupToolbar();
        bindViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AttachmentAdapter.REQUEST_PERMISSION) { // 打开相册申请权限
            // A grant opens the album directly. On a denial, Android 6.0 and later pick the
            // album-failed message when no rationale should be shown, and the first-time message
            // otherwise; older versions always get the first-time message.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                attachmentAdapter.openAlbum();
            } else {    // 权限申请失败，告诉用户原因
                int toastResId;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (!showRationale) {
                        Log.e("test", "===== 勾选了不再提示");
                        toastResId = Strings.dk__failed_to_open_album;        // 用户勾选了"不再有此类提示"
                    } else {
                        toastResId = Strings.dk__failed_to_open_album_first;
                    }
                } else {
                    toastResId = Strings.dk__failed_to_open_album_first;
                }
                Toast.makeText(this, toastResId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Try to auto populate form
        String properties = getIntent().getStringExtra("propertiesString");
        if (!TextUtils.isEmpty(properties)) {
            // The prefilled text is a bracketed purchase-problem heading, then a sentence saying
            // the user has a problem with a purchase, then the extra's text on its own line.
            String problemText = "【" + TicketActivity.this.getResources().getString(Strings.PurchaseProblems) + "】"
                    + "\n" + TicketActivity.this.getResources().getString(Strings.I_am_having_problems_with_a_purchase) + "."
                    + "\n" + properties;
            if (!formPrefilled) { // on a later start, as after the album, the player's text stays
                problemInput.setText(problemText);
            }
            formPrefilled = true;
        } else {
            // Without the extra, the saved name and email fill only empty fields, so typed text
            // survives a restart of the screen; these same values are the fallbacks used when
            // submitting.
            Preferences prefs = Preferences.getInstance();
            savedName = prefs.getString("name");
            if (TextUtils.isEmpty(nameInput.getText().toString()) && !TextUtils.isEmpty(savedName)) {
                nameInput.setText(savedName);
            }

            savedEmail = prefs.getString("email");
            if (TextUtils.isEmpty(emailInput.getText().toString()) && !TextUtils.isEmpty(savedEmail)) {
                emailInput.setText(savedEmail);
            }
        }

        try {
            EventTracker.getInstance().track(new JSONObject().put("name", "user.viewed.ticket_form"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs last because the fields filled above may change whether problem and name are
        // present, and it also covers a start where nothing was set.
        updateSubmitButton();
    }
}
