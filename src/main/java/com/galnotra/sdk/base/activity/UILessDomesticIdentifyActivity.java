/*
 * Collects a name and an ID number for identity verification in a dialog-style activity. Two text
 * watchers observe the fields as the user types. The submit button validates the name and then the
 * ID before it shows the loading dialog and passes both values to a request handler fetched from
 * the runtime. The result observer is registered in onResume and removed in onPause, so it is
 * attached only while the activity is in the foreground. The static getters let code outside the
 * class reach the fields and the notice text.
 */
package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.NameTextWatcher;
import com.galnotra.sdk.IdTextWatcher;
import com.galnotra.sdk.IdentifyResultListener;
import com.galnotra.sdk.DomesticIdentifyRequest;
import com.galnotra.sdk.IdentifyObserver;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;

public class UILessDomesticIdentifyActivity extends UILessBaseDialogActivity implements View.OnClickListener {
    private ContentStateDrawableEditText nameText;
    private ContentStateDrawableEditText idText;
    private Button submitButton;
    private TextView noticeText;

    /**
     * Kept as fields so that onDestroy can remove the same instances that onCreate added.
     */
    private final TextWatcher nameWatcher = new NameTextWatcher(this);
    private final TextWatcher idWatcher = new IdTextWatcher(this);
    private final IdentifyObserver resultListener = new IdentifyResultListener(this);

    public static ContentStateDrawableEditText getNameText(UILessDomesticIdentifyActivity activity) {
        return activity.nameText;
    }

    public static ContentStateDrawableEditText getIdText(UILessDomesticIdentifyActivity activity) {
        return activity.idText;
    }

    public static TextView getNoticeText(UILessDomesticIdentifyActivity activity) {
        return activity.noticeText;
    }

    @Override
    public void onClick(final View v) {
        // Validation runs in order and stops at the first failure. For example, a bad name
        // together with a bad ID shows only the name toast. A request goes out only when both
        // values pass.
        if (v == submitButton) {
            final String name = nameText.getText().toString();
            boolean isNameValid = InputValidator.isValidName(name);
            if (!isNameValid && this != null) {
                ToastBuilder.makeText(this, R.string.lilith_sdk_domestic_err_name_number, Toast.LENGTH_SHORT)
                        .show();
            }
            if (isNameValid) {
                final String id = idText.getText().toString();
                final boolean isIdValid = InputValidator.isValidIdNumber(id);
                if (!isIdValid && this != null) {
                    ToastBuilder.makeText(this, R.string.lilith_sdk_domestic_err_id_number, Toast.LENGTH_SHORT)
                            .show();
                }
                if (isIdValid) {
                    // The dialog stays up until something calls dismissLoading; nothing in this
                    // class does that.
                    showLoading(getString(R.string.lilith_sdk_domestic_loading));
                    final DomesticIdentifyRequest request =
                            (DomesticIdentifyRequest) SDKRuntime.getInstance().getHandler(7);
                    request.identify(name, id);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_identify_layout);
        setTitleText(R.string.lilith_sdk_sp_uiless_domestic_identify_title);
        findViews();
        nameText.addTextChangedListener(nameWatcher);
        idText.addTextChangedListener(idWatcher);
        // Clicks reach onClick through a SingleClickListener wrapper rather than directly.
        submitButton.setOnClickListener(new SingleClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the listener additions made in onCreate.
        nameText.removeTextChangedListener(nameWatcher);
        idText.removeTextChangedListener(idWatcher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so results are not delivered while the
        // activity is paused.
        SDKRuntime.getInstance().deleteObserver(resultListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerCallback(resultListener, 0);
    }

    private void findViews() {
        nameText = (ContentStateDrawableEditText) findViewById(R.id.name_text);
        idText = (ContentStateDrawableEditText) findViewById(R.id.id_text);
        submitButton = (Button) findViewById(R.id.submit_btn);
        noticeText = (TextView) findViewById(R.id.notice_text);
        // INVISIBLE rather than GONE, so the notice keeps its layout space while hidden.
        noticeText.setVisibility(View.INVISIBLE);
    }
}
